/*
 * Plays points and whole matches in the running emulator: newGame reaches a shown TennisCanvas
 * from the menu, and playPoint rigs the canvas's random sources and power bar, presses SELECT and
 * polls the canvas until one more point is scored. The tests share the one MIDlet that
 * Emulator.start keeps per JVM, and System.out is captured because the handset device prints each
 * vibrate request there.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Random;

import org.junit.Test;

public class MatchTest {
    /**
     * The match screen is polled for before the cast rather than taken to be current as soon as
     * Emulator.choose returns.
     */
    private static TennisCanvas newGame() throws Exception {
        Emulator.choose(Emulator.menu(), "NEW GAME");
        Emulator.waitFor("the match", Emulator.shows(TennisCanvas.class));
        return (TennisCanvas) Emulator.current();
    }

    private static int points(TennisCanvas game) {
        return game.playerRallyPoints + game.computerRallyPoints;
    }

    /** Serves without a fault and waits until the point is scored. */
    private static void playPoint(final TennisCanvas game) throws Exception {
        Emulator.waitFor("the serve", new Emulator.Condition() {
            public boolean holds() throws Exception {
                // All three flags must hold before the serve is rigged; serveReady is read through
                // Emulator.get's reflection, the other two directly.
                return game.serveWaiting && game.serveNext && Boolean.TRUE.equals(Emulator.get(game, "serveReady"));
            }
        });
        // Taken before SELECT so that the last wait counts exactly the one point this serve leads
        // to.
        final int before = points(game);
        // serve seed 1 draws 0, no ace; the power bar at 150 degrees stays far below a fault for
        // several frames
        game.serveRandom = new Random(1);
        game.playerRandom = new Random(1);
        game.wobbleAngle = 150;
        // Press and release are sent apart, not through Emulator.key, so SELECT is still held when
        // the canvas leaves serveWaiting and is released only after that.
        Emulator.display().keyPressed(Emulator.SELECT);
        Emulator.waitFor("the serve to start", new Emulator.Condition() {
            public boolean holds() {
                return !game.serveWaiting;
            }
        });
        Emulator.display().keyReleased(Emulator.SELECT);
        Emulator.waitFor("the ball to fly", new Emulator.Condition() {
            public boolean holds() {
                return game.ballY < 120;
            }
        });
        Emulator.waitFor("the point", new Emulator.Condition() {
            public boolean holds() {
                return points(game) == before + 1;
            }
        });
        assertEquals(0, game.playerFaults);
    }

    @Test(timeout = 90000)
    public void selectServesTheBallFliesAndThePointIsScored() throws Exception {
        playPoint(newGame());
    }

    @Test(timeout = 90000)
    public void menuKeyPausesTheMatchAndMatchEndOffersAnotherGame() throws Exception {
        final TennisCanvas game = newGame();
        // RIGHT_SOFT in the match opens the menu, and choosing CONTINUE returns to the same
        // canvas, now paused, which a SELECT resumes.
        Emulator.key(Emulator.RIGHT_SOFT);
        MenuCanvas menu = (MenuCanvas) Emulator.current();
        Emulator.choose(menu, "CONTINUE");
        assertSame(game, Emulator.current());
        assertEquals(Boolean.TRUE, Emulator.get(game, "paused"));
        Emulator.key(Emulator.SELECT);
        assertEquals(Boolean.FALSE, Emulator.get(game, "paused"));

        // The sets are written straight into the running canvas, which ends the match on a later
        // frame, so the test polls for matchOver instead of playing it out.
        game.playerSets = 2;
        Emulator.waitFor("the match to end", new Emulator.Condition() {
            public boolean holds() {
                return game.matchOver;
            }
        });
        // the first key hides the win or lose banner, the next answers the question
        for (int i = 0; game.matchOver; i++) {
            assertTrue(i < 2);
            Emulator.key(Emulator.LEFT_SOFT);
        }
        // Answering with LEFT_SOFT restarts on the same canvas with the sets cleared.
        assertEquals(0, game.playerSets);
        assertSame(game, Emulator.current());

        game.computerSets = 2;
        Emulator.waitFor("the match to end again", new Emulator.Condition() {
            public boolean holds() {
                return game.matchOver;
            }
        });
        // RIGHT_SOFT answers the other way; the loop stops as soon as the screen changes, after at
        // most two presses.
        for (int i = 0; Emulator.current() == game; i++) {
            assertTrue(i < 2);
            Emulator.key(Emulator.RIGHT_SOFT);
        }
        assertSame(menu, Emulator.current());
        assertEquals(4, ((String[]) Emulator.get(menu, "items")).length);
    }

    @Test(timeout = 90000)
    public void aFinishedPointVibratesOnlyWithTheSwitchOn() throws Exception {
        TennisCanvas game = newGame();
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            playPoint(game);
            assertTrue(printed.toString().contains("vibrate 200 ms"));
            Settings.setVibrationOn(false);
            printed.reset();
            playPoint(game);
            assertFalse(printed.toString().contains("vibrate"));
        } finally {
            System.setOut(out);
            Settings.setVibrationOn(true);
        }
    }
}
