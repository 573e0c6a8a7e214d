/*
 * Photo editing screen that loads the image named by the launching intent's data Uri into a
 * zoomable view, lets the user replace it from the gallery or camera, and saves the current bitmap
 * as a timestamped JPEG in the app's save folder. A new image travels picker or camera, then crop
 * screen, then onActivityResult, then loadImage, whose background task loads it at half the screen
 * size and swaps currentBitmap on the main thread. Saving runs startSave, SaveImageTask and
 * finishWithResult, which registers the file with the gallery and sets the result extras. A makeup
 * fragment in a view pager receives the Apply button while editMode is 0, and Facebook and AdMob
 * interstitials are shown after a back press or a finished save.
 */
package com.pellalix.makeover.facemaker.makeupcamera.beautyActivities;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.image.tools.storage.helper.BitmapHelper;
import app.image.tools.storage.helper.GalleryHelper;
import app.makeup.beauty.editor.core.config.AppConfig;
import app.makeup.beauty.editor.core.fragment.MakeupFragment;

import com.facebook.ads.InterstitialAd;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.pellalix.makeover.facemaker.makeupcamera.R;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.xinlan.imageeditlibrary.editimage.view.CustomViewPager;
import com.xinlan.imageeditlibrary.editimage.view.StickerView;
import com.xinlan.imageeditlibrary.editimage.view.TextStickerView;
import com.xinlan.imageeditlibrary.editimage.view.imagezoom.ImageViewTouch;
import com.xinlan.imageeditlibrary.editimage.view.imagezoom.ImageViewTouchBase;

import java.io.File;

import base.BaseActivity;
import lib.permission.runtime.helper.PermissionCallback;

public class BeautyEditorActivity extends BaseActivity {

    public InterstitialAd facebookInterstitial;
    public Button saveButton;
    public String inputPath;
    public String outputPath;
    public Button applyButton;
    public MakeupFragment makeupFragment;
    public Button makeupButton;
    public Button galleryButton;
    public Button cameraButton;
    public Bitmap currentBitmap;
    /**
     * Raised by incrementEditCount, which setImage calls; finishWithResult reports image_is_edit
     * as editCount > 0.
     */
    protected int editCount = 0;
    /**
     * Set to 0 by the makeup button; ApplyClickListener forwards to makeupFragment only while it
     * is 0.
     */
    public int editMode = 0;
    public ImageViewTouch mainImageView;
    public CustomViewPager galleryPager;
    public StickerView stickerPanel;
    /**
     * Set in initViews and used as the context for the settings dialog and the save task's dialog
     * and toast, so those must run after initViews.
     */
    private BeautyEditorActivity self;
    /**
     * Half the screen's pixel size, computed in initViews and passed to BitmapHelper.loadBitmap as
     * the target size; a 1080×1920 display gives 540×960.
     */
    private int halfWidth;
    private int halfHeight;
    /**
     * At most one load and one save task are tracked; starting a new one cancels the previous one.
     */
    private LoadImageTask loadTask;
    private SaveImageTask saveTask;
    private int applyCount = 0;

    // show ads
    com.google.android.gms.ads.InterstitialAd admobInterstitial;
    /**
     * Set by createCameraUri when the camera is launched and read back for the 1337 result,
     * because the capture writes to this file instead of returning data.
     */
    private Uri cameraImageUri;
    private EditorPagerAdapter pagerAdapter;

    Uri inputUri;

    /**
     * Start camera
     */
    private void launchCamera() {
        // The camera writes to the fixed temp_image.png at the storage root, so each capture
        // overwrites the last; request code 1337 routes the result to the camera case.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, createCameraUri());
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, 1337);
    }

    /**
     * Start photo picker
     */
    private void pickFromGallery() {
        // Request code 1 routes the picked image to the gallery case of onActivityResult.
        startActivityForResult(
                new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
                1);
    }

    /**
     * Show permission dialog to settings
     */
    private void showPermissionDialog() {
        // Reached from each permissionForeverDenied callback; OK hands off to openSettings with
        // self as context, and Cancel only dismisses.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
        builder.setTitle(R.string.attention);
        builder.setMessage(R.string.message_permissions);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openSettings(self);
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
    }

    private void initViews() {

        self = this;
        DisplayMetrics dm = getResources().getDisplayMetrics();
        halfWidth = dm.widthPixels / 2;
        halfHeight = dm.heightPixels / 2;

        //apply
        applyButton = (Button) findViewById(R.id.apply);
        applyButton.setOnClickListener(new ApplyClickListener());
        applyButton.setEnabled(false);
        applyButton.setAlpha(0.5f);

        mainImageView = (ImageViewTouch) findViewById(R.id.main_image);
        stickerPanel = (StickerView) findViewById(R.id.sticker_panel);
        TextStickerView txtPanel =(TextStickerView) findViewById(R.id.text_sticker_panel);

        galleryPager =  (CustomViewPager)findViewById(R.id.beauty_gallery);
        pagerAdapter=new EditorPagerAdapter(getSupportFragmentManager());
        // makeupFragment must exist before setAdapter, because page 0 of the pager returns this
        // same instance, which ApplyClickListener later calls.
        makeupFragment=MakeupFragment.newInstance();

        galleryPager.setAdapter(pagerAdapter);
    }

    public void initAds() {

        // Only loads the AdMob interstitial; it is shown later from SaveImageTask if loading has
        // finished by then.
        admobInterstitial= new  com.google.android.gms.ads.InterstitialAd(this);
        admobInterstitial.setAdUnitId(AppConfig.ADMOB_INTERSTITIAL_ID);

        admobInterstitial.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
        });

        loadAdRequest();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled results are dropped here. The crop screen's error result code 204 picks the
        // crop error case.
        if (resultCode != RESULT_OK && resultCode != CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
            return;
        }

        // Switching on the result code only for the crop error lets one switch cover both:
        // requestCode 1 with RESULT_OK takes the gallery case, while any request returning the
        // error code takes the last case.
        switch (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE ? resultCode : requestCode) {
            // picked from gallery
            case 1:
                try {
                    // A null data intent throws here and is caught and logged; a null Uri only
                    // shows a toast.
                    Uri selectedImage = data.getData();
                    if (selectedImage == null) {
                        Toast.makeText(this, "Error in loading image from Gallery. Please try again!", Toast.LENGTH_LONG).show();
                    } else {
                        /**
                         * start cropping view
                         */
                        CropImage.ActivityBuilder croppingIntent = CropImage.activity(selectedImage);
                        croppingIntent.setGuidelines(CropImageView.Guidelines.ON);
                        croppingIntent.start(this);
                    }
                } catch (Exception e) {
                    Log.e("Gallrey Image loading", "Error while creating temp file", e);
                }
                break;
            // captured with camera
            case 1337:
                try {
                    // The camera gives back no Uri in data, so the Uri stored by createCameraUri
                    // is used.
                    Uri selectedImage = getCameraUri();
                    if (selectedImage == null) {
                        Toast.makeText(this, "Error in loading image from ic_start_editor. Please try again!", Toast.LENGTH_LONG).show();
                    } else {
                        /**
                         * start cropping view
                         */
                        CropImage.ActivityBuilder croppingIntent = CropImage.activity(selectedImage);
                        croppingIntent.setGuidelines(CropImageView.Guidelines.ON);
                        croppingIntent.start(this);
                    }
                } catch (Exception e) {
                    Log.e("Camera loading error", "Error while creating temp file", e);
                }
                break;
            /**
             * Crop image result
             */
            case CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE:
                // The cropped file's path goes to loadImage, which replaces the shown bitmap once
                // the background load finishes.
                CropImageView.CropResult result = CropImage.getActivityResult(data);
                try {
                    Uri selectedImage = result.getUri();
                    if (selectedImage == null) {
                        Toast.makeText(this, "Error while cropping image. Please try again!", Toast.LENGTH_LONG).show();
                    } else {
                        loadImage(selectedImage.getPath());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // crop error
            case CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE:
                Toast.makeText(this, "Error in loading image please try again!", Toast.LENGTH_LONG).show();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Default handling runs first, then the Facebook ad is shown only if it has finished
        // loading; facebookInterstitial is created in onCreate by initInterstitial.
        if (facebookInterstitial.isAdLoaded()) {
            facebookInterstitial.show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWindow();
        setContentView(R.layout.activity_beauty_editor);
        initInterstitial();
        initAds();

        // The launching intent must carry a data Uri; its path is loaded as the first image and
        // returned later as file_path.
        inputUri=getIntent().getData();

        inputPath = inputUri.getPath();

        // Creates the save folder and any parents up front; mkdirs returns false when the folder
        // already exists, and that is ignored.
        new File(Environment.getExternalStorageDirectory()
                + "/" + AppConfig.SAVE_FOLDER + "/").mkdirs();

        // Named by the current time in milliseconds; startSave recomputes it so each save gets its
        // own file.
        outputPath = Environment.getExternalStorageDirectory()
                + "/" + AppConfig.SAVE_FOLDER + "/" + Long.toString(System.currentTimeMillis()) + ".jpg";

        System.out.println("SaveFile " + outputPath);

        // initViews must come before loadImage, because the load task reads halfWidth and
        // halfHeight and writes to mainImageView, all set there.
        initViews();

        loadImage(inputPath);

        makeupButton = (Button) findViewById(R.id.beauty_btn_makeup);
        makeupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows the makeup pager and selects mode 0 so that Apply takes effect.
                galleryPager.setVisibility(View.VISIBLE);
                editMode=0;
            }
        });

        galleryButton = (Button) findViewById(R.id.beauty_btn_gallery);
        galleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap starts both the permission request and a fresh AdMob ad request; the ad
                // request does not wait for the permission outcome.
                askPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionCallback() {
                    @Override
                    public void permissionGranted() {
                        pickFromGallery();
                    }

                    @Override
                    public void permissionDenied() {
                        Toast.makeText(BeautyEditorActivity.this, "By denying these permissions application will not work properly", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void permissionForeverDenied() {
                        showPermissionDialog();
                    }
                });
                //load admob ads
                loadAdRequest();
            }
        });

        cameraButton = (Button) findViewById(R.id.beauty_btn_camera);
        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Storage and camera permission are asked for in one request, and launchCamera
                // runs only from the granted callback.
                askPermissions(new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA}, new PermissionCallback() {
                    @Override
                    public void permissionGranted() {
                        launchCamera();
                    }

                    @Override
                    public void permissionDenied() {
                        Toast.makeText(BeautyEditorActivity.this, "By denying these permissions application will not work properly", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void permissionForeverDenied() {
                        showPermissionDialog();
                    }
                });
            }
        });

        saveButton = (Button) findViewById(R.id.beauty_btn_save);
        saveButton.setOnClickListener(new SaveClickListener());
        // Save starts enabled and fully opaque, unlike Apply, which initViews leaves disabled at
        // half alpha.
        saveButton.setEnabled(true);
        saveButton.setAlpha(1.0f);

    }


    @Override
    protected void onDestroy() {
        // cancel(true) makes AsyncTask call onCancelled instead of onPostExecute, so a pending
        // save neither sets a result nor shows an ad after destruction.
        super.onDestroy();
        if (loadTask != null) {
            loadTask.cancel(true);
            this.finish();
        }
        if (saveTask != null) {
            saveTask.cancel(true);
            this.finish();
        }
        this.finish();
    }

    /**
     * Cancels any save still running, picks a new timestamped path, then saves currentBitmap on a
     * background thread; the path is written before execute so doInBackground sees the new value.
     */
    protected void startSave() {
        if (saveTask != null) {
            saveTask.cancel(true);
        }
        outputPath = Environment.getExternalStorageDirectory()
                + "/" + AppConfig.SAVE_FOLDER + "/"  + Long.toString(System.currentTimeMillis()) + ".jpg";

        System.out.println("SaveFile " + outputPath);
        saveTask = new SaveImageTask();
        saveTask.execute(currentBitmap);
    }

    public void onSaveSuccess() {

    }

    public Uri getCameraUri() {
        return cameraImageUri;
    }

    public void incrementEditCount() {
        editCount++;
    }

    public void initInterstitial() {
        // Created with the Facebook placement id and loaded right away so that onBackPressed can
        // show it later.
        facebookInterstitial = new InterstitialAd(this, AppConfig.FACEBOOK_INTERSTITIAL_ID);
        loadInterstitial();
    }

    public void loadInterstitial() {
        facebookInterstitial.loadAd();
    }

    /**
     * Registers outputPath with the gallery and sets RESULT_OK with the extras, without finishing
     * the activity: file_path is the original input, extra_output the saved JPEG, and
     * image_is_edit is true when editCount > 0.
     */
    protected void finishWithResult() {
        Intent intent = new Intent();

        intent.putExtra("file_path", inputPath);
        intent.putExtra("extra_output", outputPath);
        intent.putExtra("image_is_edit", editCount > 0);

        GalleryHelper.addToGallery(BeautyEditorActivity.this, outputPath);

        Toast.makeText(BeautyEditorActivity.this, "Image Saved in " + AppConfig.SAVE_FOLDER + " folder", Toast.LENGTH_LONG).show();
        BeautyEditorActivity.this.setResult(RESULT_OK, intent);
    }

    public void loadAdRequest() {
        AdRequest adRequest = new AdRequest.Builder().build();
        admobInterstitial.loadAd(adRequest);
    }

    public Uri createCameraUri() {
        // Always the same file name, so each capture replaces the previous one.
        cameraImageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "temp_image.png"));
        return cameraImageUri;
    }

    /**
     * Only the newest load reaches the view, since the previous task is cancelled and cancelled
     * AsyncTasks skip onPostExecute.
     */
    public void loadImage(String inputPath) {
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        loadTask = new LoadImageTask();
        loadTask.execute(inputPath);
    }

    /**
     * A null bitmap is ignored. The old bitmap is recycled unless it already was, so callers must
     * not keep using it, and each accepted bitmap raises editCount, which is what marks the saved
     * image as edited.
     */
    public void setImage(final Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        if (currentBitmap != null && !currentBitmap.isRecycled()) {
            currentBitmap.recycle();
        }
        currentBitmap = bitmap;
        this.mainImageView.setImageBitmap(currentBitmap);

        this.mainImageView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
        incrementEditCount();
    }

    private final class SaveClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            askPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},new PermissionCallback() {
                @Override
                public void permissionGranted() {
                    startSave();
                }

                @Override
                public void permissionDenied() {
                    Toast.makeText(BeautyEditorActivity.this, "By denying these permissions application will not work properly", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void permissionForeverDenied() {
                    showPermissionDialog();
                }
            });
        }
    }

    private final class ApplyClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (editMode == 0) {
                applyCount++;

                makeupFragment.applyChanges();
            }
        }
    }

    /**
     * Load image task
     */
    private final class LoadImageTask extends AsyncTask<String, Void, Bitmap> {
        @Override
        protected Bitmap doInBackground(String... params) {
            // params[0] is the path given to loadImage, loaded with the half-screen size as
            // target.
            return BitmapHelper.loadBitmap(params[0], halfWidth, halfHeight);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            // Unlike setImage, this swap does not raise editCount, so loading a new photo on its
            // own is not counted as an edit; the old bitmap is recycled before the new one is
            // shown.
            if (currentBitmap != null) {
                currentBitmap.recycle();
                currentBitmap = null;
                System.gc();
            }
            currentBitmap = result;
            mainImageView.setImageBitmap(result);
            mainImageView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
        }
    }

    /**
     * Save image task
     */
    private final class SaveImageTask extends AsyncTask<Bitmap, Void, Boolean> {
        private Dialog progressDialog;

        @Override
        protected Boolean doInBackground(Bitmap... params) {
            // An empty path fails the save without touching storage.
            if (TextUtils.isEmpty(outputPath)) {
                return false;
            }
            return BitmapHelper.saveBitmap(params[0], outputPath);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            // Success updates the gallery and sets the result, and failure only shows a toast.
            // Either way a loaded AdMob interstitial is then shown, and its listener replaced with
            // one whose onAdClosed does nothing.
            if (result) {
                onSaveSuccess();
                finishWithResult();
            } else {
                Toast.makeText(self, R.string.save_error, Toast.LENGTH_SHORT).show();
            }
            if (admobInterstitial.isLoaded()) {
                admobInterstitial.show();
                admobInterstitial.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                    }
                });
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is created on the main thread before the background save starts, and is
            // dismissed on success, failure or cancellation.
            progressDialog = BaseActivity.createLoadingDialog(self, R.string.saving_image, false);
            progressDialog.show();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            progressDialog.dismiss();
        }

        /**
         * The default onCancelled(Boolean) calls onCancelled(), so after a cancelled save both
         * overrides run and each dismisses the dialog.
         */
        @Override
        protected void onCancelled(Boolean result) {
            super.onCancelled(result);
            progressDialog.dismiss();
        }
    }
    /**
     * fragments init view and functionality
     */
    private final class EditorPagerAdapter extends FragmentPagerAdapter {

        public EditorPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            switch (position) {
                case 0:
                    fragment=makeupFragment;
                    break;
                default:
                    fragment=MakeupFragment.newInstance();
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Eight pages: page 0 is the shared makeupFragment that Apply drives, and pages 1 to 7
            // each get a new MakeupFragment from getItem.
            return 8;
        }

    }

}
