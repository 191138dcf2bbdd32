/*
 * Robolectric tests of the start screen, covering the camera permission flow, the wait before the
 * Go button appears, and what Go does with and without a loaded interstitial. The helpers answer
 * the permission dialog, feed a permission result back to the activity through the platform's
 * result path, and poll the main looper until Go becomes visible. Tests that save content under
 * "app_preferences" before start() make setupAds use that content in place of assets/content.json.
 */
package com.velmeren.animojis.phonex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velmeren.animojis.phonex.utils.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DetectingActivityTest {
    private static final int DENIED = PackageManager.PERMISSION_DENIED;

    private DetectingActivity start() {
        // setup() drives the activity through create, start, resume and visible, so setupAds and
        // the initial permission UI exist before the test acts.
        return Robolectric.buildActivity(DetectingActivity.class).setup().get();
    }

    /**
     * Clicks a button on the most recent AlertDialog, then idles the main looper so any work the
     * click posted runs before the assertions.
     */
    private void answerPermissionDialog(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Delivers a refusal of the last request, or a cancel with empty results, the way the system does. */
    private ShadowActivity.PermissionsRequest refuse(DetectingActivity activity, boolean cancel) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The two extras use the keys the platform's permission screen returns, and the three
        // DENIED entries line up with the three permissions requested, which the second test
        // checks.
        Intent result = new Intent()
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[] {DENIED, DENIED, DENIED});
        // Goes through the same dispatch the platform uses for requestPermissions, so the activity
        // gets its original request code. A null data Intent arrives as empty permission and
        // result arrays.
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode, Activity.RESULT_OK, cancel ? null : result);
        shadowOf(Looper.getMainLooper()).idle();
        return request;
    }

    /** Lets DelayTask's background wait run out; returns the milliseconds until Go showed. */
    private long waitForGo(DetectingActivity activity, long from) throws InterruptedException {
        View go = activity.findViewById(R.id.buttonGoToTheApp);
        // Polls every 50 ms and idles the looper each time so the result of the background wait
        // can reach the UI; after 20000 ms it stops and the assertion fails.
        while (go.getVisibility() != View.VISIBLE && System.currentTimeMillis() - from < 20000) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.VISIBLE, go.getVisibility());
        // The time is measured from the caller's start, so it covers everything after the dialog
        // answer. For example, if Go shows 5200 ms after from, the method returns about 5200.
        return System.currentTimeMillis() - from;
    }

    @Test
    public void grantedCameraShowsTheResultAndGoOnlyAfterTheWait() throws Exception {
        // The camera is granted before start, so answering the dialog is expected to lead to
        // detection with no system request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        DetectingActivity activity = start();
        long from = System.currentTimeMillis();
        // from is taken before the answer, so the check that at least 5000 ms passed bounds the
        // whole path from this point.
        answerPermissionDialog(DialogInterface.BUTTON_POSITIVE);

        // Go is still hidden right after the answer, because the wait has to run first.
        assertEquals(View.GONE, activity.findViewById(R.id.buttonGoToTheApp).getVisibility());
        assertTrue(waitForGo(activity, from) >= 5000);
        // After the wait, the test expects the noCompatible text and a drawable in the logo view.
        assertEquals(activity.getString(R.string.noCompatible),
            ((TextView) activity.findViewById(R.id.textViewDetecting)).getText().toString());
        assertNotNull(((ImageView) activity.findViewById(R.id.imageViewLogo)).getDrawable());
    }

    @Test
    public void aCancelOrRefusalAsksAgainWithTheRationaleAndTheSecondStillLeadsOn() throws Exception {
        DetectingActivity activity = start();
        // Camera is not granted here, so the negative answer is expected to lead to a system
        // permission request.
        answerPermissionDialog(DialogInterface.BUTTON_NEGATIVE);
        // With rationale turned on, a cancelled request is expected to show a Snackbar whose
        // action asks again.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        ShadowActivity.PermissionsRequest first = refuse(activity, true);
        // The request covers camera, write storage and read storage, in that order.
        assertEquals(Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE), Arrays.asList(first.requestedPermissions));
        TextView snackbarText = activity.findViewById(android.support.design.R.id.snackbar_text);
        assertEquals(activity.getString(R.string.no_permissions), snackbarText.getText().toString());
        activity.findViewById(android.support.design.R.id.snackbar_action).performClick();
        // The Snackbar action must make a new request, not just leave the first one in place.
        assertNotSame(first, shadowOf(activity).getLastRequestedPermission());

        long from = System.currentTimeMillis();
        // This time the refusal carries DENIED results; Go is still expected to show after the
        // wait.
        ShadowActivity.PermissionsRequest second = refuse(activity, false);
        assertTrue(waitForGo(activity, from) >= 5000);
        // assertSame shows that no third request followed the second refusal.
        assertSame(second, shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void goWithoutInterstitialOpensMainActivityAndFinishes() {
        // With no interstitial key, Blog.getInterstitial is null, so loadInterstitial returns
        // early and nothing is loaded.
        AppUtils.savePreference(RuntimeEnvironment.getApplication(), "app_preferences", "{\"animojis\": []}");
        DetectingActivity activity = start();
        assertFalse(activity.hasLoadedInterstitial());

        // With nothing loaded, Go is expected to open MainActivity at once and finish the start
        // screen.
        activity.findViewById(R.id.buttonGoToTheApp).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void goShowsTheLoadedInterstitialAndOpensMainActivityOnceItIsClosed() {
        DetectingActivity activity = start();
        // With the default content, an interstitial of type "startapp" is expected to have loaded
        // during setup.
        assertTrue(activity.hasLoadedInterstitial());

        activity.findViewById(R.id.buttonGoToTheApp).performClick();
        // The click only shows the ad, so navigation waits for onInterstitialClosed.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());

        // Idling delivers the ad's hidden callback, and that callback starts MainActivity.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // hasLoadedInterstitial is true again, so another interstitial was loaded after this one
        // was taken.
        assertTrue(activity.hasLoadedInterstitial());
    }
}
