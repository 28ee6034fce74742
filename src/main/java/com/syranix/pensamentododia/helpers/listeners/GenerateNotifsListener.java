/*
 * Declares one no-argument callback, onNotifsGenerated, for implementers to receive.
 */
package com.syranix.pensamentododia.helpers.listeners;

public interface GenerateNotifsListener {
    public void onNotifsGenerated();
}
