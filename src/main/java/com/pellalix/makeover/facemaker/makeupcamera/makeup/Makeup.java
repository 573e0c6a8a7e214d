/*
 * Draws one makeup layer at a time on a face picture, sizing and placing every shape from the
 * Feature points and the face box width. Eye modes draw once per eye, blush draws an oval per
 * cheek and lips one mouth oval; callers pair apply with commit, and calling apply again before
 * commit replaces the uncommitted drawing.
 */
package com.pellalix.makeover.facemaker.makeupcamera.makeup;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

/**
 * Draws makeup on a face picture at the points that Feature found. Each apply redraws the
 * intermediate image on a fresh copy of the committed one; commit keeps it. No bitmap is drawn
 * on after apply, so the committed and original ones are shared, not copied.
 * Modes: 0 eyebrows, 1 eye lashes, 2 eye shadow, 3 iris, 4 blush, 6 lips.
 */
public class Makeup {
    private final Bitmap original;
    private final PointF[] points;
    /**
     * The input bitmap at first, then whichever intermediate was last committed.
     */
    private Bitmap committed;
    private Bitmap intermediate;

    public Makeup(Bitmap bitmap, PointF[] points) {
        this.original = bitmap;
        this.points = points;
        this.committed = bitmap;
        this.intermediate = bitmap;
    }

    public void apply(Context context, int mode, int[] textures, int[] colors, float opacity) {
        intermediate = committed.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(intermediate);
        // Face box width, the unit for every size below: with w 200, lips become a 68x24 oval.
        float w = points[Feature.FACE_BOTTOM_RIGHT].x - points[Feature.FACE_TOP_LEFT].x;
        PointF[] eyes = {points[Feature.LEFT_EYE], points[Feature.RIGHT_EYE]};
        for (PointF eye : eyes) {
            switch (mode) {
                case 0:
                    // Eye boxes centre on the eye point, raised by a fraction of w; brows sit
                    // highest, 0.12w above.
                    drawTextures(context, canvas, textures, colors, opacity, box(eye.x, eye.y - 0.12f * w, 0.25f * w, 0.06f * w));
                    break;
                case 1:
                    drawTextures(context, canvas, textures, colors, opacity, box(eye.x, eye.y - 0.03f * w, 0.22f * w, 0.08f * w));
                    break;
                case 2:
                    drawTextures(context, canvas, textures, colors, opacity, box(eye.x, eye.y - 0.06f * w, 0.24f * w, 0.1f * w));
                    break;
                case 3:
                    drawTextures(context, canvas, textures, colors, opacity, box(eye.x, eye.y, 0.08f * w, 0.08f * w));
                    break;
            }
        }
        // Modes other than 0 to 4 and 6 draw nothing, so intermediate stays a plain copy of
        // committed.
        if (mode == 4) {
            drawOval(canvas, colors, opacity, box(points[Feature.LEFT_CHEEK].x, points[Feature.LEFT_CHEEK].y, 0.22f * w, 0.14f * w));
            drawOval(canvas, colors, opacity, box(points[Feature.RIGHT_CHEEK].x, points[Feature.RIGHT_CHEEK].y, 0.22f * w, 0.14f * w));
        } else if (mode == 6) {
            drawOval(canvas, colors, opacity, box(points[Feature.MOUTH].x, points[Feature.MOUTH].y, 0.34f * w, 0.12f * w));
        }
    }

    private static RectF box(float centreX, float centreY, float width, float height) {
        return new RectF(centreX - width / 2, centreY - height / 2, centreX + width / 2, centreY + height / 2);
    }

    private static int alpha(int color, float opacity) {
        // Scales the colour's own alpha: alpha 128 at opacity 0.5 gives 64.
        return Math.round(Color.alpha(color) * opacity);
    }

    private static void drawTextures(Context context, Canvas canvas, int[] textures, int[] colors, float opacity, RectF bounds) {
        Rect rect = new Rect();
        bounds.round(rect);
        for (int i = 0; i < textures.length; i++) {
            // Texture i takes colour i, and textures beyond the colour list reuse its last colour.
            int color = colors[Math.min(i, colors.length - 1)];
            // mutate gives this drawable its own state, so the filter and alpha don't reach other
            // drawables of the same resource.
            Drawable mask = ContextCompat.getDrawable(context, textures[i]).mutate();
            // SRC_IN keeps the texture's shape and fills it with the opaque colour; transparency
            // comes only from setAlpha.
            mask.setColorFilter(new PorterDuffColorFilter(color | 0xFF000000, PorterDuff.Mode.SRC_IN));
            mask.setAlpha(alpha(color, opacity));
            mask.setBounds(rect);
            mask.draw(canvas);
        }
    }

    private static void drawOval(Canvas canvas, int[] colors, float opacity, RectF bounds) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Only the first colour is used, made opaque and given its scaled alpha, as textures are.
        paint.setColor(colors[0] | 0xFF000000);
        paint.setAlpha(alpha(colors[0], opacity));
        canvas.drawOval(bounds, paint);
    }

    public void commit() {
        // Passes the reference, not a copy; the next apply copies it before drawing.
        committed = intermediate;
    }

    public Bitmap getIntermediateImage() {
        return intermediate;
    }

    public Bitmap getOriginalBitmap() {
        return original;
    }

    public Bitmap getBitmap() {
        return committed;
    }
}
