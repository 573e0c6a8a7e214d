/*
 * Continues the Done flow once an interstitial ad has ended. Whether the ad is dismissed or fails
 * to show, it clears the shared ad slot on MainActivity. It then resolves the fragment's
 * croppedUri to a file path and opens the makeup editor with that path. The failure callback
 * reaches the editor by calling the dismissal callback.
 */
package app.creation;

import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.pellalix.makeover.facemaker.makeupcamera.app.MainActivity;
import com.pellalix.makeover.facemaker.makeupcamera.app.MakeupActivity;

import app.makeup.util.UriPathResolver;

class InterstitialCallback extends FullScreenContentCallback {

    final StartMakeupFragment fragment;


    InterstitialCallback(StartMakeupFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        // Clearing the slot lets a later loadInterstitialAd call fetch a fresh ad, because that
        // call only loads when the slot is null.
        MainActivity.getInstance().interstitialAd = null;
        super.onAdDismissedFullScreenContent();
        String imagePath = UriPathResolver.getPathFromUri(
                this.fragment.getActivity(),
                this.fragment.croppedUri
        );
        Log.d(StartMakeupFragment.logTag(), "image path=" + imagePath);
        MakeupActivity.start(this.fragment.getActivity(), imagePath);
    }

    @Override
    public void onAdFailedToShowFullScreenContent(AdError adError) {
        // Opens the editor as after a dismissed ad.
        MainActivity.getInstance().interstitialAd = null;
        super.onAdFailedToShowFullScreenContent(adError);
        onAdDismissedFullScreenContent();
    }

    @Override
    public void onAdShowedFullScreenContent() {
        super.onAdShowedFullScreenContent();
    }
}
