package android.support.v4.a;

import android.app.Activity;
import android.support.v4.app.ActivityCompat;

/**
 * Stand-in for the shrunk support-library permission request a, which can't be had here: hands on
 * to ActivityCompat.requestPermissions.
 */
public class a {
    public static void a(Activity activity, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }
}
