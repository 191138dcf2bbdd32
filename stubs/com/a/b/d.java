package com.a.b;

import android.content.Context;

/**
 * Stand-in for the pro (purchase) check of the billing library, which can't be had here. It
 * answers unpaid: no purchase is ever found. Only a test's own call to setProForTest changes that.
 */
public class d {
    private static boolean pro = false;

    /** Starts the purchase check; the stand-in has nothing to start. */
    public static void a(Context context) {
    }

    /** Whether the user has bought the pro version. */
    public static boolean c(Context context) {
        return pro;
    }

    public static void setProForTest(boolean value) {
        pro = value;
    }
}
