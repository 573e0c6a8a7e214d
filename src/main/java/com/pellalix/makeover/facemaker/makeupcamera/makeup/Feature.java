/*
 * Estimates seven face landmarks from fixed proportions of the largest detected face box, refining
 * the eyes with a second cascade. The bitmap becomes a histogram-equalized 8-bit gray Mat, the
 * cascade files are read from the folder that AssetUtils returns, and the eye cascade runs only on
 * the face's upper half.
 */
package com.pellalix.makeover.facemaker.makeupcamera.makeup;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;

import org.bytedeco.opencv.opencv_core.Mat;
import org.bytedeco.opencv.opencv_core.Rect;
import org.bytedeco.opencv.opencv_core.RectVector;
import org.bytedeco.opencv.opencv_objdetect.CascadeClassifier;

import java.io.File;

import app.makeup.util.AssetUtils;

import static org.bytedeco.opencv.global.opencv_core.CV_8UC1;
import static org.bytedeco.opencv.global.opencv_imgproc.equalizeHist;

/**
 * Finds the face in a picture with OpenCV's cascades and returns its points, in picture pixels:
 * face top left, face bottom right, left eye, right eye, mouth, left cheek, right cheek.
 * No face gives an empty array.
 */
public final class Feature {
    public static final int FACE_TOP_LEFT = 0, FACE_BOTTOM_RIGHT = 1, LEFT_EYE = 2, RIGHT_EYE = 3,
            MOUTH = 4, LEFT_CHEEK = 5, RIGHT_CHEEK = 6;

    private Feature() {
    }

    public static PointF[] detectFeatures(Context context, Bitmap bitmap, String path) {
        if (bitmap == null) {
            return new PointF[0];
        }
        String dir = AssetUtils.copyCascadesToDir(context, "cascades");
        Mat gray = toGray(bitmap);
        // Faces narrower than an eighth of the picture width are ignored: a 1024-wide picture
        // needs 128 pixels.
        Rect face = largest(detect(new File(dir, "haarcascade_frontalface_alt2.xml"), gray, bitmap.getWidth() / 8));
        if (face == null) {
            return new PointF[0];
        }
        float x = face.x(), y = face.y(), w = face.width(), h = face.height();
        // Fallback eye spots used when the eye cascade finds nothing on a side: a box at (100,200)
        // sized 200x200 puts the left eye at (160,276).
        PointF leftEye = new PointF(x + 0.3f * w, y + 0.38f * h);
        PointF rightEye = new PointF(x + 0.7f * w, y + 0.38f * h);
        Rect upper = new Rect(face.x(), face.y(), face.width(), face.height() / 2);
        // The submatrix shares gray's pixels, so eye rectangles are relative to the face's top
        // left and get shifted by x and y.
        RectVector eyes = detect(new File(dir, "haarcascade_eye.xml"), new Mat(gray, upper), face.width() / 8);
        for (long i = 0; i < eyes.size(); i++) {
            Rect eye = eyes.get(i);
            PointF centre = new PointF(x + eye.x() + eye.width() / 2f, y + eye.y() + eye.height() / 2f);
            // Hits left of the face's middle replace the left eye, the rest the right; with
            // several on one side the last wins.
            if (centre.x < x + w / 2) {
                leftEye = centre;
            } else {
                rightEye = centre;
            }
        }
        return new PointF[]{new PointF(x, y), new PointF(x + w, y + h), leftEye, rightEye,
                new PointF(x + 0.5f * w, y + 0.78f * h),
                new PointF(x + 0.27f * w, y + 0.62f * h), new PointF(x + 0.73f * w, y + 0.62f * h)};
    }

    private static Mat toGray(Bitmap bitmap) {
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        byte[] bytes = new byte[pixels.length];
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            // Luminance weights sum to 1000, so the result stays within 0 to 255 and fits one
            // unsigned byte.
            bytes[i] = (byte) ((Color.red(p) * 299 + Color.green(p) * 587 + Color.blue(p) * 114) / 1000);
        }
        Mat gray = new Mat(height, width, CV_8UC1);
        gray.data().put(bytes);
        equalizeHist(gray, gray);
        return gray;
    }

    private static RectVector detect(File cascade, Mat gray, int minSize) {
        CascadeClassifier classifier = new CascadeClassifier(cascade.getAbsolutePath());
        RectVector found = new RectVector();
        // A cascade that failed to load is empty; then nothing is detected, which reads as no face
        // or no eyes.
        if (!classifier.empty()) {
            // Scale step 1.1, three overlapping hits needed, and an empty maximum size meaning no
            // upper limit.
            classifier.detectMultiScale(gray, found, 1.1, 3, 0,
                    new org.bytedeco.opencv.opencv_core.Size(minSize, minSize),
                    new org.bytedeco.opencv.opencv_core.Size());
        }
        return found;
    }

    private static Rect largest(RectVector rects) {
        Rect best = null;
        for (long i = 0; i < rects.size(); i++) {
            Rect r = rects.get(i);
            if (best == null || r.area() > best.area()) {
                best = r;
            }
        }
        return best;
    }
}
