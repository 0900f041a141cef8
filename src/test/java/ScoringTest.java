/*
 * Sets TennisCanvas's counters directly and calls paint on this thread with an offscreen 176x208
 * image, then checks counters and sprites, the private sprites read by reflection. Emulator.start
 * supplies the MIDlet for the constructor, and @Before builds a fresh canvas for each test, so no
 * counts carry over.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

/** The rules of TennisCanvas, on a match screen that is painted here and never shown. */
public class ScoringTest {
    private TennisCanvas game;
    private Graphics g;

    @Before
    public void setUp() throws Exception {
        game = new TennisCanvas(Emulator.start());
        game.frameDelay = 0;
        g = Image.createImage(176, 208).getGraphics();
    }

    private Sprite sprite(String name) throws Exception {
        return (Sprite) Emulator.get(game, name);
    }

    private int frame(String name) throws Exception {
        return ((Integer) Emulator.get(sprite(name), "frameIndex")).intValue();
    }

    /**
     * The condition is checked before each paint, so at most 5001 paints run (i from 0 to 5000)
     * before the test fails with the description.
     */
    private void paintUntil(String what, Emulator.Condition condition) throws Exception {
        for (int i = 0; !condition.holds(); i++) {
            if (i > 5000) {
                throw new AssertionError("never " + what);
            }
            game.paint(g);
        }
    }

    @Test
    public void aGameTakesFourPointsAndTwoClearWithAdvantageBetween() throws Exception {
        // 4-3 leaves the game open with the advantage sprite at x 50; 4-4 is deuce and hides it.
        game.playerRallyPoints = 4;
        game.computerRallyPoints = 3;
        game.paint(g);
        assertEquals(0, game.playerGames);
        assertTrue(sprite("advantageSprite").visible);
        assertEquals(50, sprite("advantageSprite").x);

        game.playerRallyPoints = 4;
        game.computerRallyPoints = 4;
        game.paint(g);
        assertFalse("deuce", sprite("advantageSprite").visible);

        // 5-3 is four points and two clear, so the player takes the game; both rally counts reset
        // and serveDirection and playerDirection turn to -1.
        game.playerRallyPoints = 5;
        game.computerRallyPoints = 3;
        game.paint(g);
        assertEquals(1, game.playerGames);
        assertEquals(0, game.playerRallyPoints + game.computerRallyPoints);
        assertEquals("serve changes", -1, game.serveDirection);
        assertEquals("ends change", -1, game.playerDirection);

        // 3-4 moves the advantage sprite to x 112, and 3-5 gives the computer the game, turning
        // the serve back to 1.
        game.playerRallyPoints = 3;
        game.computerRallyPoints = 4;
        game.paint(g);
        assertEquals(112, sprite("advantageSprite").x);
        game.computerRallyPoints = 5;
        game.paint(g);
        assertEquals(1, game.computerGames);
        assertEquals(1, game.serveDirection);
        assertEquals(-1, game.computerDirection);
    }

    @Test
    public void aSetTakesSixGamesAndTwoClear() throws Exception {
        // 6-5 is not two clear but 7-5 is; then 4-6 wins a set for the computer, after the
        // player's set reset both game counts.
        game.playerGames = 6;
        game.computerGames = 5;
        game.paint(g);
        assertEquals(0, game.playerSets);
        game.playerGames = 7;
        game.paint(g);
        assertEquals(1, game.playerSets);
        assertEquals(0, game.playerGames + game.computerGames);

        game.computerGames = 6;
        game.playerGames = 4;
        game.paint(g);
        assertEquals(1, game.computerSets);
    }

    @Test
    public void twoSetsWinOrLoseTheMatchAndYesStartsAnother() throws Exception {
        // keyPressed is called directly because this canvas is never shown; the first LEFT_SOFT
        // only removes the banner and the second restarts with the sets cleared, and winLoseSprite
        // is expected on frame 0 for a win and 1 for a loss.
        game.playerSets = 2;
        game.paint(g);
        assertTrue(game.matchOver);
        assertEquals("win", 0, frame("winLoseSprite"));
        game.keyPressed(Emulator.LEFT_SOFT);
        assertTrue("the banner goes first", game.matchOver);
        game.keyPressed(Emulator.LEFT_SOFT);
        assertFalse(game.matchOver);
        assertEquals(0, game.playerSets);

        game.computerSets = 2;
        game.paint(g);
        assertTrue(game.matchOver);
        assertEquals("lose", 1, frame("winLoseSprite"));
        assertTrue(sprite("winLoseSprite").visible);
    }

    /** Serves with the power bar over 17 and paints until the point's comment shows. */
    private int serveAFaultAndComment() throws Exception {
        game.powerLevel = 18;
        // serveRequested is set directly because this canvas gets no key events; the loop then
        // paints until the comment appears.
        game.serveRequested = true;
        paintUntil("a fault comment", new Emulator.Condition() {
            public boolean holds() throws Exception {
                return sprite("commentSprite").visible;
            }
        });
        return frame("commentSprite");
    }

    @Test
    public void aFaultIsCommentedAndADoubleFaultLosesThePoint() throws Exception {
        // The first fault shows comment frame 5, scores nothing and keeps the same end serving;
        // the second, frame 6, is a double fault that gives the computer the point.
        assertEquals(5, serveAFaultAndComment());
        assertEquals(1, game.playerFaults);
        paintUntil("the second serve", new Emulator.Condition() {
            public boolean holds() {
                return game.serveNext && game.serveWaiting;
            }
        });
        assertEquals(0, game.playerRallyPoints + game.computerRallyPoints);
        assertEquals("the same end serves again", 1, game.playerDirection);

        assertEquals(6, serveAFaultAndComment());
        assertEquals(2, game.playerFaults);
        assertEquals(1, game.computerRallyPoints);
    }

    @Test
    public void angleAndSineCoverTheFourQuadrants() {
        // The eight ends lie 45 degrees apart, turning from +x toward +y, so ends[i] gives 45*i;
        // atan(0.5) = 26.57 rounds to 27 and atan(2) = 63.43 to 63.
        int[][] ends = {{10, 0}, {10, 10}, {0, 10}, {-10, 10}, {-10, 0}, {-10, -10}, {0, -10}, {10, -10}};
        for (int i = 0; i < ends.length; i++) {
            assertEquals(45 * i, game.computeAngle(0, 0, ends[i][0], ends[i][1]));
        }
        assertEquals("atan 0.5 rounds up", 27, game.computeAngle(0, 0, 100, 50));
        assertEquals(63, game.computeAngle(0, 0, 50, 100));

        // sin 30 is 0.5 at 8192, so this canvas scales 1.0 to 16384, not TrigLookup's 10000; -30
        // and 390 check that sign and whole turns are folded in.
        int[] degrees = {30, 150, 210, 330, -30, 390};
        int[] sines = {8192, 8192, -8192, -8192, -8192, 8192};
        for (int i = 0; i < degrees.length; i++) {
            assertEquals(sines[i], game.sin(degrees[i]));
        }
        assertEquals(8192, game.cos(60));
    }
}
