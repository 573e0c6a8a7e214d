/*
 * Reads a color array resource into an int array, using opaque black 0xFF000000 for any entry that
 * is not a color, and recycles the TypedArray before returning.
 */
package app.makeup.util;

import android.content.res.Resources;
import android.content.res.TypedArray;

public abstract class ColorArrayLoader {

    public static int[] loadColorArray(Resources resources, int  arrayResId) {
        TypedArray typedArray = resources.obtainTypedArray(  arrayResId);
        int colorCount = typedArray.length();
        int [] colorList = new int[colorCount];
        for (int i = 0; i < colorCount; i++) {
            colorList[i] = typedArray.getColor( i, 0xFF000000 );
        }
        typedArray.recycle();
        return colorList;
    }
}
