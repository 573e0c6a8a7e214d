/*
 * Home screen with two cards, both gated on the image-read permission. One card opens
 * StartMakeupFragment; the other scans the album and then opens MakeupCreationActivity. onCreate
 * starts AppIntroActivity until its flag is stored, prepares a deferred album scan, starts loading
 * an interstitial and an adaptive banner, then binds and styles the views. After the permission is
 * granted, a card shows the interstitial only if the app-open ad has not yet been shown and an
 * interstitial is loaded; otherwise it goes straight on. Back pops the fragment back stack first
 * and asks to exit only when the stack is empty.
 */
package com.pellalix.makeover.facemaker.makeupcamera.app;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.pellalix.makeover.facemaker.makeupcamera.R;
import com.safedk.android.analytics.brandsafety.BrandSafetyUtils;
import com.safedk.android.utils.Logger;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog;
import com.github.javiersantos.materialstyleddialogs.enums.Style;

import permissions.PermissionActivity;
import permissions.PermissionCallback;

import java.util.List;

import gallery.AlbumScanner;

import app.creation.StartMakeupFragment;

import privacy.PrivacyDialogFragment;

import app.makeup.util.PreferencesHelper;
import app.makeup.util.EyeShadowUtils;

import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class MainActivity extends PermissionActivity implements View.OnClickListener {
    /**
     * Set to this on every onCreate and never cleared, so it refers to the most recently created
     * instance.
     */
    public static MainActivity instance;
    /**
     * Null until the load callback succeeds, and set back to null when a show ends. The click
     * flows check it to decide whether to show an ad.
     */
    public InterstitialAd interstitialAd;
    /**
     * Deferred: each subscription runs loadAlbumImages anew.
     */
    public Single albumLoader;
    public InterstitialAdLoadCallback interstitialLoadCallback;
    public Typeface regularTypeface;
    public Typeface semiboldTypeface;
    public TextView titleTv;
    public TextView startTv;
    public TextView startTvDescription;
    public TextView albumTv;
    public TextView albumTvDescription;
    public TextView versionTv;
    public TextView privacyTv;
    public PreferencesHelper prefs;
    public App app;

    public static MainActivity getInstance() {
        return instance;
    }

    /**
     * Must run after setContentView. The fonts loaded here are applied to the views in setupViews.
     */
    private void bindViews() {
        this.titleTv = findViewById(R.id.title_tv);
        this.startTv = findViewById(R.id.start_tv);
        this.startTvDescription = findViewById(R.id.start_tv_description);
        this.albumTv = findViewById(R.id.album_tv);
        this.albumTvDescription = findViewById(R.id.album_tv_description);
        this.privacyTv = findViewById(R.id.tv_privacy);
        this.versionTv = findViewById(R.id.version_tv);
        this.semiboldTypeface = ResourcesCompat.getFont(this, R.font.opensans_semibold);
        this.regularTypeface = ResourcesCompat.getFont(this, R.font.opensans_regular);
    }

    private void setupClickListeners() {
        findViewById(R.id.card_start_makeup).setOnClickListener(this);
        findViewById(R.id.card_album_makeup).setOnClickListener(this);
    }

    private void setupViews(Bundle savedInstanceState) {
        this.titleTv.setTypeface(this.semiboldTypeface);
        this.startTv.setTypeface(this.regularTypeface);
        this.startTvDescription.setTypeface(this.regularTypeface);
        this.albumTv.setTypeface(this.regularTypeface);
        this.albumTvDescription.setTypeface(this.regularTypeface);
        this.versionTv.setTypeface(this.regularTypeface);
        this.versionTv.setText("V(11.6.5)");
        this.privacyTv.setTypeface(this.regularTypeface);
        this.privacyTv.setLinkTextColor(getResources().getColor(R.color.colorBlue));
        // Linkify turns web addresses in the privacy text into links, and LinkMovementMethod makes
        // those links respond to taps.
        Linkify.addLinks(this.privacyTv, Linkify.WEB_URLS);
        privacyTv.setMovementMethod(LinkMovementMethod.getInstance());
        findViewById(R.id.btn_privacy).setOnClickListener(view -> {
            onPrivacyClicked(view);
        });
    }

    private void showPermissionRationale() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
        builder.setTitle(R.string.attention);
        builder.setMessage(R.string.message_permissions);
        builder.setPositiveButton(R.string.ok, (dialog, which) -> {
            onPermissionRationaleOk(dialog, which);
        });
        // Cancel has no listener; it only closes the dialog, and the permission is not requested
        // again.
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
    }

    /**
     * Static entry point used by the anonymous permission callbacks in onClick.
     */
    static void showPermissionRationaleFrom(MainActivity activity) {
        activity.showPermissionRationale();
    }

    private AdSize getBannerAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        // Converts the screen width from pixels to density-independent units. For example, 1080 px
        // at density 2.625 gives 411.4, which truncates to 411.
        int adWidth = (int) (widthPixels / density);

        // The banner height is chosen by the SDK for this width in the current orientation.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    public String getStoragePermission() {
        // Android 13 (API 33) and later use READ_MEDIA_IMAGES; older versions ask for
        // READ_EXTERNAL_STORAGE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return Manifest.permission.READ_MEDIA_IMAGES;
        }
        return Manifest.permission.READ_EXTERNAL_STORAGE;
    }

    private void onPrivacyClicked(View view) {
        try {
            PrivacyDialogFragment privacyDialog = new PrivacyDialogFragment();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            int enter = R.anim.enter_from_left;
            int exit = R.anim.exit_to_right;
            int pop_enter = R.anim.enter_from_right;
            int pop_exit = R.anim.exit_to_left;
            transaction.setCustomAnimations(enter, exit, pop_enter, pop_exit);
            // Added without a container view, under the tag fragment_dialog.
            transaction.add(privacyDialog, "fragment_dialog");
            transaction.commit();
        } catch (Exception exception) {
            // If adding the dialog fragment throws, the privacy page is opened through an
            // ACTION_VIEW intent instead.
            safeStartActivity(this,
                    new Intent(Intent.ACTION_VIEW, Uri.parse("https://makeup.example/privacy-policy/")));
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.main_activity);
        this.prefs = new PreferencesHelper(this);
        // The intro is started on top of this activity, which still completes its own setup below.
        if (!this.prefs.getBoolean(EyeShadowUtils.appIntroKey)) {
            safeStartActivity(this, new Intent(this, AppIntroActivity.class));
        }
        // This cast only succeeds when the manifest's application class is App.
        this.app = (App) getApplication();
        this.albumLoader = Single.fromCallable(() -> {
            return loadAlbumImages();
        });
        // The ad loads come after setContentView, because loadBannerAd looks up ad_view_container
        // in the layout.
        initInterstitialAd();
        loadBannerAd();
        bindViews();
        setupClickListeners();
        setupViews(savedInstanceState);
    }

    public void onBackPressed() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Back removes the top back-stack entry first. The exit dialog appears only when the stack
        // is empty.
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack();
        } else {
            showExitDialog();
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.card_start_makeup:
                // Both cards request the same single permission, and only onGranted continues the
                // flow.
                this.checkPermissions(new String[]{this.getStoragePermission()}, new PermissionCallback() {
                    @Override
                    public void onShowRationale() {
                        showPermissionRationaleFrom(MainActivity.this);
                    }

                    @Override
                    public void onDenied() {
                        Toast.makeText(MainActivity.this, MainActivity.this.getResources().getString(R.string.permission_denied), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onGranted() {
                        // Once an app-open ad has been dismissed in this process, the interstitial
                        // is skipped.
                        if (MainActivity.this.app.appOpenAdManager.hasShownAd) {
                            Log.d("AppOpenAd", "openApp ad is shown");
                            EyeShadowUtils.replaceFragment(MainActivity.this, new StartMakeupFragment());
                        } else if (MainActivity.this.interstitialAd != null) {
                            MainActivity.this.interstitialAd.show(MainActivity.this);
                            MainActivity.this.interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    // With the field cleared, later taps in this activity skip the
                                    // ad unless loadInterstitialAd runs again.
                                    MainActivity.this.interstitialAd = null;
                                    super.onAdDismissedFullScreenContent();
                                    EyeShadowUtils.replaceFragment(MainActivity.this, new StartMakeupFragment());
                                }

                                @Override
                                public void onAdFailedToShowFullScreenContent(AdError adError) {
                                    // On a failed show the fragment opens as after a dismissed ad.
                                    MainActivity.this.interstitialAd = null;
                                    super.onAdFailedToShowFullScreenContent(adError);
                                    EyeShadowUtils.replaceFragment(MainActivity.this, new StartMakeupFragment());
                                }

                                @Override
                                public void onAdShowedFullScreenContent() {
                                    super.onAdShowedFullScreenContent();
                                }
                            });

                        } else {
                            EyeShadowUtils.replaceFragment(MainActivity.this, new StartMakeupFragment());
                        }
                    }
                });
                break;
            case R.id.card_album_makeup:
                this.checkPermissions(new String[]{this.getStoragePermission()}, new PermissionCallback() {
                    @Override
                    public void onShowRationale() {
                        showPermissionRationaleFrom(MainActivity.this);
                    }

                    @Override
                    public void onDenied() {
                        Toast.makeText(MainActivity.this, MainActivity.this.getResources().getString(R.string.permission_denied), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onGranted() {
                        // Each subscription reruns the scan on the IO scheduler and delivers the
                        // resulting list on the main thread.
                        albumLoader.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleObserver() {
                            public void onAlbumLoaded(List list) {
                                // An empty scan result opens the creation screen at once, without
                                // any ad.
                                if (list.size() == 0) {
                                    safeStartActivity(MainActivity.this, new Intent(MainActivity.this, MakeupCreationActivity.class));
                                } else if (MainActivity.this.app.appOpenAdManager.hasShownAd) {
                                    Log.d("AppOpenAd", "openApp ad is shown");
                                    safeStartActivity(MainActivity.this, new Intent(MainActivity.this, MakeupCreationActivity.class));
                                } else if (MainActivity.this.interstitialAd != null) {
                                    // This ad path mirrors the start card's, but it launches
                                    // MakeupCreationActivity instead of replacing the fragment.
                                    MainActivity.this.interstitialAd.show(MainActivity.this);
                                    MainActivity.this.interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                        @Override
                                        public void onAdDismissedFullScreenContent() {
                                            // The launch happens before the field is cleared. A
                                            // failed show launches too, with no ad click reported.
                                            safeStartActivityAfterAd(MainActivity.this, new Intent(MainActivity.this, MakeupCreationActivity.class));
                                            MainActivity.this.interstitialAd = null;
                                        }

                                        @Override
                                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                                            super.onAdFailedToShowFullScreenContent(adError);
                                            safeStartActivity(MainActivity.this, new Intent(MainActivity.this, MakeupCreationActivity.class));
                                            MainActivity.this.interstitialAd = null;
                                        }

                                        @Override
                                        public void onAdShowedFullScreenContent() {
                                        }
                                    });

                                } else {
                                    safeStartActivity(MainActivity.this, new Intent(MainActivity.this, MakeupCreationActivity.class));
                                }
                            }

                            @Override
                            public void onSubscribe(Disposable b) {
                            }

                            @Override
                            public void onSuccess(Object o) {
                                // The Single is untyped and delivers an Object, so it is cast back
                                // to the List returned by loadAlbumImages.
                                onAlbumLoaded((List) o);
                            }

                            @Override
                            public void onError(Throwable e) {
                                // A scan error shows a generic toast and opens nothing.
                                Toast.makeText(MainActivity.this, R.string.toast_unexpected_error, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });
                break;
        }
    }

    private void onPermissionRationaleOk(DialogInterface dialog, int which) {
        openAppSettings(this);
    }

    private List loadAlbumImages() {
        AlbumScanner loader = new AlbumScanner(this);
        // Scans the app-specific Pictures folder. getExternalFilesDir can return null when shared
        // storage is unavailable.
        return loader.scan(getExternalFilesDir(Environment.DIRECTORY_PICTURES));
    }

    public void initInterstitialAd() {
        // The callback is built once and reused by every loadInterstitialAd call. A failed load
        // leaves interstitialAd null, so clicks skip the ad.
        this.interstitialLoadCallback = new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                MainActivity.this.interstitialAd = interstitialAd;
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {

                MainActivity.this.interstitialAd = null;
            }
        };
        loadInterstitialAd();
    }

    public void loadInterstitialAd() {
        String adKey = this.getResources().getString(R.string.admob_intersitial);
        AdRequest adRequest = new AdRequest.Builder().build();
        // The load is asynchronous; a tap that comes before it completes finds interstitialAd null
        // and proceeds without an ad.
        InterstitialAd.load(this, adKey, adRequest, this.interstitialLoadCallback);
    }

    public void loadBannerAd() {
        // The banner view is created in code and inserted into ad_view_container. Its size must be
        // set before loadAd.
        AdView adView = new AdView(this);
        adView.setAdUnitId(this.getString(R.string.amBannerWithfb));
        LinearLayout adContainer = this.findViewById(R.id.ad_view_container);
        adContainer.addView(adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        AdSize adSize = this.getBannerAdSize();
        adView.setAdSize(adSize);
        adView.loadAd(adRequest);
    }

    public void showExitDialog() {
        // Because the dialog is cancelable, a back press or an outside tap closes it just as No
        // does.
        MaterialStyledDialog.Builder builder = new MaterialStyledDialog.Builder(this)
                .setCancelable(true)
                .setTitle(getResources().getString(R.string.txt_exit_title))
                .withDialogAnimation(true)
                .setStyle(Style.HEADER_WITH_TITLE)
                .setHeaderColor(R.color.colorPrimary)
                .setDescription(getResources().getString(R.string.txt_exit_message))
                .setPositiveText(getResources().getString(R.string.txt_yes))
                .onPositive((dialog, which) -> {
                    this.onExitConfirmed(dialog, which);
                })
                .setNegativeText(getResources().getString(R.string.txt_no))
                .onNegative((dialog, which) -> {
                    onExitCancelled(dialog, which);
                });
        builder.show();
    }

    private void onExitConfirmed(MaterialDialog dialog, DialogAction action) {
        // Confirming finishes only this activity; any other activities on the task stay.
        finish();
    }

    private static void onExitCancelled(MaterialDialog dialog, DialogAction action) {
        dialog.dismiss();
    }

    // Logs the launch and ignores a null intent
    public static void safeStartActivity(Context context, Intent intent) {
        // The log line is written before the null check, so it appears even when nothing is
        // started.
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }

    // Same as safeStartActivity, but also reports the launch as following an ad
    private static void safeStartActivityAfterAd(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        // Reports the intent to the SafeDK brand-safety tracker as following a Google ad, before
        // the launch.
        BrandSafetyUtils.detectAdClick(intent, "com.google.ads");
        context.startActivity(intent);
    }
}
