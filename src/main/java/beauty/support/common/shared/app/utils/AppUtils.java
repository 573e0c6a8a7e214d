/*
 * Sends the user to the store app, searching for the app's name or opening its own listing, and
 * shares the listing's web link through a chooser.
 */
package beauty.support.common.shared.app.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.pellalix.makeover.facemaker.makeupcamera.R;

import app.makeup.beauty.editor.core.config.AppConfig;

/** The older home's store and share buttons. */
public class AppUtils {
    /**
     * Static and not final, so any code can replace this id for the whole process.
     */
    public static String interstitialAdId = AppConfig.ADMOB_INTERSTITIAL_ID;

    private final Context context;

    public AppUtils(Context context) {
        this.context = context;
    }

    public void moreApps() {
        // With no app that handles market links, startActivity throws ActivityNotFoundException.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=" + context.getString(R.string.app_name))));
    }

    public void rateApp() {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
    }

    public void shareApp() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + context.getPackageName());
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.app_name)));
    }
}
