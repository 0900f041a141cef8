/*
 * Builds Sprite over blank images after Emulator.start, so the image calls run in MicroEmulator. A
 * frame size must be positive and divide the image exactly: 15 into 64 leaves 4 and fails, while
 * 16 by 16 in 64 by 32 gives 4 by 2 = 8 frames, numbered 0 to 7.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class SpriteTest {
    private static Sprite sprite(int width, int height, int frameWidth, int frameHeight) throws Exception {
        Emulator.start();
        return new Sprite(Image.createImage(width, height), frameWidth, frameHeight);
    }

    private static void assertRejected(int width, int height, int frameWidth, int frameHeight) throws Exception {
        try {
            sprite(width, height, frameWidth, frameHeight);
            fail("frames " + frameWidth + "x" + frameHeight + " in " + width + "x" + height);
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void framesMustTileTheImageAndBeInRange() throws Exception {
        assertRejected(64, 32, 0, 16);
        assertRejected(64, 32, 16, 0);
        assertRejected(64, 32, 15, 16);
        assertRejected(64, 32, 16, 15);
        Sprite sprite = sprite(64, 32, 16, 16);
        assertEquals(8, sprite.frameCount);
        sprite.setFrame(7);
        int[] outside = {-1, 8};
        for (int i = 0; i < outside.length; i++) {
            try {
                sprite.setFrame(outside[i]);
                fail("frame " + outside[i]);
            } catch (IllegalArgumentException expected) {
            }
        }
    }

    @Test
    public void touchingCountsAsCollisionAndABoxNarrowsOnlyThisSprite() throws Exception {
        Sprite a = sprite(10, 10, 10, 10);
        Sprite b = sprite(10, 10, 10, 10);
        // Corners touching at (10, 10) count as a hit; at x 11 there is a gap and no hit.
        b.setPosition(10, 10);
        assertTrue(a.collidesWith(b));
        b.setPosition(11, 0);
        assertFalse(a.collidesWith(b));

        b.setPosition(5, 5);
        // A box narrows only the calling sprite: a's 4 by 4 box at the origin misses b at (5, 5),
        // b against a's full frame still hits, and a box at (6, 6) overlaps b.
        a.setBox(0, 0, 4, 4, true);
        assertFalse(a.collidesWith(b));
        assertTrue("the other sprite's box is not used", b.collidesWith(a));
        a.setBox(6, 6, 4, 4, true);
        assertTrue(a.collidesWith(b));
    }
}
