/*
 * Robolectric tests of the main screen, run against the default content or content saved under
 * "app_preferences" before launch. They cover the grid of all animojis, the category list and its
 * per-category grid, the web tab, the banner, permission results, sharing with and without an
 * interstitial, and the contact dialog. The helpers switch tabs, tap a grid item and wait for the
 * detail image, and point external storage at one fixed folder.
 */
package com.velmeren.animojis.phonex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.a.b.d;
import com.velmeren.animojis.phonex.configuration.CategoryEntity;
import com.velmeren.animojis.phonex.utils.AppUtils;
import com.startapp.android.publish.ads.banner.Banner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity launch() {
        // setup() brings the activity to resumed and visible, so setupAds, the banner and any
        // dialog opened at start already exist when launch returns.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private void selectTab(MainActivity activity, int tab) {
        ((BottomNavigationView) activity.findViewById(R.id.navigation)).setSelectedItemId(tab);
    }

    /** Taps a grid item and returns the detail dialog once its image has loaded. */
    private Dialog tapAnimoji(MainActivity activity, int grid, int position) {
        // Idling first lets the grid lay out its holders, because findViewHolderForAdapterPosition
        // returns null for a position that has not been laid out.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView view = activity.findViewById(grid);
        view.findViewHolderForAdapterPosition(position).itemView.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ImageView image = dialog.findViewById(R.id.detailImageAnimoji);
        // Picasso loads off the main thread, so the loop advances the main looper 250 ms at a time
        // for up to 40 rounds, or 10 s of looper time, until the image is set.
        for (int i = 0; i < 40 && image.getDrawable() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        }
        assertNotNull(image.getDrawable());
        return dialog;
    }

    /** One external storage folder for every test, since FileProvider keeps the roots it saw first. */
    private File downloads() {
        Path external = new File("target/external").getAbsoluteFile().toPath();
        ShadowEnvironment.setExternalStorageDirectory(external);
        ShadowEnvironment.setExternalStoragePublicDirectory(external);
        // Downloads sits under the shared root, and the share test looks up the saved file there.
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    }

    @Test
    public void gridShowsEveryAnimojiOfTheContent() {
        MainActivity activity = launch();
        RecyclerView grid = activity.findViewById(R.id.recyclerViewAllEmojis);
        // The test expects six animojis in the default content; the child count matching shows
        // that all six were laid out.
        assertEquals(6, grid.getAdapter().getItemCount());
        assertEquals(6, grid.getChildCount());
    }

    @Test
    public void categoriesListEachCategoryOnceAndOpenTheirOwnGridThatBackLeaves() {
        MainActivity activity = launch();
        selectTab(activity, R.id.navigation_categories);
        ListView list = activity.findViewById(R.id.listViewCategories);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((CategoryEntity) list.getAdapter().getItem(i)).getName());
        }
        // Comparing as a set and also checking the size rules out duplicates: three distinct names
        // and exactly three rows.
        assertEquals(new HashSet<String>(Arrays.asList("Animals", "Machines", "Space")), new HashSet<String>(names));
        assertEquals(3, names.size());

        int space = names.indexOf("Space");
        // The row is clicked at the index where "Space" was found, so the test does not depend on
        // list order.
        list.performItemClick(null, space, space);
        RecyclerView grid = activity.findViewById(R.id.recyclerViewCategories);
        // Space is expected to hold two animojis, with "Ghost" at position 1.
        assertEquals(2, grid.getAdapter().getItemCount());
        Dialog detail = tapAnimoji(activity, R.id.recyclerViewCategories, 1);
        assertEquals("Ghost", ((TextView) detail.findViewById(R.id.detailNameAnimoji)).getText().toString());

        // The first back press is expected to leave the category grid for the list without
        // finishing; the second one finishes.
        activity.onBackPressed();
        assertEquals(View.GONE, grid.getVisibility());
        assertEquals(View.VISIBLE, list.getVisibility());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void moreTabShowsTheContentsWebPage() {
        MainActivity activity = launch();
        selectTab(activity, R.id.navigation_more);
        WebView web = activity.findViewById(R.id.webview);
        assertEquals(View.VISIBLE, web.getVisibility());
        // The web tab is expected to load the page bundled in assets.
        assertEquals("file:///android_asset/web/index.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void bannerFillsTheAdContainerAndBackClosesTheScreen() {
        MainActivity activity = launch();
        // The default content is expected to name "startapp" as its banner type, so showBanner has
        // added a Banner as the first child.
        assertTrue(activity.adContainer.getChildAt(0) instanceof Banner);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void permissionResult112ToastsAndFinishesOnAnEmptyResult() {
        MainActivity activity = launch();
        // For request code 112, a non-empty result only shows the retry toast; empty arrays show
        // no_permissions and finish the screen.
        activity.onRequestPermissionsResult(112, new String[] {"p"}, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(activity.getString(R.string.press_download_button_again), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onRequestPermissionsResult(112, new String[0], new int[0]);
        assertEquals(activity.getString(R.string.no_permissions), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shareWithoutInterstitialSavesThePngAndOffersItsContentUri() {
        AppUtils.savePreference(RuntimeEnvironment.getApplication(), "app_preferences",
            "{\"animojis\": [{\"name\": \"Cat\", \"category\": \"Animals\", \"imageUrl\": \"file:///android_asset/animojis/cat.png\"}]}");
        File downloads = downloads();
        MainActivity activity = launch();
        assertFalse(activity.hasLoadedInterstitial());

        Dialog detail = tapAnimoji(activity, R.id.recyclerViewAllEmojis, 0);
        assertEquals("Cat", ((TextView) detail.findViewById(R.id.detailNameAnimoji)).getText().toString());
        detail.findViewById(R.id.detailButtonShareAnimoji).performClick();

        // Sharing is expected to start a chooser that wraps an ACTION_SEND with an image stream.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.velmeren.animojis.phonex.provider", uri.getAuthority());
        // The URI's last segment is taken as the file name inside downloads; for example, a URI
        // ending in x.png maps to downloads/x.png.
        File saved = new File(downloads, uri.getLastPathSegment());
        assertTrue(saved.getName().endsWith(".png") && saved.length() > 0);
    }

    @Test
    public void shareWaitsForTheLoadedInterstitialToClose() {
        // Called only so that external storage points at the shared folder before launch.
        downloads();
        MainActivity activity = launch();
        assertTrue(activity.hasLoadedInterstitial());

        tapAnimoji(activity, R.id.recyclerViewAllEmojis, 0).findViewById(R.id.detailButtonShareAnimoji).performClick();
        // No chooser has started yet; idling delivers the ad's close callback, and the share
        // continues from there.
        assertNull(shadowOf(activity).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void contactDialogShowsOnceForUsersWhoAreNotProAndWritesToTheContact() {
        // shouldShowDialog is static, so its value carries over to later tests in the same JVM.
        MainActivity.shouldShowDialog = true;
        MainActivity activity = launch();
        // The contact dialog is expected under the fragment tag "plain-dialog".
        DialogFragment contact = (DialogFragment) activity.getFragmentManager().findFragmentByTag("plain-dialog");
        assertTrue(contact.getDialog().isShowing());
        contact.getDialog().findViewById(R.id.contactButton).performClick();
        Intent email = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto:" + activity.getString(R.string.email_contact), email.getDataString());

        // A second launch in the same test finds no dialog, so it is shown only once.
        assertNull(launch().getFragmentManager().findFragmentByTag("plain-dialog"));
    }

    @Test
    public void contactDialogIsNotShownToProUsers() {
        MainActivity.shouldShowDialog = true;
        // Switched on just for this launch and switched back off after the assertion.
        d.setProForTest(true);
        assertNull(launch().getFragmentManager().findFragmentByTag("plain-dialog"));
        d.setProForTest(false);
    }
}
