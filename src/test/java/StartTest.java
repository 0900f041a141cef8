import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest {
    private static Emulator.Condition shows(final Class screen) {
        return new Emulator.Condition() {
            public boolean holds() {
                return screen.isInstance(Emulator.current());
            }
        };
    }

    private static boolean showingSplash() throws Exception {
        return ((Boolean) Emulator.get(Emulator.current(), "showingSplash")).booleanValue();
    }

    @Test(timeout = 90000)
    public void titleAndSplashGiveWayToTheMenuByTimerOrKey() throws Exception {
        AceMidlet midlet = Emulator.start();
        Emulator.waitFor("the title", shows(OrbitCanvas.class));
        assertFalse(showingSplash());
        Emulator.waitFor("the menu after the timers", shows(MenuCanvas.class));

        // a second run of the title screen, skipped key by key
        midlet.display.setCurrent(new OrbitCanvas(midlet));
        Emulator.waitFor("the title again", shows(OrbitCanvas.class));
        Emulator.key(Emulator.SELECT);
        assertTrue(showingSplash());
        Emulator.key(Emulator.SELECT);
        Emulator.waitFor("the menu", shows(MenuCanvas.class));
    }
}
