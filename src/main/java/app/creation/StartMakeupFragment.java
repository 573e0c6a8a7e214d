/*
 * Screen where the user picks a photo from the gallery or the camera, crops it, and moves on to
 * the makeup editor. Each button requests permissions through checkPermissions with a listener. On
 * grant, that listener launches either the picker, whose result arrives in pickImageLauncher, or
 * the camera, whose result arrives in onActivityResult with request code 1. Both paths hand a URI
 * to startCrop. The crop result returns to onActivityResult under UCrop.REQUEST_CROP and is kept
 * in croppedUri, which enables Done. Done either shows a loaded interstitial whose callback opens
 * the editor, or opens the editor directly, then schedules loading the next ad.
 */
package app.creation;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.res.ResourcesCompat;

import com.pellalix.makeover.facemaker.makeupcamera.R;
import com.pellalix.makeover.facemaker.makeupcamera.app.MainActivity;
import com.pellalix.makeover.facemaker.makeupcamera.app.MakeupActivity;
import com.yalantis.ucrop.UCrop;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.DialogAction;

import base.BaseFragment;

import java.io.File;
import java.io.IOException;

import app.makeup.util.ListenerHolder;
import app.makeup.util.UriPathResolver;
import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog;
import com.github.javiersantos.materialstyleddialogs.enums.Style;

public class StartMakeupFragment extends BaseFragment {
    /**
     * Log lines from this fragment appear under MainActivity's simple class name. logTag exposes
     * the same tag to InterstitialCallback.
     */
    private static final String TAG = MainActivity.class.getSimpleName();
    public TextView titleText;
    private ImageView previewImage;
    /**
     * Null until a crop succeeds; onDoneClicked and InterstitialCallback resolve it to a file path
     * for the editor.
     */
    public Uri croppedUri;
    /**
     * File URI of the latest camera temp file. It is set before the camera starts and read when
     * request code 1 returns.
     */
    public Uri tempImageUri;
    public Button doneButton;
    public int halfWidth, halfHeight;
    public Typeface semiboldTypeface, regularTypeface;


    /**
     * Registered in a field initializer, so registration happens while the fragment is
     * constructed, before it is created, as the Activity Result API requires.
     */
    ActivityResultLauncher<Intent> pickImageLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult o) {
                    handleResult(o);
                }

                public void handleResult(ActivityResult result) {
                    // A cancelled pick, meaning any code other than RESULT_OK, is ignored without
                    // a message.
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        Intent data = result.getData();
                        // The catch also covers a null result intent, where data.getData() throws,
                        // and shows the same toast as an empty selection.
                        try {
                            if (data.getData() != null) {
                                startCrop(data.getData());
                            } else {
                                Toast.makeText(getActivity(), requireActivity().getResources().getString(R.string.toast_cannot_retrieve_selected_image), Toast.LENGTH_LONG).show();
                            }

                        } catch (Exception e) {
                            Log.e("Gallrey Image loading", "Error while creating temp file", e);
                            Toast.makeText(getActivity(), requireActivity().getResources().getString(R.string.toast_cannot_retrieve_selected_image), Toast.LENGTH_LONG).show();
                        }
                    }
                }
            });

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Integer division: a display 1081 pixels wide gives halfWidth 540.
        halfWidth = metrics.widthPixels / 2;
        halfHeight = metrics.heightPixels / 2;

        View view = inflater.inflate(R.layout.fragment_import_pic, container, false);

        titleText = view.findViewById(R.id.title_tv);
        previewImage = view.findViewById(R.id.import_pic_iv);

        view.findViewById(R.id.back_press).setOnClickListener(v -> onBackClicked(v));
        semiboldTypeface =
                ResourcesCompat.getFont(requireActivity(), R.font.opensans_semibold);
        regularTypeface =
                ResourcesCompat.getFont(requireActivity(), R.font.opensans_regular);
        Button btnGallery = view.findViewById(R.id.btn_import_gallery);
        btnGallery.setOnClickListener(v -> onGalleryClicked(v));
        Button btnCamera = view.findViewById(R.id.btn_import_camera);
        btnCamera.setOnClickListener(v -> onCameraClicked(v));
        doneButton = view.findViewById(R.id.btn_import_done);
        // Done starts disabled and half transparent, because it needs croppedUri; handleCropResult
        // enables it once a crop output exists.
        doneButton.setEnabled(false);
        doneButton.setAlpha(0.5f);
        doneButton.setOnClickListener(v -> onDoneClicked(v));

        titleText.setTypeface(semiboldTypeface);
        btnGallery.setTypeface(regularTypeface);
        btnCamera.setTypeface(regularTypeface);
        doneButton.setTypeface(regularTypeface);

        // The holder may be absent. When it exists, it receives a listener that shows the no-face
        // dialog through onAdFinished.
        ListenerHolder holder = ListenerHolder.companion.getInstance();

        if (holder != null) {
            holder.setListener(() -> onAdFinished());
        }
        return view;
    }

    private void onBackClicked(View v) {
        requireActivity().onBackPressed();
    }

    private void onGalleryClicked(View v) {
        // The gallery path needs only the image-read permission; getImagePermission returns the
        // one that matches the OS version.
        checkPermissions(
                new String[]{getImagePermission()},
                new GalleryPermissionListener(this)
        );
    }

    private void onCameraClicked(View v) {
        // The camera path requests the image-read permission and CAMERA together, and hands both
        // outcomes to one listener.
        checkPermissions(
                new String[]{getImagePermission(), Manifest.permission.CAMERA},
                new CameraPermissionListener(this)
        );
    }

    private void onDoneClicked(View v) {

        // With an ad ready, the editor opens only after the ad ends, from InterstitialCallback;
        // with no ad, it opens at once.
        if (MainActivity.getInstance().interstitialAd != null) {
            MainActivity.getInstance().interstitialAd.show(getActivity());
            MainActivity.getInstance().interstitialAd.setFullScreenContentCallback(new InterstitialCallback(this));
        } else {
            String imagePath = UriPathResolver.getPathFromUri(
                    getActivity(),
                    croppedUri
            );
            Log.d(TAG, "image path=" + imagePath);
            MakeupActivity.start(getActivity(), imagePath);
        }

        // Runs on every Done tap, in both branches. After 300 ms, a new ad is requested if the
        // slot is empty. Click handlers run on the UI thread, so myLooper is the main looper here.
        new Handler(Looper.myLooper()).postDelayed(
                () -> loadInterstitialAd(),
                300
        );
    }

    /**
     * Static, so the delayed runnable does not hold on to the fragment. Any exception while
     * reaching MainActivity or starting the load is printed and swallowed, so the tap does not
     * crash.
     */
    private static void loadInterstitialAd() {
        try {
            if (MainActivity.getInstance().interstitialAd == null) {
                MainActivity.getInstance().loadInterstitialAd();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onAdFinished() {
        showNoFaceDialog();
    }

    private void onPermissionDialogOk(DialogInterface dialogInterface, int i) {
        openPermissionSettings(getActivity());
    }

    /**
     * Matches the positive-button callback of the no-face dialog and only closes the dialog.
     */
    private static void dismissDialog(MaterialDialog appDialog, DialogAction dialog) {
        appDialog.dismiss();
    }

    // Entry points for the permission listeners and the ad callback.
    static void showPermissionDialogFor(StartMakeupFragment fragment) {
        fragment.showPermissionDialog();
    }

    static File createTempFileFor(StartMakeupFragment fragment) throws IOException {
        return fragment.createTempImageFile();
    }

    static String logTag() {
        return TAG;
    }

    /**
     * Shown after a permanent denial. OK opens the app's permission settings through
     * openPermissionSettings, and Cancel only closes the dialog.
     */
    private void showPermissionDialog() {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
        mBuilder.setTitle(R.string.attention);
        mBuilder.setMessage(R.string.message_permissions);
        mBuilder.setPositiveButton(R.string.ok, (dialog, which) -> onPermissionDialogOk(dialog, which));
        mBuilder.setNegativeButton(R.string.cancel, null);
        mBuilder.show();
    }

    private File createTempImageFile() throws IOException {
        // createTempFile adds a unique part between the prefix and the suffix, so each camera
        // launch gets a new file. If getExternalFilesDir returns null, the file goes to the system
        // temp directory.
        File imageFile = File.createTempFile("temp_cam_image", ".png", getActivity().getExternalFilesDir(null));
        // Stored before the camera starts, so onActivityResult can crop this same file when
        // request code 1 returns.
        tempImageUri = Uri.fromFile(imageFile);
        return imageFile;
    }

    public void handleCropError(Intent data) {
        // UCrop carries its error inside the result intent; when no error is found there, a
        // generic message is shown instead.
        final Throwable cropError = UCrop.getError(data);
        if (cropError != null) {
            Log.e(TAG, "handleCropError: ", cropError);
            Toast.makeText(getActivity(), cropError.getMessage(), Toast.LENGTH_LONG).show();
        } else {
            Log.d(TAG, "handleCropError: Null");
            Toast.makeText(getActivity(), R.string.toast_unexpected_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * croppedUri is overwritten on every crop result, including with null when UCrop returns no
     * output, which turns Done off again. Done reads it later.
     */
    public void handleCropResult(Intent data) {
        croppedUri = UCrop.getOutput(data);
        if (croppedUri != null) {
            Bitmap bitmap = null;
            try {
                // A decoding failure leaves bitmap null, which clears the preview. Done is still
                // enabled, because croppedUri itself is set.
                bitmap = MediaStore.Images.Media.getBitmap(requireActivity().getContentResolver(), croppedUri);
            } catch (IOException e) {
                e.printStackTrace();
            }
            previewImage.setImageBitmap(bitmap);
            doneButton.setEnabled(true);
            doneButton.setAlpha(1f);
        } else {
            Log.d(TAG, "RequestCropCrop Uri Null");
            doneButton.setEnabled(false);
            doneButton.setAlpha(0.5f);
            Toast.makeText(getActivity(), R.string.toast_cannot_retrieve_cropped_image, Toast.LENGTH_SHORT).show();
        }
    }

    public void showNoFaceDialog() {
        new MaterialStyledDialog.Builder(requireActivity())
                .setCancelable(true)
                .setTitle(getResources().getString(R.string.txt_no_face_title))
                .setCanceledOnTouchOutside(true)
                .setStyle(Style.HEADER_WITH_TITLE)
                .setHeaderColor(R.color.colorPrimary)
                .setDescription(getResources().getString(R.string.txt_no_face_message))
                .setPositiveText(getResources().getString(R.string.txt_try_again))
                .onPositive((dialog, which) -> dismissDialog(dialog, which))
                .show();
    }

    public String getImagePermission() {
        // Android 13 (API 33) replaced broad storage reads with READ_MEDIA_IMAGES, so older
        // versions ask for READ_EXTERNAL_STORAGE instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return Manifest.permission.READ_MEDIA_IMAGES;
        }
        return Manifest.permission.READ_EXTERNAL_STORAGE;
    }

    public void startCrop(Uri data) {
        UCrop.Options options = new UCrop.Options();
        options.setToolbarColor(getResources().getColor(R.color.colorPrimary));
        options.setRootViewBackgroundColor(getResources().getColor(R.color.white));
        options.setToolbarWidgetColor(getResources().getColor(R.color.white));
        options.setActiveControlsWidgetColor(getResources().getColor(R.color.colorPrimary));
        options.setToolbarTitle(getResources().getString(R.string.txt_crop_title));

        // Every crop writes to the same cache file, so each crop replaces the previous output.
        // Starting with this fragment delivers the result to its onActivityResult under
        // UCrop.REQUEST_CROP.
        UCrop.of(
                data,
                Uri.fromFile(new File(requireActivity().getCacheDir(), "sample_crop.png"))
        ).withOptions(options)
                .start(requireActivity(), this, UCrop.REQUEST_CROP);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "OnActivity" + data);
        // Crop errors are checked before the OK test, because UCrop reports them with its own
        // result code, which is not RESULT_OK.
        if (resultCode == UCrop.RESULT_ERROR) {
            handleCropError(data);
            return;
        }

        // A cancelled camera or crop changes nothing, and croppedUri keeps its previous value.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case 1:
                // Null when no temp file was created in this fragment instance, so there is
                // nothing to crop.
                if (tempImageUri != null) {
                    startCrop(tempImageUri);
                } else {
                    Toast.makeText(getActivity(), R.string.toast_cannot_retrieve_selected_image, Toast.LENGTH_SHORT).show();
                }
                break;
            // Both a found output and a missing one go to handleCropResult, which updates the
            // preview and the Done button.
            case UCrop.REQUEST_CROP: {
                Log.d(TAG, "RequestCrop" + data);
                handleCropResult(data);

            }
        }
    }
}
