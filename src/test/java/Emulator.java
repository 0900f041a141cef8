import java.lang.reflect.Field;

import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts AceMidlet once per JVM in MicroEmulator without a window, with the handset device from
 * stubs/, and presses its keys the way the emulator does.
 */
final class Emulator {
    static final int UP = -1, DOWN = -2, SELECT = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
    private static AceMidlet midlet;

    interface Condition {
        boolean holds() throws Exception;
    }

    static synchronized AceMidlet start() throws Exception {
        if (midlet == null) {
            System.setProperty("java.awt.headless", "true");
            Headless.main(new String[] {"--device", "HandsetDevice", "--appclassloader", "system", "AceMidlet"});
            waitFor("the MIDlet to start", new Condition() {
                public boolean holds() {
                    return MIDletBridge.getCurrentMIDlet() instanceof AceMidlet;
                }
            });
            midlet = (AceMidlet) MIDletBridge.getCurrentMIDlet();
        }
        return midlet;
    }

    /** Starts the MIDlet if need be and goes on to the menu from the title, splash or match. */
    static MenuCanvas menu() throws Exception {
        start();
        waitFor("the menu", new Condition() {
            public boolean holds() throws Exception {
                if (current() instanceof OrbitCanvas) {
                    key(SELECT);
                } else if (current() instanceof TennisCanvas) {
                    key(RIGHT_SOFT);
                }
                return current() instanceof MenuCanvas;
            }
        });
        return (MenuCanvas) current();
    }

    static Condition shows(final Class screen) {
        return new Condition() {
            public boolean holds() {
                return screen.isInstance(current());
            }
        };
    }

    /** Moves the main menu's selection down to the item with this label and selects it. */
    static void choose(MenuCanvas menu, String label) throws Exception {
        for (int i = 0; !label.equals(((String[]) get(menu, "items"))[selected(menu)]); i++) {
            if (i > 5) {
                throw new AssertionError("no menu item " + label);
            }
            key(DOWN);
        }
        key(SELECT);
    }

    static int selected(MenuCanvas menu) throws Exception {
        return ((Integer) get(menu, "selected")).intValue();
    }

    static int state(MenuCanvas menu) throws Exception {
        return ((Integer) get(menu, "state")).intValue();
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    static Displayable current() {
        return display().getCurrent();
    }

    /** Presses and releases a key, and returns once the event thread has handled both. */
    static void key(int code) throws Exception {
        display().keyPressed(code);
        display().keyReleased(code);
        sync();
    }

    /**
     * Waits until the event thread has handled everything put to it before, and in a second round
     * what those events put on in turn (setCurrent shows a screen through the event thread).
     */
    static void sync() throws Exception {
        for (int round = 0; round < 2; round++) {
            final boolean[] done = new boolean[1];
            display().getDisplay().callSerially(new Runnable() {
                public void run() {
                    done[0] = true;
                }
            });
            waitFor("the event thread", new Condition() {
                public boolean holds() {
                    return done[0];
                }
            });
        }
    }

    static void waitFor(String what, Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(10);
        }
    }

    static Object get(Object target, String name) throws Exception {
        Class c = target.getClass();
        while (true) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(target);
            } catch (NoSuchFieldException e) {
                c = c.getSuperclass();
                if (c == null) {
                    throw e;
                }
            }
        }
    }
}
