// Stand-in for Fabric, which no registry here serves: starting a kit only writes a line to
// android.util.Log.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {
    public static void with(Context context, Object kit) {
        Log.i("Fabric", kit.getClass().getSimpleName() + " iniciado en " + context.getClass().getSimpleName());
    }
}
