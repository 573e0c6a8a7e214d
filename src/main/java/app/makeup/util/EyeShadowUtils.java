/*
 * Gathers static helpers for the makeup screens. Lookups turn a style index or a tab position into
 * drawable ids or a resource TypedArray, and any index outside 0–9 falls back to the entry for 0.
 * The class also holds shared fragment tags and key strings, a fragment swap with slide
 * animations, and three confirmation dialogs. Each dialog button routes to a private handler. Only
 * the save dialog's positive button does more than dismiss: it posts a delayed start of
 * MakeupCreationActivity on the main thread.
 */
package app.makeup.util;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pellalix.makeover.facemaker.makeupcamera.R;
import com.pellalix.makeover.facemaker.makeupcamera.app.MakeupCreationActivity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog;
import com.github.javiersantos.materialstyleddialogs.enums.Style;

import java.io.File;

public abstract class EyeShadowUtils {
    /**
     * Maps an eye shadow style index to its three layer drawable ids. Style n uses eye_shadow_0n1
     * to 0n3, so index 4 gives 041, 042 and 043.
     */
    public static final int[] getEyeShadowDrawables(Context context, int shadow) {
        switch (shadow){
            case 0:
                return new int[]{R.drawable.eye_shadow_001,R.drawable.eye_shadow_002,R.drawable.eye_shadow_003};
            case 1:
                return new int[]{R.drawable.eye_shadow_011,R.drawable.eye_shadow_012,R.drawable.eye_shadow_013};
            case 2:
                return new int[]{R.drawable.eye_shadow_021,R.drawable.eye_shadow_022,R.drawable.eye_shadow_023};
            case 3:
                return new int[]{R.drawable.eye_shadow_031,R.drawable.eye_shadow_032,R.drawable.eye_shadow_033};
            case 4:
                return new int[]{R.drawable.eye_shadow_041,R.drawable.eye_shadow_042,R.drawable.eye_shadow_043};
            case 5:
                return new int[]{R.drawable.eye_shadow_051,R.drawable.eye_shadow_052,R.drawable.eye_shadow_053};
            case 6:
                return new int[]{R.drawable.eye_shadow_061,R.drawable.eye_shadow_062,R.drawable.eye_shadow_063};
            case 7:
                return new int[]{R.drawable.eye_shadow_071,R.drawable.eye_shadow_072,R.drawable.eye_shadow_073};
            case 8:
                return new int[]{R.drawable.eye_shadow_081,R.drawable.eye_shadow_082,R.drawable.eye_shadow_083};
            case 9:
                return new int[]{R.drawable.eye_shadow_091,R.drawable.eye_shadow_092,R.drawable.eye_shadow_093};
            // Any index outside 0–9, including a negative one, gets the layers for style 0 instead
            // of failing.
            default:
                return new int[]{R.drawable.eye_shadow_001,R.drawable.eye_shadow_002,R.drawable.eye_shadow_003};
        }
    }

    /**
     * Returns a one-element array with the lash drawable for indices 0–9; for example, 7 yields
     * eye_lash_07. Any other value falls back to eye_lash_00.
     */
    public static final int[] getEyeLashDrawables(Context context, int eyeLash) {
        switch (eyeLash){
            case 0:
                return new int[]{R.drawable.eye_lash_00 };
            case 1:
                return new int[]{R.drawable.eye_lash_01 };
            case 2:
                return new int[]{R.drawable.eye_lash_02 };
            case 3:
                return new int[]{R.drawable.eye_lash_03 };
            case 4:
                return new int[]{R.drawable.eye_lash_04 };
            case 5:
                return new int[]{R.drawable.eye_lash_05 };
            case 6:
                return new int[]{R.drawable.eye_lash_06 };
            case 7:
                return new int[]{R.drawable.eye_lash_07 };
            case 8:
                return new int[]{R.drawable.eye_lash_08 };
            case 9:
                return new int[]{R.drawable.eye_lash_09 };
            default:
                return new int[]{R.drawable.eye_lash_00 };
        }
    }

    /**
     * Follows the same pattern for eyebrow masks: index 3 gives eye_brow_mask_03, and anything
     * outside 0–9 gives mask 00.
     */
    public static final int[] getEyeBrowMasks(Context context, int eyeBrow) {
        switch (eyeBrow){
            case 0:
                return new int[]{R.drawable.eye_brow_mask_00 };
            case 1:
                return new int[]{R.drawable.eye_brow_mask_01 };
            case 2:
                return new int[]{R.drawable.eye_brow_mask_02 };
            case 3:
                return new int[]{R.drawable.eye_brow_mask_03 };
            case 4:
                return new int[]{R.drawable.eye_brow_mask_04 };
            case 5:
                return new int[]{R.drawable.eye_brow_mask_05 };
            case 6:
                return new int[]{R.drawable.eye_brow_mask_06 };
            case 7:
                return new int[]{R.drawable.eye_brow_mask_07 };
            case 8:
                return new int[]{R.drawable.eye_brow_mask_08 };
            case 9:
                return new int[]{R.drawable.eye_brow_mask_09 };
            default:
                return new int[]{R.drawable.eye_brow_mask_00 };
        }
    }

    /**
     * Each tag is a public, non-final static, so any code can reassign it at run time.
     */
    public static String fragmentEyeLashesTag = "FragmentEyeLashes";

    public static String fragmentEyeShadesTag = "FragmentEyeShades";

    public static String fragmentLipstickTag = "FragmentLipstick";

    public static String fragmentBlushOnsTag = "FragmentBlushOns";

    public static String fragmentEyeLensTag = "FragmentEyeLens";

    /**
     * Holds the same text as fragmentEyeLensTag, so a lookup by either tag finds the same
     * fragment.
     */
    public static String fragmentEyeLensAltTag = "FragmentEyeLens";

    /**
     * Code that writes a value and code that reads it must use the same key constant, so changing
     * the text orphans anything stored under the old key.
     */
    public static String appIntroKey = "key_app_intro";

    public static String imagePathKey = "image_path";

    public static String imagePositionKey = "image_position";

    /**
     * Swaps the fragment shown in R.id.frame. It slides the new fragment in and the old one out,
     * and records the swap so Back can undo it.
     */
    public static final void replaceFragment(AppCompatActivity activity, Fragment fragment) {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // setCustomAnimations applies only to operations added after it, so it has to stay ahead
        // of the replace(...) call.
        fragmentTransaction.setCustomAnimations( R.anim.enter_from_left, R.anim.exit_to_right, R.anim.enter_from_right, R.anim.exit_to_left);
        // Every screen goes into R.id.frame under the same tag, so
        // findFragmentByTag("fragment_screen") returns whichever fragment was placed last.
        fragmentTransaction.replace( R.id.frame, fragment, "fragment_screen" );
        // Recording the transaction on the back stack lets Back reverse the replace, playing the
        // third and fourth animations given above.
        fragmentTransaction.addToBackStack(null);
        // commit() schedules the transaction instead of running it at once. It throws
        // IllegalStateException if the activity has already saved its state.
        fragmentTransaction.commit();
    }

    /**
     * Starts MakeupCreationActivity with a bare intent that carries no extras.
     */
    private static void launchMakeupCreation(Context context) {
        Intent intent = new Intent(context, MakeupCreationActivity.class);
        context.startActivity(intent);
    }

    private static void onSaveConfirmed(Context context, MaterialDialog dialog, DialogAction dialogButton) {
        // Dismissing first lets the dialog close before the next screen is started.
        dialog.dismiss();
        // The handler is bound to the main looper, so the delayed launch runs on the UI thread
        // wherever this callback fires.
        Handler handler = new Handler(Looper.getMainLooper());
        // Waits 500 ms before launching. The lambda keeps a reference to context until the post
        // runs.
        handler.postDelayed(() -> launchMakeupCreation(context), 500);
    }

    /**
     * This handler and every handler below it only dismiss the dialog; none of them retries or
     * deletes anything.
     */
    private static void onSaveCancelled(MaterialDialog dialog, DialogAction dialogButton) {
        dialog.dismiss();
    }

    private static void onWarningRetry(MaterialDialog dialog, DialogAction dialogButton) {
        dialog.dismiss();
    }

    private static void onWarningCancelled(MaterialDialog dialog, DialogAction dialogButton) {
        dialog.dismiss();
    }

    private static void onDeleteRetry(MaterialDialog dialog, DialogAction dialogButton) {
        dialog.dismiss();
    }

    private static void onDeleteCancelled(MaterialDialog dialog, DialogAction dialogButton) {
        dialog.dismiss();
    }

    /**
     * Returns the result of File.delete, which is false when the path does not exist, is a
     * non-empty directory, or cannot be removed.
     */
    public static final boolean deleteFile(Context context, File file) {
        context.getContentResolver();
        return file.delete();
    }

    /**
     * Picks the resource array for a tab: 0 is brows, 1 lashes, 2 shades, 3 iris and 4 blush. Tabs
     * 5–8 and any other value fall back to the lashes array. The TypedArray is returned without
     * being recycled, so the caller owns it and should call recycle() when done.
     */
    public static final TypedArray getTypedArrayForCategory(Context context, int tabPosition) {
        switch (tabPosition){
            case 0:
                return context.getResources().obtainTypedArray(R.array.array_eye_brows);
            case 1:
                return context.getResources().obtainTypedArray(R.array.array_eye_lashes);
            case 2:
                return context.getResources().obtainTypedArray(R.array.array_eye_shades);
            case 3:
                return context.getResources().obtainTypedArray(R.array.array_eye_iris);
            case 4:
                return context.getResources().obtainTypedArray(R.array.array_blush);
            case 5:
                return context.getResources().obtainTypedArray(R.array.array_eye_lashes);
            case 6:
                return context.getResources().obtainTypedArray(R.array.array_eye_lashes);
            case 7:
                return context.getResources().obtainTypedArray(R.array.array_eye_lashes);
            case 8:
                return context.getResources().obtainTypedArray(R.array.array_eye_lashes);
            default:
                return context.getResources().obtainTypedArray(R.array.array_eye_lashes);
        }
    }

    /**
     * Shows a cancelable save prompt. Yes goes through onSaveConfirmed and opens the creation
     * screen after a short delay, while No only dismisses. The context must be able to host a
     * dialog, which normally means an Activity.
     */
    public static final void showSaveDialog(Context context) {
        new MaterialStyledDialog.Builder(context)
                .setCancelable(true)
                .setTitle(context.getResources().getString(R.string.txt_save_title))
                .withDialogAnimation(true)
                .setStyle(Style.HEADER_WITH_TITLE)
                .setHeaderColor(R.color.colorPrimaryDark)
                .setDescription(context.getResources().getString(R.string.txt_save_message))
                .setPositiveText(context.getResources().getString(R.string.txt_yes_go))
                .onPositive((dialog, button) -> {
                    onSaveConfirmed(context, dialog, button);
                })
                .setNegativeText(context.getResources().getString(R.string.txt_no_stay))
                .onNegative((dialog, button) -> {
                    onSaveCancelled(dialog, button);
                })
                .show();
    }

    /**
     * Shows a cancelable warning with the txt_warning_message text; both of its buttons only
     * dismiss it.
     */
    public static final void showWarningDialog(Context context) {
        new MaterialStyledDialog.Builder(context)
                .setCancelable(true)
                .setTitle(context.getResources().getString(R.string.txt_warning_title))
                .withDialogAnimation(true)
                .setStyle(Style.HEADER_WITH_TITLE)
                .setHeaderColor(R.color.colorPrimaryDark)
                .setDescription(context.getResources().getString(R.string.txt_warning_message))
                .setPositiveText(context.getResources().getString(R.string.txt_try_again))
                .onPositive((dialog, button) -> {
                    onWarningRetry(dialog, button);
                })
                .setNegativeText(context.getResources().getString(R.string.txt_no))
                .onNegative((dialog, button) -> {
                    onWarningCancelled(dialog, button);
                })
                .show();
    }

    /**
     * Uses the same layout as the warning dialog with the txt_warning_message_delete text; both of
     * its buttons only dismiss it.
     */
    public static final void showDeleteWarningDialog(Context context) {
        new MaterialStyledDialog.Builder(context)
                .setCancelable(true)
                .setTitle(context.getResources().getString(R.string.txt_warning_title))
                .withDialogAnimation(true)
                .setStyle(Style.HEADER_WITH_TITLE)
                .setHeaderColor(R.color.colorPrimaryDark)
                .setDescription(context.getResources().getString(R.string.txt_warning_message_delete))
                .setPositiveText(context.getResources().getString(R.string.txt_try_again))
                .onPositive((dialog, button) -> {
                    onDeleteRetry(dialog, button);
                })
                .setNegativeText(context.getResources().getString(R.string.txt_no))
                .onNegative((dialog, button) -> {
                    onDeleteCancelled(dialog, button);
                })
                .show();
    }
}
