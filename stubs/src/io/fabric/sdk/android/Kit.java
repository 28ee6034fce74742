/*
 * Stand-in for Fabric's Kit (io.fabric.sdk.android), written for this build because Fabric and
 * Crashlytics are not served: a component handed to Fabric.with().
 */
package io.fabric.sdk.android;

public abstract class Kit {
}
