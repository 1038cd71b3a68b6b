// Stand-in for Fabric (io.fabric.sdk.android): crash-reporting kits start here; nothing is sent; see README.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    public static Fabric with(Context context, Object... kits) { return new Fabric(); }
}
