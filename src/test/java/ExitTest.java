import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Ending the MIDlet ends it for the JVM, so this test has a JVM of its own (see pom.xml). */
public class ExitTest {
    @Test(timeout = 60000)
    public void rightSoftKeyInTheMainMenuEndsTheMidlet() throws Exception {
        final AceMidlet midlet = Emulator.start();
        MenuCanvas menu = Emulator.menu();
        Emulator.display().keyPressed(Emulator.RIGHT_SOFT);
        Emulator.waitFor("the MIDlet to end", new Emulator.Condition() {
            public boolean holds() {
                return MIDletBridge.getCurrentMIDlet() != midlet;
            }
        });
        assertNull(Emulator.get(menu, "thread"));
    }
}
