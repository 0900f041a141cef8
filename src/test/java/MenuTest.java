/*
 * Drives MenuCanvas with keys through the emulator and reads its private state, selection, items,
 * settings and scroll through Emulator.get, with MAIN, HELP, ABOUT and OPTIONS as the state values
 * expected for each screen. Emulator.menu does not leave a submenu, so each test that enters one
 * ends back in MAIN for the next.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class MenuTest {
    private static final int MAIN = 2, HELP = 6, ABOUT = 7, OPTIONS = 9;

    /**
     * From the first item, UP wraps to the last, e.g. 3 of 4 items, and DOWN wraps back to 0.
     */
    private static void assertWrapsOver(int items, MenuCanvas menu) throws Exception {
        assertEquals(0, Emulator.selected(menu));
        Emulator.key(Emulator.UP);
        assertEquals(items - 1, Emulator.selected(menu));
        Emulator.key(Emulator.DOWN);
        assertEquals(0, Emulator.selected(menu));
    }

    @Test(timeout = 60000)
    public void selectionWrapsOverFourItemsThenFiveWithContinueFirst() throws Exception {
        MenuCanvas menu = Emulator.menu();
        assertWrapsOver(4, menu);

        Emulator.choose(menu, "NEW GAME");
        Emulator.waitFor("the match", Emulator.shows(TennisCanvas.class));
        // Leaving the match keeps the same MenuCanvas, now with CONTINUE first, which makes five
        // items.
        Emulator.key(Emulator.RIGHT_SOFT);
        assertSame(menu, Emulator.current());
        assertEquals("CONTINUE", ((String[]) Emulator.get(menu, "items"))[0]);
        assertWrapsOver(5, menu);
    }

    @Test(timeout = 60000)
    public void optionsFlipSoundAndVibrationAndGoBack() throws Exception {
        MenuCanvas menu = Emulator.menu();
        Emulator.choose(menu, "OPTION");
        assertEquals(OPTIONS, Emulator.state(menu));
        // Fetched once and read after each key, so the test expects the canvas to update this same
        // array in place.
        String[] labels = (String[]) Emulator.get(menu, "settings");

        // The selection starts on the sound row; each SELECT flips one switch, and both end on
        // again because Settings is static and shared.
        Emulator.key(Emulator.SELECT);
        assertFalse(Settings.isSoundOn());
        assertEquals("Sound Off", labels[0]);
        Emulator.key(Emulator.DOWN);
        Emulator.key(Emulator.SELECT);
        assertFalse(Settings.isVibrationOn());
        assertEquals("Vibration Off", labels[1]);
        Emulator.key(Emulator.SELECT);
        assertTrue(Settings.isVibrationOn());
        assertEquals("Vibration On", labels[1]);
        Emulator.key(Emulator.UP);
        Emulator.key(Emulator.SELECT);
        assertTrue(Settings.isSoundOn());

        Emulator.key(Emulator.RIGHT_SOFT);
        assertEquals(MAIN, Emulator.state(menu));
    }

    @Test(timeout = 60000)
    public void helpScrollsBetweenZeroAndMinus99() throws Exception {
        MenuCanvas menu = Emulator.menu();
        Emulator.choose(menu, "HELP");
        assertEquals(HELP, Emulator.state(menu));
        // Four DOWN presses are expected to reach the bottom at -99 and four UP presses to come
        // back to 0.
        for (int i = 0; i < 4; i++) {
            Emulator.key(Emulator.DOWN);
        }
        assertEquals(-99, Emulator.get(menu, "scroll"));
        for (int i = 0; i < 4; i++) {
            Emulator.key(Emulator.UP);
        }
        assertEquals(0, Emulator.get(menu, "scroll"));
        Emulator.key(Emulator.RIGHT_SOFT);
        assertEquals(MAIN, Emulator.state(menu));
    }

    @Test(timeout = 60000)
    public void aboutReturnsByItselfOrOnSelect() throws Exception {
        final MenuCanvas menu = Emulator.menu();
        Emulator.choose(menu, "ABOUT");
        assertEquals(ABOUT, Emulator.state(menu));
        // The credits are expected to return to MAIN without a key within waitFor's 30 seconds;
        // the second visit is cut short by SELECT.
        Emulator.waitFor("the credits to end", new Emulator.Condition() {
            public boolean holds() throws Exception {
                return Emulator.state(menu) == MAIN;
            }
        });
        Emulator.choose(menu, "ABOUT");
        assertEquals(ABOUT, Emulator.state(menu));
        Emulator.key(Emulator.SELECT);
        assertEquals(MAIN, Emulator.state(menu));
    }
}
