/**
 * Sine and cosine of whole degrees of any sign and size, scaled so that 10000 is 1.0, read from a
 * table of the first quadrant.
 */
public final class TrigLookup {
    private static final short[] sinTable = new short[91];

    static {
        for (int i = 0; i <= 90; i++) {
            sinTable[i] = (short) Math.floor(Math.sin(Math.toRadians(i)) * 10000 + 0.5);
        }
    }

    public static int sin(int degrees) {
        int d = degrees % 360;
        if (d < 0) {
            d += 360;
        }
        if (d <= 90) {
            return sinTable[d];
        } else if (d <= 180) {
            return sinTable[180 - d];
        } else if (d <= 270) {
            return -sinTable[d - 180];
        }
        return -sinTable[360 - d];
    }

    public static int cos(int degrees) {
        return sin(degrees % 360 + 90);
    }
}
