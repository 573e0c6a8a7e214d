/*
 * Robolectric tests of the saved-pictures album, MakeupCreationActivity. Each test writes PNGs
 * into the app's external Pictures folder or leaves it empty, then builds the screen with album().
 * openFirst() taps the first row and returns the item page, where share, copy and delete are
 * pressed. copy() also confirms a dialog. Copy results arrive later, so the tests poll: up to 100
 * rounds of a 20 ms sleep plus a main-looper idle. shows() searches the window for a message.
 */
package com.pellalix.makeover.facemaker.makeupcamera.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.pellalix.makeover.facemaker.makeupcamera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import app.makeup.beauty.editor.core.config.AppConfig;
import util.BitmapUtils;

@RunWith(RobolectricTestRunner.class)
public class CreationsTest {

    /**
     * The permission is granted before the build so the activity has it from its first start. The
     * idle runs posted work, such as filling the list, before the test looks.
     */
    private static MakeupCreationActivity album() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MakeupCreationActivity album = Robolectric.buildActivity(MakeupCreationActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return album;
    }

    @Test
    public void savedPicturesAreListedAndOneIsSharedCopiedAndDeleted() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File first = new File(dir, "VMK1.png"), second = new File(dir, "VMK2.png");
        assertTrue(BitmapUtils.saveBitmap(Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888), first.getPath()));
        assertTrue(BitmapUtils.saveBitmap(Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888), second.getPath()));
        // VMK2 is made 5 s newer. Opening row 0 then deleting it removes VMK2 and keeps VMK1,
        // which proves the list puts the newest picture first.
        second.setLastModified(first.lastModified() + 5000);

        MakeupCreationActivity album = album();
        RecyclerView list = album.findViewById(R.id.album_list);
        assertEquals(2, list.getAdapter().getItemCount());
        View item = openFirst(album);
        item.findViewById(R.id.share_press).performClick();
        // Sharing goes through a chooser, so the real share intent is nested in EXTRA_INTENT. Its
        // stream must be a content URI, not a file path.
        Intent share = shadowOf(album).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("content", ((android.net.Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());

        copy(item);
        // Copies go to a subfolder of the public Pictures directory. list() is null until that
        // folder exists, which the loop below allows for.
        File copies = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), AppConfig.SAVE_FOLDER);
        for (int i = 0; i < 100 && (copies.list() == null || copies.list().length == 0); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, copies.list().length);

        item.findViewById(R.id.delete_press).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(second.exists());
        assertTrue(first.exists());
        assertEquals(1, list.getAdapter().getItemCount());
        // Deleting also closes the item page, leaving no back-stack entry.
        assertEquals(0, album.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void aPictureThatCannotBeReadStillOpensAndItsCopyReportsTheFailure() throws Exception {
        File broken = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "VMK3.png");
        // Three bytes are not a decodable PNG, but the file still counts as a saved picture.
        java.nio.file.Files.write(broken.toPath(), new byte[]{1, 2, 3});
        MakeupCreationActivity album = album();
        copy(openFirst(album));
        String failed = album.getString(R.string.failed_to_copy_picture);
        // The failure text may appear anywhere in the window, so the whole view tree is searched.
        for (int i = 0; i < 100 && !shows(album.getWindow().getDecorView(), failed); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(shows(album.getWindow().getDecorView(), failed));
    }

    private static View openFirst(MakeupCreationActivity album) {
        RecyclerView list = album.findViewById(R.id.album_list);
        // The plain ints work as measure specs in UNSPECIFIED mode, whose mode bits are zero.
        // Measuring and laying out gives the list child views, so row 0 can be tapped.
        list.measure(800, 1600);
        list.layout(0, 0, 800, 1600);
        list.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The item page is the fragment tagged "fragment_screen".
        return album.getSupportFragmentManager().findFragmentByTag("fragment_screen").getView();
    }

    private static void copy(View item) {
        // Copy asks first; only the dialog's positive button starts it.
        item.findViewById(R.id.copy_press).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Depth-first search for a TextView whose text equals text. The loop runs only for a
     * ViewGroup, so a leaf that doesn't match returns false.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) view).getText())) {
            return true;
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            if (shows(((android.view.ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void anEmptyFolderShowsTheEmptyView() {
        MakeupCreationActivity album = album();
        assertEquals(View.VISIBLE, album.findViewById(R.id.directory_empty).getVisibility());
        assertEquals(View.GONE, album.findViewById(R.id.album_list).getVisibility());
    }
}
