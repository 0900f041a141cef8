/*
 * Checks TrigLookup against rounded values, e.g. 1430 folds to 350, so sin is -1736, and cos, as
 * sin(440) = sin(80), is 9848.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class TrigLookupTest {
    @Test
    public void wholeDegreesOfAnySignAndSizeScaledTo10000() {
        int[] degrees = {0, 30, 90, 150, 180, 270, 330, -30, -90, 1430, -1430};
        int[] sines = {0, 5000, 10000, 5000, 0, -10000, -5000, -5000, -10000, -1736, 1736};
        int[] cosines = {10000, 8660, 0, -8660, -10000, 0, 8660, 8660, 0, 9848, 9848};
        for (int i = 0; i < degrees.length; i++) {
            assertEquals("sin " + degrees[i], sines[i], TrigLookup.sin(degrees[i]));
            assertEquals("cos " + degrees[i], cosines[i], TrigLookup.cos(degrees[i]));
        }
    }
}
