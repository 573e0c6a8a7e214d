/*
 * Reports a save result after the interstitial shown by SaveTask goes away. On dismissal it shows
 * the saved dialog when success is true and the warning dialog otherwise, then clears
 * MainActivity's interstitialAd so that a new one has to be loaded.
 */
package com.pellalix.makeover.facemaker.makeupcamera.app;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

import app.makeup.util.EyeShadowUtils;

class SaveAdCallback extends FullScreenContentCallback {
    final SaveTask saveTask;
    /**
     * Unboxed by the if in onAdDismissedFullScreenContent, so it must not be null.
     */
    final Boolean success;

    SaveAdCallback(SaveTask saveTask, Boolean success) {
        this.saveTask = saveTask;
        this.success = success;
    }

    @Override
    public void onAdDismissedFullScreenContent() {

        if (success) {
            EyeShadowUtils.showSaveDialog(saveTask.activity);

        } else {
            EyeShadowUtils.showWarningDialog(saveTask.activity);
        }
        // Clearing the reference makes refreshMainIfNeeded schedule a new load on the next tool
        // click or save.
        MainActivity.getInstance().interstitialAd = null;
        super.onAdDismissedFullScreenContent();
    }

    @Override
    public void onAdFailedToShowFullScreenContent(AdError adError) {
        // If the ad fails to show, the result dialog is shown at once, as on dismiss.
        MainActivity.getInstance().interstitialAd = null;
        super.onAdFailedToShowFullScreenContent(adError);
        onAdDismissedFullScreenContent();
    }

    @Override
    public void onAdShowedFullScreenContent() {
        super.onAdShowedFullScreenContent();
    }
}
