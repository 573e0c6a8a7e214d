/*
 * Robolectric tests of the home screen's start-makeup flow: picking and cropping a picture with
 * uCrop and opening the editor, a failed crop, a denied permission, and turning a Downloads
 * document URI into a file path. Results travel between in-process activities by hand through
 * receiveResult, and the main looper is idled so posted work runs before the checks.
 */
package app.creation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.pellalix.makeover.facemaker.makeupcamera.R;
import com.pellalix.makeover.facemaker.makeupcamera.app.MainActivity;
import com.pellalix.makeover.facemaker.makeupcamera.app.MakeupActivity;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import app.makeup.util.UriPathResolver;

@RunWith(RobolectricTestRunner.class)
public class StartMakeupTest {

    @Test
    public void pickedImageIsCroppedIntoThePreviewAndDoneOpensTheEditorWithItsPath() throws Exception {
        MainActivity home = homeWithStartMakeup();
        // The start-makeup screen is looked up by the tag fragment_screen, which must match the
        // tag it is shown under.
        StartMakeupFragment fragment = (StartMakeupFragment) home.getSupportFragmentManager().findFragmentByTag("fragment_screen");
        File picture = new File(home.getCacheDir(), "picked.png");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        fragment.getView().findViewById(R.id.btn_import_gallery).performClick();
        // The import button must start a pick for a result; the answer fed back is a file URI to
        // the red PNG.
        Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        // Handling the pick must start the crop next; its intent is replayed into a real
        // UCropActivity.
        Intent cropIntent = shadowOf(home).getNextStartedActivityForResult().intent;
        UCropActivity crop = Robolectric.buildActivity(UCropActivity.class, cropIntent).setup().get();
        // Presses every button labelled Crop in the crop screen's view tree.
        click(crop.getWindow().getDecorView(), "Crop");
        shadowOf(home).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        // Lets work posted while home handled the crop result finish before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        File cropped = new File(UCrop.getOutput(shadowOf(crop).getResultIntent()).getPath());
        // Width 40 shows the crop kept the full picture width.
        assertEquals(40, BitmapFactory.decodeFile(cropped.getPath()).getWidth());
        Button done = fragment.getView().findViewById(R.id.btn_import_done);
        assertTrue(done.isEnabled());
        assertNotNull(((android.widget.ImageView) fragment.getView().findViewById(R.id.import_pic_iv)).getDrawable());

        done.performClick();
        Intent editor = shadowOf(home).getNextStartedActivity();
        assertEquals(MakeupActivity.class.getName(), editor.getComponent().getClassName());
        // Done must open MakeupActivity with the cropped file's absolute path as image_path.
        assertEquals(cropped.getAbsolutePath(), editor.getStringExtra("image_path"));
    }

    @Test
    public void aFailedCropShowsItsErrorAndKeepsDoneOff() {
        MainActivity home = homeWithStartMakeup();
        StartMakeupFragment fragment = (StartMakeupFragment) home.getSupportFragmentManager().findFragmentByTag("fragment_screen");
        // For a missing file the test expects crop setup alone to end in RESULT_ERROR, and home to
        // answer with a toast while Done stays off.
        fragment.startCrop(Uri.fromFile(new File(home.getCacheDir(), "missing.png")));
        Intent cropIntent = shadowOf(home).getNextStartedActivityForResult().intent;
        UCropActivity crop = Robolectric.buildActivity(UCropActivity.class, cropIntent).setup().get();
        shadowOf(home).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        assertEquals(UCrop.RESULT_ERROR, shadowOf(crop).getResultCode());
        assertNotNull(ShadowToast.getTextOfLatestToast());
        assertFalse(fragment.getView().findViewById(R.id.btn_import_done).isEnabled());
    }

    @Test
    public void deniedPermissionShowsTheToast() {
        // Nothing is granted here, so the card tap requests permission instead of showing the
        // screen.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.card_start_makeup).performClick();
        String[] asked = shadowOf(home).getLastRequestedPermission().requestedPermissions;
        // Code 7 matches PermissionActivity's request code, and -1 is PERMISSION_DENIED.
        home.onRequestPermissionsResult(7, asked, new int[]{-1});
        assertEquals(home.getString(R.string.permission_denied), ShadowToast.getTextOfLatestToast());
    }

    /** A downloads provider: one row for each public download, none for anything else. */
    public static class Downloads extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // The _data column holds the path, built from the last segment: /public_downloads/7
            // gives /sdcard/Download/7.png.
            MatrixCursor cursor = new MatrixCursor(new String[]{"_data"});
            if (uri.getPath().startsWith("/public_downloads/")) {
                cursor.addRow(new Object[]{"/sdcard/Download/" + uri.getLastPathSegment() + ".png"});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Test
    public void aDownloadsDocumentResolvesThroughPublicDownloadsAndARowlessAnswerIsNull() {
        Context context = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(Downloads.class, "downloads");
        ResolveInfo documents = new ResolveInfo();
        documents.providerInfo = new ProviderInfo();
        documents.providerInfo.authority = "com.android.providers.downloads.documents";
        // Makes the package manager list a documents provider with this authority, so the platform
        // treats the built URI as a document URI.
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(DocumentsContract.PROVIDER_INTERFACE), documents);

        // Only the public_downloads branch yields this path, so the resolver must query document
        // id 7 under that prefix.
        assertEquals("/sdcard/Download/7.png", UriPathResolver.getPathFromUri(context,
                DocumentsContract.buildDocumentUri("com.android.providers.downloads.documents", "7")));
        // Outside public_downloads the cursor has no row, and the resolver must then return null.
        assertNull(UriPathResolver.getPathFromUri(context, Uri.parse("content://downloads/mine/7")));
    }

    private static MainActivity homeWithStartMakeup() {
        // Granted before the activity is built, so the card tap gets past the permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Takes the next started activity, if any, off the queue so later lookups see only what
        // the test starts.
        shadowOf(home).getNextStartedActivity();
        home.findViewById(R.id.card_start_makeup).performClick();
        // Runs the posted fragment transaction so the screen can be found by tag.
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    /**
     * Depth-first walk that clicks every Button whose text equals the label exactly.
     */
    public static void click(View view, String text) {
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            view.performClick();
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                click(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
