/*
 * Returns pseudo-random ints from one shared Random, with both bounds inclusive.
 */
package app.makeup.util;

import java.util.Random;

public abstract class RandomUtils {

    private final static Random random = new Random();

    public static int randomInRange(int min, int max ) {
        // nextFloat falls in [0,1), so for min 1 and max 6 the sum spans [1,7) and truncates to 1
        // through 6.
        return (int)(random.nextFloat() * (max - min + 1) + min );
    }

}
