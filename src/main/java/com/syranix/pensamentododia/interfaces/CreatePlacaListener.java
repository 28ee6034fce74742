/*
 * Declares a success callback that receives the created File, and a failure callback that receives
 * nothing.
 */
package com.syranix.pensamentododia.interfaces;

import java.io.File;

public interface CreatePlacaListener {
    public void onCreatePlacaSuccess(File createdPlaca);

    public void onCreatePlacaFailed();
}
