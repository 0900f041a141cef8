/*
 * The title screen comes first without the splash and gives way to the menu on its timers alone; a
 * second OrbitCanvas, set directly, goes to the splash on the first SELECT and to the menu on the
 * next. showingSplash is read from whichever screen is current.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest {
    private static boolean showingSplash() throws Exception {
        return ((Boolean) Emulator.get(Emulator.current(), "showingSplash")).booleanValue();
    }

    @Test(timeout = 90000)
    public void titleAndSplashGiveWayToTheMenuByTimerOrKey() throws Exception {
        AceMidlet midlet = Emulator.start();
        Emulator.waitFor("the title", Emulator.shows(OrbitCanvas.class));
        assertFalse(showingSplash());
        Emulator.waitFor("the menu after the timers", Emulator.shows(MenuCanvas.class));

        // a second run of the title screen, skipped key by key
        midlet.display.setCurrent(new OrbitCanvas(midlet));
        Emulator.waitFor("the title again", Emulator.shows(OrbitCanvas.class));
        Emulator.key(Emulator.SELECT);
        assertTrue(showingSplash());
        Emulator.key(Emulator.SELECT);
        Emulator.waitFor("the menu", Emulator.shows(MenuCanvas.class));
    }
}
