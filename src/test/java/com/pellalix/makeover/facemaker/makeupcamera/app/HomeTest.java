package com.pellalix.makeover.facemaker.makeupcamera.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.pellalix.makeover.facemaker.makeupcamera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.makeup.util.EyeShadowUtilsKt;
import app.makeup.util.PreferencesHelper;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Test
    public void firstStartShowsIntroWhoseDoneStoresTheKey() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(AppIntroActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        AppIntroActivity intro = Robolectric.buildActivity(AppIntroActivity.class).setup().get();
        intro.onDonePressed(null);
        assertTrue(intro.isFinishing());
        assertTrue(new PreferencesHelper(home).getBoolean(EyeShadowUtilsKt.appIntroKey));

        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void skipClosesTheIntroWithoutTheKey() {
        AppIntroActivity intro = Robolectric.buildActivity(AppIntroActivity.class).setup().get();
        intro.onSkipPressed(null);
        assertTrue(intro.isFinishing());
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(AppIntroActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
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
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(home.isFinishing());
    }
}
