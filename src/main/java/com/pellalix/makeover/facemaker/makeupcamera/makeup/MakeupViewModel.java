package com.pellalix.makeover.facemaker.makeupcamera.makeup;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.SeekBar;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.Arrays;

/**
 * Shared by the editor and its tool fragments: the Makeup being edited and the picture that the
 * editor shows.
 */
public class MakeupViewModel extends ViewModel {
    private final MutableLiveData<Bitmap> bitmapLiveData = new MutableLiveData<>();
    private final MutableLiveData<Makeup> makeupLiveData = new MutableLiveData<>();

    public LiveData<Bitmap> getBitmapLiveData() {
        return bitmapLiveData;
    }

    public LiveData<Makeup> getMakeupLiveData() {
        return makeupLiveData;
    }

    public void setMakeupTool(Makeup makeup) {
        makeupLiveData.setValue(makeup);
    }

    public void setIntermediateImage(Bitmap bitmap) {
        bitmapLiveData.setValue(bitmap);
    }

    public void applyMakeup(Context context, int mode, int[] textures, int[] colors, float opacity) {
        Makeup makeup = makeupLiveData.getValue();
        makeup.apply(context, mode, textures, colors, opacity);
        makeupLiveData.setValue(makeup);
    }

    /** A new array as long as the old one (one when there is none), every slot the chosen colour. */
    public int[] updateColors(int[] colors, int color) {
        int[] updated = new int[colors == null ? 1 : colors.length];
        Arrays.fill(updated, color);
        return updated;
    }

    public void resetOpacity(SeekBar seekBar) {
        seekBar.setProgress(seekBar.getMax());
    }

    public void showView(Context context, View view) {
        view.setVisibility(View.VISIBLE);
    }

    public void hideView(Context context, View view) {
        view.setVisibility(View.GONE);
    }
}
