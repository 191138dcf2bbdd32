package android.support.v4.content;

import android.content.Context;

/**
 * Stand-in for the shrunk support-library permission check a_2, which can't be had here: hands on
 * to ContextCompat.checkSelfPermission.
 */
public class a_2 {
    public static int b(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission);
    }
}
