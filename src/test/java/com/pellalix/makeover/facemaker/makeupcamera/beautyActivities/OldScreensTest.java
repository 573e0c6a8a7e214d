/*
 * Robolectric tests that drive two screens end to end: the home screen's pick, crop and
 * open-editor flow with its album and back actions, and the editor's apply-colour and save flow.
 * Activity results are fed back by hand with receiveResult, using the intent each activity started
 * as the key. Asynchronous work is awaited by sleeping 20 ms and idling the main looper, at most
 * 100 times.
 */
package com.pellalix.makeover.facemaker.makeupcamera.beautyActivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;

import com.pellalix.makeover.facemaker.makeupcamera.R;
import com.pellalix.makeover.facemaker.makeupcamera.app.MakeupCreationActivity;
import com.pellalix.makeover.facemaker.makeupcamera.app.MakeupEditorTest;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import app.creation.StartMakeupTest;
import app.makeup.beauty.editor.core.config.AppConfig;
import util.BitmapUtils;

@RunWith(RobolectricTestRunner.class)
public class OldScreensTest {

    /**
     * Each test calls this before building any activity; the permission is granted on the shadow
     * application, so no prompt is shown.
     */
    private static void grant() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void oldHomeCropsThePickedPictureIntoTheOldEditor() throws Exception {
        grant();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        String face = MakeupEditorTest.faceFile(home);
        home.findViewById(R.id.goto_editor).performClick();
        // The picker intent is passed back to receiveResult so that home gets the face file as the
        // picked picture.
        Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(face))));

        // Handling the pick starts CropImageActivity for result; the test builds it from that same
        // intent and presses its Crop button.
        Intent cropIntent = shadowOf(home).getNextStartedActivityForResult().intent;
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, cropIntent).setup().get();
        StartMakeupTest.click(crop.getWindow().getDecorView(), "Crop");
        // The crop activity's own result code and intent are handed back, so home goes on to open
        // the editor.
        shadowOf(home).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());

        Intent editor = shadowOf(home).getNextStartedActivity();
        assertEquals(BeautyEditorActivity.class.getName(), editor.getComponent().getClassName());
        assertTrue(new File(editor.getData().getPath()).isFile());

        home.findViewById(R.id.go_to_my_album).performClick();
        assertEquals(MakeupCreationActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // Back on home is expected to show a dialog rather than finish.
        home.onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void oldEditorAppliesLipColourAndSavesToTheSaveFolder() throws Exception {
        grant();
        String face = MakeupEditorTest.faceFile(RuntimeEnvironment.getApplication());
        BeautyEditorActivity editor = Robolectric.buildActivity(BeautyEditorActivity.class,
                new Intent().setData(Uri.fromFile(new File(face)))).setup().get();
        // currentBitmap can still be null after setup, so this waits up to about two seconds for
        // it to be set.
        for (int i = 0; i < 100 && editor.currentBitmap == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The copy keeps the original pixels for comparison after the apply step.
        Bitmap before = editor.currentBitmap.copy(Bitmap.Config.ARGB_8888, false);
        editor.makeupButton.performClick();
        // The pager is measured and laid out by hand so it has a size before the fragment's views
        // are clicked.
        editor.galleryPager.measure(800, 400);
        editor.galleryPager.layout(0, 0, 800, 400);
        shadowOf(Looper.getMainLooper()).idle();
        ((ViewGroup) ((ViewGroup) editor.makeupFragment.getView()).getChildAt(0)).getChildAt(0).performClick();
        editor.applyButton.performClick();
        // Sample point: horizontal centre and 281/400 of the height, so (200, 281) for a 400×400
        // picture.
        int x = before.getWidth() / 2, y = before.getHeight() * 281 / 400;
        assertNotEquals(before.getPixel(x, y), editor.currentBitmap.getPixel(x, y));

        editor.saveButton.performClick();
        File folder = new File(Environment.getExternalStorageDirectory(), AppConfig.SAVE_FOLDER);
        // list() is null while the folder does not exist yet, so both null and empty mean keep
        // waiting.
        for (int i = 0; i < 100 && (folder.list() == null || folder.list().length == 0); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        File saved = folder.listFiles()[0];
        // The saved file is decoded again, and its red channel at the same point must be within 12
        // of the editor's bitmap.
        assertEquals(Color.red(editor.currentBitmap.getPixel(x, y)), Color.red(BitmapUtils.decodeFile(saved.getPath(), BitmapUtils.maxSize).getPixel(x, y)), 12);
    }
}
