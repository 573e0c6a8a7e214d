/*
 * Acts as the app's start screen: onCreate starts the splash screen, crash reporting, a native ad
 * and an interstitial ad, asks for storage write permission and wires the two main buttons.
 * Opening the editor is a chain through onActivityResult: a gallery pick under request code 1,
 * then the crop screen, then BeautyEditorActivity with the cropped image Uri as its intent data.
 * The interstitialAd field is shared by both button handlers. When an ad is loaded, each handler
 * shows it and moves on to the gallery or the album screen only from its close callback, which
 * also reloads the next ad. Back presses go through a confirmation dialog before finish.
 */
package com.pellalix.makeover.facemaker.makeupcamera.beautyActivities;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentTransaction;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.Kit;

import privacy.PrivacyDialogFragment;
import beauty.support.common.shared.app.utils.AppUtils;

import com.crashlytics.android.Crashlytics;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.pellalix.makeover.facemaker.makeupcamera.R;
import com.startapp.android.publish.ads.splash.SplashConfig;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import permissions.PermissionActivity;
import permissions.runtime.helper.base.PermissionCallback;

import widgets.dialogs.styled.core.CustomDialog;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends PermissionActivity {

    /**
     * Created once in initInterstitialAd; the click handlers in onCreate call isLoaded on it, so
     * it must be set before any button can be pressed.
     */
    public InterstitialAd interstitialAd;
    /**
     * Kept as a field so the load callback can check that the ad it receives is this one before
     * filling the layout.
     */
    private NativeAd nativeAd;
    private LinearLayout nativeAdContainer;
    private LinearLayout nativeAdView;

    CustomDialog exitDialog;

    /**
     * Shown only from the onNeverAskAgain callbacks, when the system will no longer show the
     * permission prompt; the positive button passes this activity to openAppSettings, and the
     * negative button just closes the dialog.
     */
    private void showPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
        builder.setTitle(R.string.attention);
        builder.setMessage(R.string.message_permissions);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                openAppSettings(MainActivity.this);
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
    }


    /**
     * ACTION_PICK on the external images content URI returns the chosen image's Uri as the result
     * intent's data, which case 1 of onActivityResult reads.
     */
    private void openGallery() {
        // Request code 1 marks the gallery pick in onActivityResult
        startActivityForResult(new Intent(Intent.ACTION_PICK,
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 1);
    }

    /**
     * Builds and requests the native ad; nothing is shown until onAdLoaded fires, and the layout
     * is filled only from there.
     */
    private void loadNativeAd() {
        nativeAd = new NativeAd(this, "YOUR_FB_PLACEMENT_ID");
        nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
                // Native ad finished downloading all assets
                Log.i("fbAd", "onMediaDownloaded" + ad.getPlacementId());
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Native ad failed to load
                Log.i("fbAd", adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Native ad is loaded and ready to be displayed
                Log.i("fbAd", "loaded");
                // Ignores a callback for any ad object other than the one held in nativeAd, and
                // does nothing if the field has been cleared.
                if (nativeAd == null || nativeAd != ad) {
                    return;
                }
                // Inflate Native Ad into Container
                populateNativeAd(nativeAd);
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Native ad clicked
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }

        });
        // Request an ad
        nativeAd.loadAd(NativeAdBase.MediaCacheFlag.ALL);
    }

    public void BeautyMoreApps(View view) {
        new AppUtils(this).moreApps();
    }

    /**
     * Each call adds a new PrivacyDialogFragment under the tag fragment_dialog, with no container
     * view, and commits right away.
     */
    public void BeautyPrivacy(View view) {
        // Begin the transaction
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        PrivacyDialogFragment alertDialogFragment = new PrivacyDialogFragment();
        ft.add(alertDialogFragment, "fragment_dialog");
        // Complete the changes added above
        ft.commit();
    }

    public void BeautyRateIt(View view) {
        new AppUtils(this).rateApp();
    }

    public void BeautyShareIt(View view) {
        new AppUtils(this).shareApp();
    }

    /**
     * Sets up the interstitial with the ad unit id from AppUtils and starts the first load. The
     * listener set here is replaced by the button handlers the first time an ad is shown.
     */
    public void initInterstitialAd() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(AppUtils.interstitialAdId);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
        });

        loadInterstitialAd();
    }

    /**
     * The button listeners read the exitDialog field rather than their dialog argument. This works
     * because create() assigns the field before show(), so it is set before any button can be
     * tapped.
     */
    public void showExitDialog() {

        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle("Exit");
        builder.setMessage("You want to exit?");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                exitDialog.dismiss();
                finish();
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                exitDialog.dismiss();
            }
        });

        exitDialog = builder.create();
        exitDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Any result other than RESULT_OK or the crop screen's error code 204 is dropped here,
        // before the request code is looked at.
        if (resultCode != RESULT_OK && resultCode != CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) return;

        // Picks the switch key: the crop error result code is matched on its own, and every
        // RESULT_OK is matched by request code. For example, a gallery pick with RESULT_OK and
        // request 1 goes to case 1, a finished crop with RESULT_OK goes to the crop request case,
        // and a failed crop goes to the error case whatever its request code.
        switch (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE ? resultCode : requestCode) {

            // Gallery pick
            case 1:
                // Any exception here, including one from a missing result intent, is logged and
                // the case ends without a toast.
                try {

                        Uri imageUri = intent.getData();
                        if (imageUri == null) {
                            Toast.makeText(this, "Error in loading image from Gallery. Please try again!", Toast.LENGTH_LONG).show();
                            return;
                        }
                        CropImage.ActivityBuilder bulider = CropImage.activity(imageUri);
                        bulider.setGuidelines(CropImageView.Guidelines.ON);
                        // Starts the crop screen with guidelines on; its result comes back to this
                        // method under CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE.
                        bulider.start(this);


                } catch (Exception e) {
                    Log.e("Gallrey Image loading", "Error while creating temp file", e);
                }

                break;

            // Crop finished
            case CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE:

                // Unpacks the crop result from the returned intent before the try, so only the
                // getUri call and the launch below are guarded.
                CropImageView.CropResult result = CropImage.getActivityResult(intent);
                try {
                    Uri imageUri = result.getUri();
                    if (imageUri != null) {
                        // The cropped image travels to the editor as the intent's data Uri, not as
                        // an extra.
                        Intent cropIntent = new Intent(this, BeautyEditorActivity.class);
                        cropIntent.setData(imageUri);

                        startActivity(cropIntent);
                    } else {
                        Toast.makeText(this, "Error while cropping image. Please try again!", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            // Crop failed
            case CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE:

                Toast.makeText(this, "Error in loading image please try again!", Toast.LENGTH_LONG).show();

                break;
            default:
                break;
        }

    }


    @Override
    public void onBackPressed() {
        // The superclass handler is not called, so back never closes the screen directly; it
        // always goes through the exit dialog.
        showExitDialog();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK is initialised before the splash request that follows.
        StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", false);
        StartAppAd.showSplash(this, savedInstanceState,
                new SplashConfig()
                        .setTheme(SplashConfig.Theme.BLAZE).setAppName("Makeup Beauty Plus")
                        .setLogo(R.mipmap.ic_launcher)
                        .setOrientation(SplashConfig.Orientation.PORTRAIT)
        );
        // The layout must be set before loadNativeAd, whose callback looks up views in it, and
        // before the findViewById calls below.
        setContentView(R.layout.activity_main);
        Fabric.Builder fabricBuilder = new Fabric.Builder(this);
        // Crashlytics is the only kit handed to Fabric.
        fabricBuilder.kits(new Kit[]{new Crashlytics()});
        // Fabric is set up with debugging turned on.
        fabricBuilder.debuggable(true);
        Fabric.with(fabricBuilder.build());
        loadNativeAd();
        initInterstitialAd();

        // Asks for storage write access once at start-up; granting needs no action here, because
        // the editor button asks again before it opens the gallery.
        askPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionCallback() {
            @Override
            public void onGranted() {

            }

            @Override
            public void onDenied() {
                Toast.makeText(MainActivity.this, "By denying these permissions application will not work properly", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNeverAskAgain() {
                showPermissionDialog();
            }
        });

        findViewById(R.id.goto_editor).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for the permission again on each tap, so the gallery opens only after
                // access is granted.
                askPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionCallback() {

                    @Override
                    public void onGranted() {
                        // If an ad is ready it is shown, and the gallery opens only after it
                        // closes; otherwise the gallery opens at once. The listener is swapped in
                        // after show(), which still takes effect because the close event comes
                        // later.
                        if (interstitialAd.isLoaded()) {
                            interstitialAd.show();
                            interstitialAd.setAdListener(new AdListener() {
                                @Override
                                public void onAdClosed() {
                                    // Reloads first, so a fresh ad can be ready for the next tap.
                                    loadInterstitialAd();
                                    openGallery();
                                }

                            });
                        } else {
                            openGallery();
                        }

                    }

                    @Override
                    public void onDenied() {
                        Toast.makeText(MainActivity.this, "By denying these permissions application will not work properly", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNeverAskAgain() {
                        showPermissionDialog();
                    }
                });
            }
        });

        // Unlike the editor button, this path asks for no permission and opens
        // MakeupCreationActivity, using the same show-then-continue-on-close order as the editor
        // button.
        findViewById(R.id.go_to_my_album).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            loadInterstitialAd();
                            Intent intent = new Intent(MainActivity.this.getApplicationContext(), com.pellalix.makeover.facemaker.makeupcamera.app.MakeupCreationActivity.class);
                            startActivity(intent);
                        }
                    });
                } else {
                    Intent intent = new Intent(MainActivity.this.getApplicationContext(), com.pellalix.makeover.facemaker.makeupcamera.app.MakeupCreationActivity.class);
                    startActivity(intent);
                }

            }
        });

        findViewById(R.id.beauty_btn_more);
        findViewById(R.id.beauty_btn_share);
        findViewById(R.id.beauty_btn_rate);
        findViewById(R.id.beauty_btn_privacy);


    }

    /**
     * Each call sends a new default ad request to the shared interstitial. It is called once
     * during setup and again after each ad closes.
     */
    public void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    /**
     * Called only from onAdLoaded for the current ad. It detaches the ad from any earlier views,
     * then adds a new inflated ad layout to native_ad_container.
     */
    private void populateNativeAd(com.facebook.ads.NativeAd ad) {
        ad.unregisterView();

        // Add the Ad view into the ad container.
        nativeAdContainer = (LinearLayout) findViewById(R.id.native_ad_container);
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflate the Ad view.
        nativeAdView = (LinearLayout) inflater.inflate(R.layout.custome_native_layout_ad, nativeAdContainer, false);
        nativeAdContainer.addView(nativeAdView);
        LinearLayout adChoicesContainer = (LinearLayout) findViewById(R.id.ad_choices_container);
        AdChoicesView adChoicesView = new AdChoicesView(this, ad, true);
        // The choices icon goes in at index 0, so it comes before any views already in that
        // container.
        adChoicesContainer.addView(adChoicesView, 0);

        // Create native UI using the ad metadata.
        AdIconView nativeAdIcon = (AdIconView) nativeAdView.findViewById(R.id.native_ad_icon);
        TextView nativeAdTitle = (TextView) nativeAdView.findViewById(R.id.native_ad_title);
        MediaView nativeAdMedia = (MediaView) nativeAdView.findViewById(R.id.native_ad_media);
        TextView nativeAdSocialContext = (TextView) nativeAdView.findViewById(R.id.native_ad_social_context);
        TextView nativeAdBody = (TextView) nativeAdView.findViewById(R.id.native_ad_body);
        TextView sponsoredLabel = (TextView) nativeAdView.findViewById(R.id.native_ad_sponsored_label);
        Button nativeAdCallToAction = (Button) nativeAdView.findViewById(R.id.native_ad_call_to_action);

        // Setting the Text.
        nativeAdTitle.setText(ad.getAdvertiserName());
        nativeAdBody.setText(ad.getAdBodyText());
        nativeAdSocialContext.setText(ad.getAdSocialContext());
        // The call-to-action button is made INVISIBLE, not GONE, when the ad has none, so the
        // layout keeps its space.
        nativeAdCallToAction.setVisibility(ad.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdCallToAction.setText(ad.getAdCallToAction());
        sponsoredLabel.setText(ad.getSponsoredTranslation());




        // Clickable areas of the ad.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);
        // Links the ad to the inflated root, media and icon views. Only the title and
        // call-to-action button are listed as clickable.
        ad.registerViewForInteraction(
                nativeAdView,
                nativeAdMedia,
                nativeAdIcon,
                clickableViews);
    }

}
