/*
 * Runs the makeup editing screen. It decodes the image whose path arrives in the "image_path"
 * extra and runs face feature detection on it. It finishes at once when the path is missing or no
 * points are found; otherwise it builds a Makeup from the bitmap and points and opens the lipstick
 * panel with a posted click. Each tool button except reset adds its fragment and, 100 ms later,
 * passes the shared Makeup to the MakeupViewModel, whose bitmap LiveData feeds showImage and
 * unlocks saving. SaveTask reaches this activity's imagePath, saved flag, makeup and progress
 * dialog through the static accessors, and the back action closes the open tool before it asks
 * whether to leave unsaved work.
 */
package com.pellalix.makeover.facemaker.makeupcamera.app;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.pellalix.makeover.facemaker.makeupcamera.R;
import com.pellalix.makeover.facemaker.makeupcamera.makeup.Feature;
import com.pellalix.makeover.facemaker.makeupcamera.makeup.Makeup;
import com.pellalix.makeover.facemaker.makeupcamera.widget.ImageViewTouch;
import com.safedk.android.utils.Logger;

import base.BaseActivity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.DialogAction;

import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog;

import app.creation.BlushMakeupFragment;
import app.creation.EyebrowFragment;
import app.creation.EyeShadowFragment;
import app.creation.IrisFragment;
import app.creation.LipstickFragment;
import app.creation.EyeLashFragment;

import com.github.javiersantos.materialstyleddialogs.enums.Style;

import util.BitmapUtils;
import app.makeup.util.EyeShadowUtils;
import app.makeup.util.ListenerHolder;

import com.pellalix.makeover.facemaker.makeupcamera.makeup.MakeupViewModel;

public class MakeupActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Obtained in bindViews, which must run before loadImageFromIntent subscribes to its bitmap
     * LiveData.
     */
    private MakeupViewModel viewModel;
    private static final String TAG = "MakeupActivity";
    private ImageViewTouch imageView;
    private Animation shakeAnimation;
    private Button saveButton;
    /**
     * Null until a face is found; reset, the apply methods and SaveTask all read it and rely on
     * loadImageFromIntent having set it.
     */
    private Makeup makeup;
    private String imagePath;
    /**
     * SaveTask sets this from each save result, so a failed save leaves it false and the exit
     * reminder stays in force.
     */
    private boolean saved=false;
    /**
     * Tag of the tool fragment shown most recently; onBackPressed looks up the fragment to remove
     * by this tag alone.
     */
    private String fragmentTag;
    /**
     * Null until the first save starts and replaced by each showProgress call; SaveTask checks it
     * for null before dismissing.
     */
    private ProgressDialog progressDialog;
    private TextView advertisementTv;
    private Typeface boldTypeface;
    private Typeface regularTypeface;
    private ImageView backPressView;

    // Accessors used by SaveTask
    static String getImagePath(MakeupActivity activity) {
        return activity.imagePath;
    }

    static void setImagePath(MakeupActivity activity, String imagePath) {
        activity.imagePath = imagePath;
    }

    static void setSaved(MakeupActivity activity, boolean saved) {
        activity.saved = saved;
    }

    static Makeup getMakeup(MakeupActivity activity) {
        return activity.makeup;
    }

    static ProgressDialog getProgressDialog(MakeupActivity activity) {
        return activity.progressDialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.makeup_activity);

        // Must come first, because it creates the view model and finds saveButton and imageView,
        // which both later steps use.
        bindViews();

        loadImageFromIntent();
        // Must follow loadImageFromIntent, because the typefaces it applies are loaded there.
        setupButtons();

    }
    /**
     * The banner ad and both fonts are set up before the intent is read, so they are set up even
     * when the screen then finishes.
     */
    private void loadImageFromIntent() {
        loadBannerAd();
        boldTypeface = ResourcesCompat.getFont(this,R.font.opensans_semibold);
        regularTypeface = ResourcesCompat.getFont(this,R.font.opensans_regular);
        // Each bitmap the view model posts later replaces the shown image and enables saving
        // through showImage.
        viewModel.getBitmapLiveData().observe(MakeupActivity.this, this::showImage);

        final String path = getIntent().getStringExtra("image_path");
        // A missing or empty path closes the screen without any message.
        if (path == null || path.isEmpty()) {
            finish();

        } else {

            Log.d(TAG, "image name: " + path);

            // The same decoded bitmap goes to feature detection, to the image view and into the
            // Makeup.
            final Bitmap bitmap = BitmapUtils.decodeFile(path, BitmapUtils.maxSize);
            PointF[] points = Feature.detectFeatures(this, bitmap, path);
            // An empty points array means no face was found. A registered ListenerHolder is
            // notified instead of showing the toast, and the activity finishes in both cases.
            if (points.length <= 0) {
                ListenerHolder listenerHolder = ListenerHolder.companion.getInstance();
                if(listenerHolder!=null) {
                    listenerHolder.notifyListener();
                }else{
                    Toast.makeText(this, R.string.no_face_detected, Toast.LENGTH_LONG).show();
                }
                finish();
            } else {

                makeup = new Makeup(bitmap, points);
                imageView.setImageBitmap(bitmap);
                // Posted, so the click runs once setupButtons has set the listeners.
                findViewById(R.id.lip).post(() -> findViewById(R.id.lip).performClick());
            }
        }
    }

    /**
     * Wires reset and the six tool buttons to onClick with the regular font, sends save to
     * startSave and sends the back arrow to onBackPressed.
     */
    private void setupButtons() {
        ((TextView) findViewById(R.id.title_tv)).setTypeface(regularTypeface);
        TextView mButton = findViewById(R.id.reset);
        mButton.setOnClickListener(this);
        mButton.setTypeface(regularTypeface);

        mButton=findViewById(R.id.blush);
        mButton.setOnClickListener(this);
        mButton.setTypeface(regularTypeface);

        mButton=findViewById(R.id.eye_lash);
        mButton.setOnClickListener(this);
        mButton.setTypeface(regularTypeface);

        mButton=findViewById(R.id.eye_shadow);
        mButton.setOnClickListener(this);
        mButton.setTypeface(regularTypeface);

        mButton=findViewById(R.id.eye_brow);
        mButton.setOnClickListener(this);
        mButton.setTypeface(regularTypeface);

        mButton=findViewById(R.id.iris);
        mButton.setOnClickListener(this);
        mButton.setTypeface(regularTypeface);

        mButton=findViewById(R.id.lip);
        mButton.setOnClickListener(this);
        mButton.setTypeface(regularTypeface);

        saveButton.setTypeface(regularTypeface);
        shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake_animation);
        shakeAnimation.setDuration(200);
        saveButton.setOnClickListener(this::startSave);
        backPressView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                App.AppOpenAdManager appOpenAdManager=((App)getApplication()).appOpenAdManager;
                // The app-open ad manager's hasShownAd flag is reset to false before back handling
                // runs.
                if(appOpenAdManager.hasShownAd){
                    appOpenAdManager.hasShownAd = false;
                }
                onBackPressed();
            }
        });
    }

    private void bindViews() {
        imageView = findViewById(R.id.image);
        advertisementTv = findViewById(R.id.tv_advertisement);
        viewModel=new ViewModelProvider(this).get(MakeupViewModel.class);
        saveButton = findViewById(R.id.save_btn);
        // Save stays disabled at half opacity until the view model first posts a bitmap to
        // showImage.
        saveButton.setEnabled(false);
        saveButton.setAlpha(.5f);
        backPressView=findViewById(R.id.back_press);
        imageView.setScrollEnabled(true);
    }

    private void showImage(Bitmap bitmap){
        imageView.setImageBitmap(bitmap);
        saveButton.setEnabled(true);
        saveButton.setAlpha(1f);
    }
    /**
     * Each tap creates a new SaveTask, which writes to a new time-stamped file.
     */
    private void startSave(View view) {
        final SaveTask task = new SaveTask(this);
        task.execute();
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        // Every tool case keeps one order: it records the tag for onBackPressed, adds the
        // fragment, posts the matching apply call 100 ms later on this looper, then asks for an
        // interstitial if none is loaded. Reset only puts the original bitmap back on screen and
        // changes neither makeup nor saved.
        switch (v.getId()) {
            case R.id.blush:
                fragmentTag=EyeShadowUtils.fragmentBlushOnsTag;
                showFragment(BlushMakeupFragment.Companion.create(),fragmentTag);
                new Handler(Looper.myLooper()).postDelayed(this::applyBlush,100);
                refreshMainIfNeeded();
                break;

            case R.id.eye_lash:
                fragmentTag=EyeShadowUtils.fragmentEyeLashesTag;
                showFragment(EyeLashFragment.Companion.newInstance(),fragmentTag);
                new Handler(Looper.myLooper()).postDelayed(this::applyEyeLash,100);
                refreshMainIfNeeded();
                break;

            case R.id.reset:
                imageView.setImageBitmap(makeup.getOriginalBitmap());
                break;

            case R.id.eye_brow:
                fragmentTag=EyeShadowUtils.fragmentEyeLensAltTag;
                showFragment(EyebrowFragment.Factory.create(),fragmentTag);
                new Handler(Looper.myLooper()).postDelayed(this::applyEyeBrow,100);
                refreshMainIfNeeded();
                break;

            case R.id.eye_shadow:
                fragmentTag=EyeShadowUtils.fragmentEyeShadesTag;
                showFragment(EyeShadowFragment.Companion.newInstance(),fragmentTag);
                new Handler(Looper.myLooper()).postDelayed(this::applyEyeShadow,100);
                refreshMainIfNeeded();
                break;

            case R.id.lip:
                fragmentTag=EyeShadowUtils.fragmentLipstickTag;
                showFragment(LipstickFragment.Factory.newInstance(),fragmentTag);
                new Handler(Looper.myLooper()).postDelayed(this::applyLip,100);
                refreshMainIfNeeded();
                break;

            case R.id.iris:
                fragmentTag=EyeShadowUtils.fragmentEyeLensTag;
                showFragment(IrisFragment.Factory.create(),fragmentTag);
                new Handler(Looper.myLooper()).postDelayed(this::applyIris,100);
                refreshMainIfNeeded();
                break;
        }
    }

    /**
     * All six apply methods are identical: each passes the current Makeup to the view model and
     * logs it.
     */
    private void applyEyeBrow() {
        viewModel.setMakeupTool(makeup);
        Log.i(TAG,"setMakeupTool");
    }

    private void applyBlush() {
        viewModel.setMakeupTool(makeup);
        Log.i(TAG,"setMakeupTool");
    }


    private void applyIris() {
        viewModel.setMakeupTool(makeup);
        Log.i(TAG,"setMakeupTool");
    }

    private void applyLip() {
        viewModel.setMakeupTool(makeup);
        Log.i(TAG,"setMakeupTool");
    }
    private void applyEyeShadow(){
        viewModel.setMakeupTool(makeup);
        Log.i(TAG,"setMakeupTool");
    }
    private void applyEyeLash(){
        viewModel.setMakeupTool(makeup);
        Log.i(TAG,"setMakeupTool");
    }

    /**
     * Entry point for other screens; the path becomes the "image_path" extra that
     * loadImageFromIntent reads.
     */
    public static void start(Context context, String path) {
        final Intent intent = new Intent(context, MakeupActivity.class);
        intent.putExtra("image_path", path);
        safeStartActivity(context, intent);
    }
    /**
     * Builds a MAX banner from the ad unit string resource, 90 pixels tall, and adds it to
     * ad_view_container. On load the placeholder text is hidden, auto-refresh starts 20 seconds
     * after display, and load failures are only logged.
     */
    public void loadBannerAd(){
        final MaxAdView adView = new MaxAdView(this.getResources().getString(R.string.alBannerWithfb),this);

        adView.setListener(new MaxAdViewAdListener() {
            @Override
            public void onAdLoaded(MaxAd ad) {
                Log.i("AdNetworkBL",ad.getNetworkName());
                advertisementTv.setVisibility(View.GONE);
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
                new Handler().postDelayed(adView::startAutoRefresh, 20000);
            }
            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {

                Log.i("AdNetworkBF",String.valueOf(error.getCode()));
            }
            @Override
            public void onAdClicked(MaxAd ad) {}
            @Override
            public void onAdHidden(MaxAd ad) {}
            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {}

            @Override
            public void onAdExpanded(MaxAd ad) {

            }
            @Override
            public void onAdCollapsed(MaxAd ad) {}
        });

        // Stretch to the width of the screen
        final FrameLayout.LayoutParams params
                = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 90);

        adView.setLayoutParams( params );
        LinearLayout vg= findViewById(R.id.ad_view_container);
        vg.addView( adView);
        adView.loadAd();
    }
    /**
     * Adds the fragment into R.id.frame without removing earlier ones and records the transaction
     * on the back stack.
     */
    public void showFragment(Fragment fragment,String tag ){
        FragmentTransaction  mTransaction= getSupportFragmentManager().beginTransaction();
        Log.i("added Fragment->",fragment.getClass().getSimpleName());
        mTransaction.setCustomAnimations(R.anim.enter_from_right,R.anim.exit_to_left,R.anim.enter_from_right, R.anim.exit_to_left);
        mTransaction.add(R.id.frame, fragment,tag);
        mTransaction.addToBackStack(null);
        // A transaction can be committed once, so the state is checked before the commit.
        if (getSupportFragmentManager().isStateSaved()) {
            mTransaction.commitAllowingStateLoss();
        } else {
            mTransaction.commit();
        }
    }
    /**
     * Any exception thrown while reaching MainActivity or loading the ad is printed and ignored.
     */
    private static void reloadInterstitialAd() {
        try {
            MainActivity.getInstance().loadInterstitialAd();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Called on every tool click and by SaveTask.start; a load is scheduled 70 ms later on the
     * main looper only while MainActivity holds no interstitial.
     */
    public void refreshMainIfNeeded(){
        if(MainActivity.getInstance().interstitialAd==null){
            new Handler(Looper.getMainLooper()).postDelayed(MakeupActivity::reloadInterstitialAd,70);
        }
    }
    /**
     * Yes closes the screen 100 ms after the dialog is dismissed; No and a touch outside only
     * dismiss it and keep the edits.
     */
    public void showSaveReminder() {

        new MaterialStyledDialog.Builder(this)
                .setCancelable(true)
                .setTitle(this.getResources().getString(R.string.txt_saved_reminder_title))
                .setCanceledOnTouchOutside(true)
                .setStyle(Style.HEADER_WITH_TITLE)
                .setHeaderColor(R.color.colorPrimary)
                .setDescription(this.getResources().getString(R.string.txt_saved_reminder_message))
                .setPositiveText(this.getResources().getString(R.string.txt_yes))
                .onPositive(this::onConfirmExit)
                .setNegativeText(this.getResources().getString(R.string.txt_no))
                .onNegative(MakeupActivity::onCancelExit)
                .show();
    }
    /**
     * Expects showProgress to have run; SaveTask calls it only after checking that the dialog
     * exists and is showing.
     */
    public void dismissProgress(){
        progressDialog.dismiss();
        Log.i(TAG+"PDialog","dismiss");
    }
    /**
     * Back can cancel the dialog, but a touch outside cannot.
     */
    public void showProgress(){
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("");
        progressDialog.setMessage(getString(R.string.text_loading));
        progressDialog.show();
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(true);
        Log.i(TAG+"PDialog","running");
    }
    private void onConfirmExit(MaterialDialog dialog, DialogAction position) {
        dialog.dismiss();
        new Handler(Looper.getMainLooper()).postDelayed(this::finish,100);
    }

    private static void onCancelExit(MaterialDialog dialog, DialogAction position) {
        dialog.dismiss();
    }
    /**
     * If the fragment stored under the last tag is present, it is removed, the back stack is
     * popped and the screen stays open. With no tool open, an unsaved session gets the reminder
     * and a saved one goes back normally. If the fragment step throws, finish is called and the
     * saved check still runs afterwards.
     */
    @Override
    public void onBackPressed() {
        try {
            final FragmentManager mManager= getSupportFragmentManager();
            final Fragment fragment=mManager.findFragmentByTag(fragmentTag);
            if(fragment!=null){
                Log.i("Removing->",fragmentTag);
                getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.enter_from_right,R.anim.exit_to_left,R.anim.enter_from_right, R.anim.exit_to_left)
                        .remove(fragment).commit();
                mManager.popBackStackImmediate();
                return;
            }
        }catch (Exception e){
            e.printStackTrace();
            finish();
        }
        if(!saved){
            showSaveReminder();
        }else{
            super.onBackPressed();
        }
    }

    /**
     * Logs a fixed message, then starts the activity from the given context; a null intent is
     * skipped.
     */
    public static void safeStartActivity(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }

}
