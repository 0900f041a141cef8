/*
 * Calls MenuCanvas's static text methods on raw bytes, without the emulator.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** MenuCanvas's bitmap font measures. */
public class TextTest {
    @Test
    public void wrapBreaksAtTheLastSpaceWithin155PixelsAndAtNewlines() {
        String text = "Tennis Mania offers a gameplay as that of original Tennis rules where one has to"
                + " win six games\nby a margin";
        // Every line must fit 155 and not start with a space, the second line's first word must
        // not fit on the first, and joining lines with spaces must give the text back, so breaks
        // only replace spaces or fall at the newline.
        String wrapped = MenuCanvas.wrapText(text.getBytes(), 155);
        String[] lines = wrapped.split("\n");
        assertTrue(lines.length > 3);
        for (int i = 0; i < lines.length; i++) {
            assertTrue(lines[i], MenuCanvas.getTextWidth(lines[i].getBytes()) <= 155);
            assertFalse(lines[i], lines[i].startsWith(" "));
        }
        String next = lines[0] + " " + lines[1].substring(0, lines[1].indexOf(' '));
        assertTrue("the next word would not fit", MenuCanvas.getTextWidth(next.getBytes()) > 155);
        assertEquals("by a margin", lines[lines.length - 1]);
        assertEquals(text.replace('\n', ' '), wrapped.replace('\n', ' '));
    }

    @Test
    public void widthSumsGlyphsAndSpacesButNotPastANewlineOrTheTable() {
        // A is 6 wide and a space 3, so "A B" is 15; "~" ends the count after A.
        assertEquals(6 + 3 + 6, MenuCanvas.getTextWidth("A B".getBytes()));
        assertEquals(151, MenuCanvas.getTextWidth("A\nB".getBytes()));
        assertEquals("stops at ~", 6, MenuCanvas.getTextWidth("A~B".getBytes()));
    }
}
