/*
 * Offers lip colours as swatches and paints the chosen one on the hosting BeautyEditorActivity's
 * current picture. A swatch tap stores the colour and enables the activity's apply button;
 * applyChanges then finds the face with Feature, draws through a Makeup, commits and hands the
 * result to setImage.
 */
package app.makeup.beauty.editor.core.fragment;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.pellalix.makeover.facemaker.makeupcamera.R;
import com.pellalix.makeover.facemaker.makeupcamera.beautyActivities.BeautyEditorActivity;
import com.pellalix.makeover.facemaker.makeupcamera.makeup.Feature;
import com.pellalix.makeover.facemaker.makeupcamera.makeup.Makeup;

import app.makeup.util.ColorArrayLoader;

/** A page of the older editor: lip colours; Apply paints the chosen one on the editor's picture. */
public class MakeupFragment extends Fragment {
    /**
     * Makeup draws one mouth oval for this mode.
     */
    private static final int MODE_LIPS = 6;
    /**
     * Null until a swatch is tapped, then a one-element array, since Makeup's oval drawing reads
     * only the first colour.
     */
    private int[] colors;

    public static MakeupFragment newInstance() {
        return new MakeupFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout row = new LinearLayout(requireContext());
        // One 100x100-pixel swatch per entry of the colour array, in array order, in a row that
        // scrolls sideways.
        for (int color : ColorArrayLoader.loadColorArray(getResources(), R.array.lip_colors)) {
            View swatch = new View(requireContext());
            swatch.setBackgroundColor(color);
            swatch.setLayoutParams(new LinearLayout.LayoutParams(100, 100));
            swatch.setOnClickListener(v -> {
                colors = new int[]{color};
                BeautyEditorActivity activity = (BeautyEditorActivity) requireActivity();
                activity.applyButton.setEnabled(true);
                activity.applyButton.setAlpha(1f);
            });
            row.addView(swatch);
        }
        HorizontalScrollView scroll = new HorizontalScrollView(requireContext());
        scroll.addView(row);
        return scroll;
    }

    public void applyChanges() {
        BeautyEditorActivity activity = (BeautyEditorActivity) requireActivity();
        Bitmap bitmap = activity.currentBitmap;
        PointF[] points = Feature.detectFeatures(activity, bitmap, activity.inputPath);
        // With no face found the picture is left untouched and only a message appears.
        if (points.length == 0) {
            Toast.makeText(activity, R.string.no_face_detected, Toast.LENGTH_LONG).show();
            return;
        }
        Makeup makeup = new Makeup(bitmap, points);
        // No textures, as lips are drawn as an oval; opacity 1 keeps each colour's own alpha.
        makeup.apply(activity, MODE_LIPS, new int[0], colors, 1f);
        makeup.commit();
        activity.setImage(makeup.getBitmap());
    }
}
