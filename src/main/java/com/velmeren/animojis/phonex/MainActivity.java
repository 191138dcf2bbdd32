/*
 * Hosts the main screen: a grid of all animojis, a category list that opens a filtered grid, and a
 * web page, switched by the bottom navigation. onCreate reads a Blog object as JSON from the
 * "app_preferences" preference, builds adapters from its animoji list, derives one CategoryEntity
 * per distinct category, requests a banner and may show the contact dialog. Tapping an animoji
 * opens a detail dialog whose share button either shows a loaded interstitial first or shares
 * straight away; onInterstitialClosed reloads the interstitial and then shares. Sharing writes the
 * detail image as a PNG to Downloads and sends its Uri through a chooser.
 */
package com.velmeren.animojis.phonex;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.a.b.d;
import com.velmeren.animojis.phonex.adapters.AnimojiAdapter;
import com.velmeren.animojis.phonex.adapters.CategoriesAdapter;
import com.velmeren.animojis.phonex.utils.AppUtils;
import com.velmeren.animojis.phonex.utils.ContactDialog;
import com.velmeren.animojis.phonex.configuration.AnimojiEntity;
import com.velmeren.animojis.phonex.configuration.Blog;
import com.velmeren.animojis.phonex.configuration.CategoryEntity;
import com.velmeren.animojis.phonex.configuration.Interstitial;
import com.squareup.picasso.Picasso;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends BaseAdActivity {
    /**
     * Passed as the third argument to setupAds; DetectingActivity passes 1 in the same place.
     */
    private final static Integer mainFlag = 2;
    /**
     * Static, so it lasts for the whole process: once the contact dialog has been shown, it is not
     * shown again even after this activity is recreated.
     */
    public static boolean shouldShowDialog = true;

    private WebView webView;
    private RecyclerView allEmojisView;
    private RecyclerView categoryEmojisView;
    private ListView categoryList;
    /**
     * Backs the category grid; its item listener indexes into this list, and every navigation tab
     * resets it to the full animoji list.
     */
    private List<AnimojiEntity> currentAnimojis;
    
    private Blog blogData;
    private ProgressDialog progressDialog;
    private Dialog detailDialog;
    private List<CategoryEntity> categories;
    /**
     * Replaced by each showAnimojiDetail call; shareAnimoji reads whatever image the latest detail
     * dialog holds.
     */
    private ImageView detailImage;
    private Button shareButton;
    
    /////////////////
    // Dialog to show animoji detail
    /////////////////
    
    private void showAnimojiDetail(AnimojiEntity animoji) {
        
        // A new dialog is built on each tap; the previous one is only replaced in the field, not
        // dismissed here.
        detailDialog = new Dialog(this);

        detailDialog.setContentView(R.layout.dialog_animoji_detail);
        detailDialog.setTitle(animoji.getName());

        TextView text = detailDialog.findViewById(R.id.detailNameAnimoji);
        text.setText(animoji.getName());

        detailImage = detailDialog.findViewById(R.id.detailImageAnimoji);
        // Picasso loads asynchronously, so a share before the image arrives finds no
        // BitmapDrawable, saveBitmapToUri returns null and nothing is sent.
        Picasso.with(this)
            .load(animoji.getImageUrl())
            .into(detailImage);

        shareButton = detailDialog.findViewById(R.id.detailButtonShareAnimoji);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With an interstitial ready, sharing waits for onInterstitialClosed; otherwise it
                // happens immediately.
                if (hasLoadedInterstitial()) {
                    getLoadedInterstitial();
                } else {
                    shareFromButton();
                }
            }
        });

        detailDialog.show();
    }
    
    private void showContactDialog() {
        try {
            d.a(this);
            boolean isPro = d.c(this);

            // The dialog is shown only when isPro is false and shouldShowDialog is still true; the
            // flag is cleared before building, so a build that throws still counts as shown.
            if (!isPro && shouldShowDialog) {
                shouldShowDialog = false;
                ContactDialog.Builder dialog = new ContactDialog.Builder(getPackageName(), getString(R.string.app_name))
                    .setPrimaryColor(getResources().getColor(R.color.dialog_primary))
                    .setPrimaryLightColor(getResources().getColor(R.color.dialog_primary_light))
                    .setTextColor(getResources().getColor(R.color.dialog_text_foreground))
                    .setIcon(R.drawable.ic_launcher)
                    .setAnimationsEnabled(true)
                    .setButtonColor(getResources().getColor(R.color.dialog_primary))
                    .setButtonPressedColor(getResources().getColor(R.color.dialog_primary_dark))
                    .setContactEmail(getString(R.string.email_contact));

                // Shown through the platform fragment manager under the tag "plain-dialog".
                dialog.build().show(getFragmentManager(), "plain-dialog");
            }
        } catch (Exception ex) {
            // Any exception is logged and swallowed, so onCreate still completes.
            Log.e("MAINACTIVITY", String.valueOf(ex.getMessage()));
        }
    }

    /////////////////
    // ShareHandler
    /////////////////

    private void shareFromButton() {
        shareAnimoji();
    }

    //Save the shown emoji to a file and return a uri to share it
    public Uri saveBitmapToUri(ImageView sharedImageView) {
        Uri uri = null;

        // Only bitmap-backed drawables can be written; anything else, including a null drawable
        // while loading, returns null.
        if (sharedImageView.getDrawable() instanceof BitmapDrawable) {
            BitmapDrawable drawable = (BitmapDrawable) sharedImageView.getDrawable();
            Bitmap bitmap = drawable.getBitmap();

            try {
                // Adding the current millisecond to the name gives each share its own file, so
                // earlier shares are not overwritten.
                File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "share_image_" + System.currentTimeMillis() + ".png");
                // The result of mkdirs is not checked; if the folder cannot be made, opening the
                // stream throws an IOException, which is handled below.
                file.getParentFile().mkdirs();
                FileOutputStream out = new FileOutputStream(file);
                // PNG is lossless, so the quality value 90 does not change the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
                out.close();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    uri = FileProvider.getUriForFile(this, "com.velmeren.animojis.phonex.provider", file);
                } else {
                    uri = Uri.fromFile(file);
                }
            } catch (IOException e) {
                // On IOException the trace is printed and uri stays null.
                e.printStackTrace();
            }
        }
        return uri;
    }
    
    @Override
    public void onInterstitialClosed(Interstitial interstitial) {
        super.onInterstitialClosed(interstitial);
        // The interstitial is reloaded first, and then the share that was deferred on the button
        // tap goes ahead.
        loadInterstitial(interstitial);
        shareFromButton();
    }
    
    public void shareAnimoji() {
        Uri uri = saveBitmapToUri(detailImage);

        // A null uri sends nothing, so a failed save ends without any message.
        if (uri != null) {
            Intent sendIntent = new Intent();
            // Grants the receiving app read access to the content Uri; setFlags replaces any flags
            // set earlier.
            sendIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
            sendIntent.setType("image/*");
            startActivity(Intent.createChooser(sendIntent, "Share Emoji"));
        }
    }

    /**
     * True only while the categories tab is selected; Back uses it to return from a category grid
     * to the list.
     */
    private boolean showingCategories = false;
    
    @Override
    public void onBackPressed() {
        // From a category grid, Back returns to the category list instead of leaving; in every
        // other case StartApp handles Back before the default behaviour.
        if (showingCategories && categoryEmojisView.getVisibility() == RecyclerView.VISIBLE) {
            categoryList.setVisibility(ListView.VISIBLE);
            allEmojisView.setVisibility(RecyclerView.GONE);
            categoryEmojisView.setVisibility(RecyclerView.GONE);
        } else {
            StartAppAd.onBackPressed(this);
            super.onBackPressed();
        }
    }
    
    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // As on the start screen, setupAds is called instead of super.onCreate, hence the
        // suppressed lint check.
        super.setupAds(savedInstanceState, R.layout.activity_main, mainFlag);
        setContentView(R.layout.activity_main);
        
        StartAppSDK.init(this, getString(R.string.startapp), false);
        StartAppAd.disableSplash();
        
        BottomNavigationView navigation = findViewById(R.id.navigation);
        navigation.setOnNavigationItemSelectedListener(navigationListener);
    
        //Loading ads on banner
        adContainer = findViewById(R.id.ad);

        categoryList = findViewById(R.id.listViewCategories);

        allEmojisView = findViewById(R.id.recyclerViewAllEmojis);
        categoryEmojisView = findViewById(R.id.recyclerViewCategories);
    
        allEmojisView.setHasFixedSize(true);
        categoryEmojisView.setHasFixedSize(true);
        
        // Portrait gets 4 columns and any other orientation gets 6; the value is read once per
        // creation, so a rotation that recreates the activity picks the other count.
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            allEmojisView.setLayoutManager(new GridLayoutManager(this, 4));
            categoryEmojisView.setLayoutManager(new GridLayoutManager(this, 4));
        } else {
            allEmojisView.setLayoutManager(new GridLayoutManager(this, 6));
            categoryEmojisView.setLayoutManager(new GridLayoutManager(this, 6));
        }

        // TypeToken gives Gson the Blog type to deserialise into.
        Type type = new TypeToken<Blog>() {}.getType();
        Gson gson = new Gson();

        try {
            blogData = gson.fromJson(AppUtils.getPreference(this, "app_preferences"), type);
        } catch (Exception ex) {
            ex.printStackTrace();
            // A parse failure falls back to an empty Blog, so later calls have an object to work
            // on.
            blogData = new Blog();
        }
        
        try {
            webView = findViewById(R.id.webview);
            // A failed page load or a missing url is printed and ignored, so the grids still get
            // set up.
            webView.loadUrl(blogData.getWebUrl());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        
        try {
            AnimojiAdapter adapter = new AnimojiAdapter(blogData.getAnimojis(), this);
            adapter.notifyDataSetChanged();
            adapter.setItemListener(new AnimojiAdapter.AnimojiItemListener() {
                @Override
                public void onItemClick(int position, View v) {
                    // Positions index the full animoji list the adapter was built from.
                    showAnimojiDetail(blogData.getAnimojis().get(position));
                }
    
                @Override
                public void onItemLongClick(int position, View v) {}
            });
    
            allEmojisView.setAdapter(adapter);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        //////////////
        // Progress Dialog
        /////////////
        
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.downloading));
        progressDialog.setIndeterminate(true);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Not cancelable, so once shown it stays until code dismisses it.
        progressDialog.setCancelable(false);
        
        /////////////////
        // Fill category list
        /////////////////

        Map<String, CategoryEntity> categoryMap = new HashMap<String, CategoryEntity>();
        //We need to extract categories. Getting unique values
        for (AnimojiEntity animoji : blogData.getAnimojis()) {
            // One entry per animoji, keyed by category name; a later animoji with the same
            // category replaces the earlier entry, so each category keeps the image of its last
            // animoji. For example, A in X and then B in X give one entry X with B's image.
            CategoryEntity c = new CategoryEntity();
            c.setName(animoji.getCategory());
            c.setImageUrl(animoji.getImageUrl());

            categoryMap.put(c.getName(), c);
        }

        categories = new ArrayList<CategoryEntity>();
        // HashMap order is unspecified, so the category list need not follow the order of the
        // animojis.
        categories.addAll(categoryMap.values());

        CategoriesAdapter categoriesAdapter = new CategoriesAdapter(this, categories);
        categoryList.setAdapter(categoriesAdapter);

        categoryList.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                try {
                    // Only the grid is made visible and the list is left as it is; Back later
                    // hides the grid again because showingCategories is true and this grid is
                    // visible.
                    categoryEmojisView.setVisibility(RecyclerView.VISIBLE);
                    String categoryName = categories.get(position).getName();
                    currentAnimojis = new ArrayList<AnimojiEntity>();

                    for (AnimojiEntity animoji : blogData.getAnimojis()) {
                        // The match uses equals, so it is exact and case-sensitive; an animoji
                        // with a null category throws here and is caught below.
                        if (animoji.getCategory().equals(categoryName)) {
                            currentAnimojis.add(animoji);
                        }
                    }

                    AnimojiAdapter adapter = new AnimojiAdapter(currentAnimojis, MainActivity.this);
                    adapter.notifyDataSetChanged();

                    adapter.setItemListener(new AnimojiAdapter.AnimojiItemListener() {
                        @Override
                        public void onItemClick(int position, View v) {
                            // Positions index currentAnimojis, which this click has just rebuilt
                            // for the chosen category.
                            showAnimojiDetail(currentAnimojis.get(position));
                        }

                        @Override
                        public void onItemLongClick(int position, View v) {

                        }
                    });

                    categoryEmojisView.setAdapter(adapter);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    
        adContainer = findViewById(R.id.ad);

        if (adContainer != null) {
            try {
                // Banner type and id come from the inherited blog object, not from blogData;
                // failures are logged and onCreate goes on.
                showBanner(blog.getBannerType(), blog.getBannerId());
            } catch (Exception ex) {
                Log.e("MAIN_ACTIVITY", "ERROR SHOWING BANNER: " + ex.getMessage());
                ex.printStackTrace();
            }
        }

        // Runs last, after all views and adapters are in place.
        showContactDialog();
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Handles results for request code 112: a grant asks the user to press the download
            // button again, and a refusal shows the no_permissions message.
            case 112:
                try {
                    // An empty result array, as when the request is cancelled, throws here; the
                    // catch then shows a long toast and closes the activity.
                    boolean isAllow = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    
                    if (isAllow) {
                        Toast.makeText(this.getApplicationContext(), this.getString(R.string.press_download_button_again), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(this.getApplicationContext(), this.getString(R.string.no_permissions), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception ex) {
                    Toast.makeText(this.getApplicationContext(), this.getString(R.string.no_permissions), Toast.LENGTH_LONG).show();
                    this.finish();
                }
        }
    }
    
    private BottomNavigationView.OnNavigationItemSelectedListener navigationListener 
        = new BottomNavigationView.OnNavigationItemSelectedListener() {
        
        @Override
        public boolean onNavigationItemSelected(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.navigation_animojis:
                    // Each tab resets currentAnimojis to the full list and makes exactly one of
                    // the three content views visible.
                    currentAnimojis = blogData.getAnimojis();
                    showingCategories = false;
                    allEmojisView.setVisibility(RecyclerView.VISIBLE);
                    categoryList.setVisibility(ListView.GONE);
                    categoryEmojisView.setVisibility(RecyclerView.GONE);
                    webView.setVisibility(WebView.GONE);

                    return true;
                case R.id.navigation_categories:
                    currentAnimojis = blogData.getAnimojis();
                    // Setting this flag is what lets Back step from a category grid back to the
                    // list.
                    showingCategories = true;
                    categoryList.setVisibility(ListView.VISIBLE);
                    allEmojisView.setVisibility(RecyclerView.GONE);
                    categoryEmojisView.setVisibility(RecyclerView.GONE);
                    webView.setVisibility(WebView.GONE);

                    return true;
                case R.id.navigation_more:
                    currentAnimojis = blogData.getAnimojis();
                    showingCategories = false;
                    categoryList.setVisibility(ListView.GONE);
                    allEmojisView.setVisibility(RecyclerView.GONE);
                    categoryEmojisView.setVisibility(RecyclerView.GONE);
                    webView.setVisibility(WebView.VISIBLE);

                    return true;
            }

            // Unknown items return false, so the navigation does not mark them as selected.
            return false;
        }
    };

}
