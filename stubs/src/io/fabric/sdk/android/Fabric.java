/*
 * Stand-in for Fabric (io.fabric.sdk.android), written for this build because Fabric is not
 * served. with() registers the kits once per process and logs locally (android.util.Log);
 * nothing is sent anywhere.
 */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public class Fabric {

    private static final String TAG = "Fabric";

    private static volatile Fabric singleton;

    private final Map<Class<? extends Kit>, Kit> kits = new LinkedHashMap<Class<? extends Kit>, Kit>();

    private Fabric(Kit[] kits) {
        for (Kit kit : kits) {
            this.kits.put(kit.getClass(), kit);
        }
    }

    public static Fabric with(Context context, Kit... kits) {
        if (singleton == null) {
            synchronized (Fabric.class) {
                if (singleton == null) {
                    singleton = new Fabric(kits);
                    for (Kit kit : kits) {
                        Log.i(TAG, "Initialized " + kit.getIdentifier() + " for "
                                + context.getPackageName());
                    }
                }
            }
        }
        return singleton;
    }

    public static <T extends Kit> T getKit(Class<T> type) {
        Fabric fabric = singleton;
        if (fabric == null) {
            return null;
        }
        return type.cast(fabric.kits.get(type));
    }
}
