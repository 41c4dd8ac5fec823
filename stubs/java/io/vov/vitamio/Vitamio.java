// Stand-in for the Vitamio video library's set-up check.
package io.vov.vitamio;

import android.content.Context;

public class Vitamio {
    /** The real library unpacks its decoders first; this stand-in has none to unpack. */
    public static boolean isInitialized(Context context) {
        return true;
    }
}
