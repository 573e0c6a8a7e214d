/*
 * Saves the edited bitmap in three steps. start shows progress, asks for an interstitial if needed
 * and picks a new VMK<millis>.png path under the app's external Pictures directory. process writes
 * makeup.getBitmap() to that path. deliver passes the Boolean result to onSaveResult.
 */
package com.pellalix.makeover.facemaker.makeupcamera.app;

import android.os.Environment;

import java.io.File;

import app.makeup.util.BackgroundTask;
import util.BitmapUtils;
import app.makeup.util.EyeShadowUtils;

class SaveTask extends BackgroundTask<Void, Void, Boolean> {

    final MakeupActivity activity;

    SaveTask(MakeupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void start() {
        activity.showProgress();
        activity.refreshMainIfNeeded();
        String fileName= "VMK"+System.currentTimeMillis()+".png";
        // A child name that starts with the separator still resolves inside the parent, so the
        // file sits directly in the Pictures directory.
        File path = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES),File.separator+fileName);
        // Only the parent directories are created here; process writes the file itself.
        if (!path.exists()) {
             path.getParentFile().mkdirs();
        }
        // Stored on the activity so that process reads the same path.
        MakeupActivity.setImagePath(activity,path.getAbsolutePath());

    }


    @Override
    public Boolean process(Void... args) {
        return BitmapUtils.saveBitmap(MakeupActivity.getMakeup(activity).getBitmap(), MakeupActivity.getImagePath(activity));
    }


    @Override
    public void deliver(Boolean result) {
        onSaveResult(result);
    }

    /**
     * saved follows the result. When an interstitial is ready, the result dialog waits for the ad
     * through SaveAdCallback; otherwise it is shown at once.
     */
    public void onSaveResult(Boolean result) {
        if (MakeupActivity.getProgressDialog(activity) != null && MakeupActivity.getProgressDialog(activity).isShowing()) {
            activity.dismissProgress();
        }
        MakeupActivity.setSaved(activity,result);
        if(MainActivity.getInstance().interstitialAd!=null){
            MainActivity.getInstance().interstitialAd.show(activity);
            MainActivity.getInstance().interstitialAd.setFullScreenContentCallback(new SaveAdCallback(this, result));
        }else{
            if (result) {
                EyeShadowUtils.showSaveDialog(activity);

            } else {
                EyeShadowUtils.showWarningDialog(activity);
            }
        }

    }
}
