/*
 * Robolectric tests of face detection, Feature.detectFeatures, and of the MakeupActivity editor,
 * all run on a synthetic face. face() draws the face, and faceFile() writes it as a PNG that the
 * editor opens through the "image_path" extra. A MainActivity is built before each editor because
 * the editor reaches the home screen's interstitial through MainActivity.getInstance(). idle()
 * moves the main looper's clock, while Thread.sleep gives real background threads time to finish.
 * The tests compare pixels, back-stack depth, dialogs, toasts and LiveData observers before and
 * after taps.
 */
package com.pellalix.makeover.facemaker.makeupcamera.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.pellalix.makeover.facemaker.makeupcamera.R;
import com.pellalix.makeover.facemaker.makeupcamera.makeup.Feature;
import com.pellalix.makeover.facemaker.makeupcamera.makeup.MakeupViewModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;

import util.BitmapUtils;

@RunWith(RobolectricTestRunner.class)
public class MakeupEditorTest {

    /** A plain drawn face on a dark ground: skin oval, brows, eyes, nose and mouth at (200, 281). */
    static Bitmap face() {
        // The face is 400 by 400; the tests below sample pixels by these coordinates.
        Bitmap bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(60, 60, 70));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.rgb(225, 185, 160));
        // The skin oval spans x 100–300 and y 60–330. Detection must place the face's left edge
        // under 150 and its right edge over 250, and tool changes must stay within x 70–340.
        canvas.drawOval(100, 60, 300, 330, paint);
        paint.setColor(Color.rgb(70, 50, 40));
        // The brows sit at rows 150–164.
        canvas.drawOval(135, 150, 185, 164, paint);
        canvas.drawOval(215, 150, 265, 164, paint);
        paint.setColor(Color.WHITE);
        // The eyes sit at rows 175–195, centred on y 185 with the left eye at x 160. The lipstick
        // test checks that (160, 185) is unchanged.
        canvas.drawOval(140, 175, 180, 195, paint);
        canvas.drawOval(220, 175, 260, 195, paint);
        paint.setColor(Color.rgb(40, 30, 30));
        canvas.drawOval(150, 175, 170, 195, paint);
        canvas.drawOval(230, 175, 250, 195, paint);
        paint.setColor(Color.rgb(190, 150, 130));
        canvas.drawOval(185, 215, 215, 255, paint);
        paint.setColor(Color.rgb(150, 50, 60));
        // The mouth oval spans x 165–235 and y 270–292, so its centre is (200, 281).
        canvas.drawOval(165, 270, 235, 292, paint);
        return bitmap;
    }

    public static String faceFile(Context context) throws Exception {
        // Each call overwrites face.png in the cache folder and returns its absolute path.
        File file = new File(context.getCacheDir(), "face.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            face().compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    static void idle(long millis) {
        // idleFor advances the looper clock by millis and runs every task due by then.
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
    }

    @Test
    public void detectsTheFacePointsAndNoneOnABlankPicture() {
        Context context = RuntimeEnvironment.getApplication();
        PointF[] points = Feature.detectFeatures(context, face(), null);
        // One point is returned per Feature index: seven in all.
        assertEquals(7, points.length);
        assertTrue(points[Feature.FACE_TOP_LEFT].x < 150 && points[Feature.FACE_BOTTOM_RIGHT].x > 250);
        // The mouth must fall within 20 px of x 200 and 25 px of y 281.
        assertEquals(200, points[Feature.MOUTH].x, 20);
        assertEquals(281, points[Feature.MOUTH].y, 25);
        assertTrue(points[Feature.LEFT_EYE].x < 200 && points[Feature.RIGHT_EYE].x > 200);
        assertEquals(185, points[Feature.LEFT_EYE].y, 25);

        Bitmap blank = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        blank.eraseColor(Color.GRAY);
        // A plain grey picture gives an empty array rather than null.
        assertEquals(0, Feature.detectFeatures(context, blank, null).length);
    }

    @Test
    public void lipstickColoursTheMouthOnlyAndSaveWritesTheLook() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        String path = faceFile(RuntimeEnvironment.getApplication());
        MakeupActivity editor = Robolectric.buildActivity(MakeupActivity.class,
                new Intent().putExtra("image_path", path)).setup().get();
        idle(200);
        ViewGroup swatches = editor.findViewById(R.id.items_image_colors);
        // This taps the first colour swatch on the editor's own page. The checks below show it
        // colours only the mouth.
        swatches.getChildAt(0).performClick();
        idle(200);
        // The file is decoded with the same maxSize so its pixels line up with the editor's
        // picture.
        Bitmap before = BitmapUtils.decodeFile(path, BitmapUtils.maxSize);
        Bitmap after = MakeupActivity.getMakeup(editor).getIntermediateImage();
        assertNotEquals(before.getPixel(200, 281), after.getPixel(200, 281));
        // (200, 120) is forehead skin and (160, 185) is the left eye; both must stay unchanged.
        assertEquals(before.getPixel(200, 120), after.getPixel(200, 120));
        assertEquals(before.getPixel(160, 185), after.getPixel(160, 185));

        // Apply copies the look into the bitmap that save writes out.
        editor.findViewById(R.id.btn_apply).performClick();
        idle(200);
        assertEquals(after.getPixel(200, 281), MakeupActivity.getMakeup(editor).getBitmap().getPixel(200, 281));
        editor.findViewById(R.id.save_btn).performClick();
        // String.valueOf turns a still-null path into "null", which is never a file, instead of
        // letting new File(null) throw.
        for (int i = 0; i < 50 && !new File(String.valueOf(MakeupActivity.getImagePath(editor))).isFile(); i++) {
            idle(100);
            Thread.sleep(20);
        }
        File saved = new File(MakeupActivity.getImagePath(editor));
        // The saved file lands in the app's external Pictures folder, the folder the album lists.
        assertEquals(editor.getExternalFilesDir(Environment.DIRECTORY_PICTURES), saved.getParentFile());
        assertEquals(after.getPixel(200, 281), BitmapUtils.decodeFile(saved.getPath(), BitmapUtils.maxSize).getPixel(200, 281));
    }

    @Test
    public void eachEyeAndCheekToolChangesThePictureAroundItsFeatureOnly() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        MakeupActivity editor = Robolectric.buildActivity(MakeupActivity.class,
                new Intent().putExtra("image_path", faceFile(RuntimeEnvironment.getApplication()))).setup().get();
        // The untouched picture is the baseline for the pixel diff of every tool.
        Bitmap original = MakeupActivity.getMakeup(editor).getOriginalBitmap();
        // tool, and the rows where the middle of its change must lie: brows and eyes at 157-185, cheeks below
        int[][] tools = {{R.id.eye_brow, 130, 200}, {R.id.eye_lash, 130, 200}, {R.id.eye_shadow, 130, 200},
                {R.id.iris, 130, 200}, {R.id.blush, 205, 270}};
        for (int[] tool : tools) {
            editor.findViewById(tool[0]).performClick();
            idle(200);
            // The newest fragment is the tool page just opened.
            android.view.View page = editor.getSupportFragmentManager().getFragments()
                    .get(editor.getSupportFragmentManager().getFragments().size() - 1).getView();
            ViewGroup masks = page.findViewById(R.id.items_image_masks), colors = page.findViewById(R.id.items_image_colors);
            // Tools with masks get their last mask. Those without masks go straight to colours.
            if (masks.getChildCount() > 0) {
                masks.getChildAt(masks.getChildCount() - 1).performClick();
            }
            // Swatches fill in later, so the loop waits up to 100 rounds for the first one.
            for (int i = 0; i < 100 && colors.getChildCount() == 0; i++) {
                Thread.sleep(20);
                idle(20);
            }
            colors.getChildAt(colors.getChildCount() - 1).performClick();
            idle(200);
            String name = editor.getResources().getResourceEntryName(tool[0]);
            // Any toast means the tool reported a problem. The tool's resource name labels the
            // failure.
            assertNull(name, ShadowToast.getTextOfLatestToast());
            Bitmap after = MakeupActivity.getMakeup(editor).getIntermediateImage();
            // The bounds start reversed (top 400, bottom 0) so the first changed pixel sets all
            // four.
            int changed = 0, top = 400, bottom = 0, left = 400, right = 0;
            for (int y = 0; y < 400; y++) {
                for (int x = 0; x < 400; x++) {
                    if (after.getPixel(x, y) != original.getPixel(x, y)) {
                        changed++;
                        top = Math.min(top, y);
                        bottom = Math.max(bottom, y);
                        left = Math.min(left, x);
                        right = Math.max(right, x);
                    }
                }
            }
            assertTrue(name, changed > 0 && left > 70 && right < 340);
            // The box's middle row must lie in the tool's range and its height must be under 80
            // rows. For example, a change over the brows and eyes spanning rows 150–195 has middle
            // 172 and height 45, so it passes for 130–200.
            assertTrue(name, (top + bottom) / 2 >= tool[1] && (top + bottom) / 2 <= tool[2] && bottom - top < 80);
            // Back closes the tool so the next one opens on the editor page.
            editor.onBackPressed();
            idle(200);
        }
    }

    /** A loaded interstitial whose show fails: the app hears of it only through the callback set after show(). */
    static class UnshownAd extends InterstitialAd {
        /**
         * This holds the callback the app sets, so the test can fire the failure itself.
         */
        FullScreenContentCallback callback;

        /**
         * No ad screen appears, so no shown or dismissed events follow.
         */
        @Override
        public void show(Activity activity) {
        }

        @Override
        public void setFullScreenContentCallback(FullScreenContentCallback callback) {
            this.callback = callback;
        }

        @Override
        public FullScreenContentCallback getFullScreenContentCallback() {
            return callback;
        }
    }

    static MakeupActivity editorOnTheFace() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        MakeupActivity editor = Robolectric.buildActivity(MakeupActivity.class,
                new Intent().putExtra("image_path", faceFile(RuntimeEnvironment.getApplication()))).setup().get();
        idle(200);
        return editor;
    }

    /**
     * Opens the tool, checks that its masks row is visible and picks the first mask. The page is
     * returned for colour taps.
     */
    static View openTool(MakeupActivity editor, int tool) throws Exception {
        editor.findViewById(tool).performClick();
        idle(200);
        List<Fragment> fragments = editor.getSupportFragmentManager().getFragments();
        View page = fragments.get(fragments.size() - 1).getView();
        assertEquals(View.VISIBLE, page.findViewById(R.id.hz_scroll_masks).getVisibility());
        ((ViewGroup) page.findViewById(R.id.items_image_masks)).getChildAt(0).performClick();
        return page;
    }

    @Test
    public void aLoadedAdThatFailsToShowStillStoresTheLookClosesTheToolAndReportsTheSave() throws Exception {
        MakeupActivity editor = editorOnTheFace();
        FragmentManager manager = editor.getSupportFragmentManager();
        for (int tool : new int[]{R.id.eye_lash, R.id.iris}) {
            View page = openTool(editor, tool);
            ViewGroup colors = page.findViewById(R.id.items_image_colors);
            for (int i = 0; i < 100 && colors.getChildCount() == 0; i++) {
                Thread.sleep(20);
                idle(20);
            }
            colors.getChildAt(0).performClick();
            idle(200);
            // The depth is recorded before apply so the test can check that exactly one page is
            // popped.
            int entries = manager.getBackStackEntryCount();
            UnshownAd ad = new UnshownAd();
            // The ad goes on the home instance, which is where the editor looks for one.
            MainActivity.getInstance().interstitialAd = ad;
            page.findViewById(R.id.btn_apply).performClick();
            // No wait is needed here: apply has already set the callback by the time the click
            // returns.
            ad.callback.onAdFailedToShowFullScreenContent(new AdError("not shown"));
            idle(200);
            assertEquals(entries - 1, manager.getBackStackEntryCount());
        }

        UnshownAd ad = new UnshownAd();
        MainActivity.getInstance().interstitialAd = ad;
        editor.findViewById(R.id.save_btn).performClick();
        // Save sets the callback later, so the loop polls for up to 50 rounds.
        for (int i = 0; i < 50 && ad.callback == null; i++) {
            idle(100);
            Thread.sleep(20);
        }
        ad.callback.onAdFailedToShowFullScreenContent(new AdError("not shown"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The dialog left showing is a result report, not the progress dialog.
        assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
    }

    @Test
    public void leavingAToolRightAfterATapPopsItOnceAndLeavesNoObserver() throws Exception {
        // Crashes on any thread are collected instead of ending the run. The old handler is
        // restored before the assertions so a failure can't leave this one installed.
        List<Throwable> crashes = new java.util.concurrent.CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        MakeupActivity editor = editorOnTheFace();
        FragmentManager manager = editor.getSupportFragmentManager();
        View page = openTool(editor, R.id.blush);
        int entries = manager.getBackStackEntryCount();
        page.findViewById(R.id.back_press).performClick();
        idle(50);
        // A second back press 50 ms after the first must not pop a second page.
        page.findViewById(R.id.back_press).performClick();
        // Looper and real time alternate so delayed tasks and background threads both finish
        // before the checks.
        idle(1000);
        Thread.sleep(300);
        idle(1000);
        Thread.sleep(200);
        Thread.setDefaultUncaughtExceptionHandler(before);
        assertTrue(crashes.toString(), crashes.isEmpty());
        assertEquals(entries - 1, manager.getBackStackEntryCount());

        // Back on the first fragment's page empties the back stack.
        manager.getFragments().get(0).getView().findViewById(R.id.back_press).performClick();
        idle(1000);
        assertEquals(0, manager.getBackStackEntryCount());
        // The provider returns the editor's ViewModel. None of the closed pages may still observe
        // its LiveData.
        assertFalse(new ViewModelProvider(editor).get(MakeupViewModel.class).getMakeupLiveData().hasObservers());
    }

    @Test
    public void aPictureWithoutAFaceClosesTheEditor() throws Exception {
        // The picture is a 100 by 100 bitmap with nothing drawn, so there is no face to find.
        File blank = new File(RuntimeEnvironment.getApplication().getCacheDir(), "blank.png");
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(blank)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        MakeupActivity editor = Robolectric.buildActivity(MakeupActivity.class,
                new Intent().putExtra("image_path", blank.getPath())).setup().get();
        // The editor finishes during setup, with no home screen built first.
        assertTrue(editor.isFinishing());
    }
}
