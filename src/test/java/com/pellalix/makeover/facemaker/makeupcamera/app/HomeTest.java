/*
 * Robolectric tests of the home screen, MainActivity, and of AppIntroActivity. On first start home
 * launches the intro. Done and skip both finish the intro and store EyeShadowUtils.appIntroKey
 * through PreferencesHelper, after which a new home start launches nothing. Other tests check two
 * more paths. An album-card tap whose loaded interstitial fails to show still opens
 * MakeupCreationActivity and clears the ad. Back on home asks through a dialog before finishing.
 */
package com.pellalix.makeover.facemaker.makeupcamera.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.google.android.gms.ads.AdError;
import com.pellalix.makeover.facemaker.makeupcamera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import app.makeup.util.EyeShadowUtils;
import app.makeup.util.PreferencesHelper;
import util.BitmapUtils;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Test
    public void firstStartShowsIntroWhoseDoneStoresTheKey() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With no key stored, the home screen's first started activity is the intro.
        assertEquals(AppIntroActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        AppIntroActivity intro = Robolectric.buildActivity(AppIntroActivity.class).setup().get();
        // A null fragment is passed; the test only needs the press's effects.
        intro.onDonePressed(null);
        assertTrue(intro.isFinishing());
        // The key is read back through a fresh helper on the home context.
        assertTrue(new PreferencesHelper(home).getBoolean(EyeShadowUtils.appIntroKey));

        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void skipClosesTheIntroAndStoresTheKeyToo() {
        AppIntroActivity intro = Robolectric.buildActivity(AppIntroActivity.class).setup().get();
        intro.onSkipPressed(null);
        assertTrue(intro.isFinishing());
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The skip test starts with fresh preferences, so the intro is missing here only because
        // skip stored the key.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void anAlbumTapWhoseLoadedAdFailsToShowStillOpensTheCreations() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // This drains the intro start, so the next started activity read below is the album's.
        shadowOf(home).getNextStartedActivity();
        BitmapUtils.saveBitmap(Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888),
                new File(home.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "VMK1.png").getPath());
        // show() on this ad does nothing, so the app can learn the outcome only through the
        // callback it sets.
        MakeupEditorTest.UnshownAd ad = new MakeupEditorTest.UnshownAd();
        home.interstitialAd = ad;
        home.findViewById(R.id.card_album_makeup).performClick();
        // The tap sets the callback later, so the loop waits for it, up to 100 rounds of 20 ms.
        for (int i = 0; i < 100 && ad.callback == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        ad.callback.onAdFailedToShowFullScreenContent(new AdError("not shown"));
        // After the failure the home screen drops the ad as well as moving on.
        assertNull(home.interstitialAd);
        assertEquals(MakeupCreationActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backOnHomeAsksBeforeExiting() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(home.getString(R.string.txt_exit_message),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        ((androidx.appcompat.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The idle lets the dialog's click handling finish before isFinishing is checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(home.isFinishing());
    }
}
