/*
 * Shows a start screen that asks for camera and storage permissions, waits five seconds on a
 * background task, then shows a result and reveals a button into MainActivity. onCreate sets up
 * ads, the views and the first-run preference, then opens the permission dialog. Either dialog
 * button calls checkPermissions, which starts DelayTask directly or requests permissions first.
 * onRequestPermissionsResult starts DelayTask once CAMERA is granted or after the second refusal.
 * The button hands off to getLoadedInterstitial when one is loaded, and onInterstitialClosed
 * reloads it and moves on to MainActivity.
 */
package com.velmeren.animojis.phonex;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.velmeren.animojis.phonex.listeners.AdListener;
import com.velmeren.animojis.phonex.utils.AppUtils;
import com.velmeren.animojis.phonex.configuration.Interstitial;
import com.bumptech.glide.Glide;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

public class DetectingActivity extends BaseAdActivity implements AdListener {
    /**
     * Passed as the third argument to setupAds; MainActivity passes 2 in the same place.
     */
    private final static Integer themeFlag = 1;
    /**
     * Delay in milliseconds given to every DelayTask started here, so the status screen waits five
     * seconds before the result appears.
     */
    private final static Integer waitMillis = 5000;
    
    private Button goButton;
    private ImageView logoView;
    private TextView statusText;
    
    /**
     * Links the requestPermissions calls to onRequestPermissionsResult; results carrying any other
     * code are ignored there.
     */
    private final int permissionRequestCode = 12221;
    /**
     * Incremented on each result for permissionRequestCode and never reset within this instance,
     * so a new instance after recreation starts again at zero.
     */
    private int permissionRequestCount = 0;
    
    private void showPermissionDialog() {
        AlertDialog.Builder permissionDialog = null;
        // From Lollipop on, the Material alert theme is used; older versions get the default
        // dialog theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) permissionDialog = new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert);
        else permissionDialog = new AlertDialog.Builder(this);
    
        // Yes and No run the same action, so either choice leads on to checkPermissions and the
        // system prompt or the delay.
        permissionDialog.setTitle("Give us permissions?")
                .setMessage(getString(R.string.app_name) + " needs to access to camera and external storage to check if your phone is compatible with Animated Emojis Technologies.")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        checkPermissions();
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        checkPermissions();
                    }
                })
                .setIcon(android.R.drawable.ic_menu_camera)
                .show();
    }
    private void checkPermissions() {
        try {
            
            // Runtime permissions apply only above Lollipop MR1, that is API 23 and up; older
            // versions grant at install time, so the delay starts at once.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                final String[] permissions = {
                    Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                };
                // Only CAMERA is checked; if it is granted, the storage permissions are not
                // requested here even when they are missing.
                if (ContextCompat.checkSelfPermission(this, permissions[0]) == PackageManager.PERMISSION_GRANTED) {
                    new DelayTask().execute(waitMillis);
                } else {
                    // When the system asks for a rationale because the user refused before, an
                    // indefinite Snackbar waits for OK before requesting again; otherwise the
                    // request goes out directly.
                    if (shouldShowRequestPermissionRationale(permissions[0])) {
                        Snackbar.make(findViewById(android.R.id.content), getString(R.string.no_permissions), Snackbar.LENGTH_INDEFINITE)
                            .setAction(android.R.string.ok, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // DetectingActivity.this is needed because inside the
                                    // anonymous listener, this refers to the listener.
                                    ActivityCompat.requestPermissions(DetectingActivity.this, permissions, permissionRequestCode);
                                }
                            }).show();
                    } else {
                        ActivityCompat.requestPermissions(this, permissions, permissionRequestCode);
                    }
                }
            } else {
                new DelayTask().execute(waitMillis);
            }
        } catch (Exception ex) {
            // String.valueOf prints a null message as "null"; after an exception no DelayTask is
            // started, so the button stays hidden.
            Log.e("DetectingActivity", String.valueOf(ex.getMessage()));
        }
    }
    
    /**
     * The first refusal runs checkPermissions again, and the second lets the flow continue, so the
     * user is asked at most twice. With "don't ask again" set, the repeat request is denied by the
     * system at once, the count reaches 2, and the flow proceeds. Only grantResults[0], the CAMERA
     * result, is read; a cancelled request has empty results and counts as a refusal.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case permissionRequestCode: {
                permissionRequestCount++;
                boolean isAllow = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                if (!isAllow) {
                    if (permissionRequestCount == 2) {
                        new DelayTask().execute(waitMillis);
                    } else {
                        checkPermissions();
                    }
                } else {
                    new DelayTask().execute(waitMillis);
                }
            }
        }
    }
    
    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // onCreate calls setupAds rather than calling super.onCreate itself, which is why the lint
        // check for the missing super call is suppressed.
        super.setupAds(savedInstanceState, R.layout.activity_detecting, themeFlag);
        setContentView(R.layout.activity_detecting);
        
        // StartApp is initialised with the app id from resources, and its splash ad is disabled
        // for this screen.
        StartAppSDK.init(this, getString(R.string.startapp), false);
        StartAppAd.disableSplash();
        
        statusText = this.findViewById(R.id.textViewDetecting);
        // createFromAsset throws if the font file is missing, which would abort onCreate before
        // the other views are set up.
        Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/myriad.ttf");
        statusText.setTypeface(typeFace);
        
        logoView = this.findViewById(R.id.imageViewLogo);
        // Glide loads the drawable asynchronously into logoView and ties the request to this
        // activity's lifecycle.
        Glide.with(this)
            .load(R.drawable.animated)
            .into(logoView);
        
        goButton = this.findViewById(R.id.buttonGoToTheApp);
        goButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With an interstitial loaded, navigation waits for onInterstitialClosed;
                // otherwise MainActivity opens at once.
                if (hasLoadedInterstitial()) {
                    getLoadedInterstitial();
                } else {
                    proceedToApp();
                }
            }
        });
        
        //Remember that the app has already been opened
        AppUtils.savePreference(DetectingActivity.this, "first_time", "no_first");

        // Runs on every creation, including recreation after rotation, so the permission flow and
        // the delay can start again.
        showPermissionDialog();
    }
    
    private void proceedToApp() {
        openMainActivity();
    }
    
    private void openMainActivity() {
        startActivity(new Intent(this.getApplicationContext(), MainActivity.class));
        // Finishing removes this screen from the back stack, so Back in MainActivity does not
        // return here.
        this.finish();
    }
    
    @Override
    public void onInterstitialClosed(Interstitial interstitial) {
        // The closed interstitial is reloaded before leaving, and only then does navigation
        // happen.
        super.onInterstitialClosed(interstitial);
        loadInterstitial(interstitial);
        proceedToApp();
    }
    
    //Processing Delay
    class DelayTask extends AsyncTask<Integer, Integer, String> {
    
        /**
         * The result argument is not read; the status always becomes the noCompatible string and
         * the hidden button appears.
         */
        protected void showResult(String result) {
            statusText.setText(R.string.noCompatible);
        
            goButton.setVisibility(Button.VISIBLE);
        }
    
        /**
         * Only waitValue[0] is read, as the delay in milliseconds, and the method blocks until
         * that delay has passed.
         */
        protected String waitInBackground(Integer...waitValue) {
            long millis = waitValue[0];

            Log.d("DetectingActivity", "Waiting for " + millis + " miliseconds");

            // The sleep runs on its own thread while the AsyncTask worker blocks in join, so the
            // total wait is about millis; an interruption of either is only printed and ends the
            // wait early.
            Thread waitThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(millis);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }
            });
            waitThread.start();
            try {
                waitThread.join();
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }

            // Always returns null, which showResult ignores.
            return null;
        }
        
        @Override
        protected String doInBackground(Integer... params) {
            return waitInBackground(params);
        }
    
        @Override
        protected void onPostExecute(String result) {
            // onPostExecute runs on the UI thread, which is what lets showResult change the views.
            showResult(result);
        }
    }
}
