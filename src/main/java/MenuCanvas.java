/*
 * Draws and drives the game's menu screens on a full-screen canvas using its own bitmap font. A
 * loop thread started by startMenu advances animation counters and timed state changes, then
 * repaints each pass. keyPressed moves between the main list, the options list, the help text and
 * the credits, and calls back into the MIDlet to start, resume or quit. Text is drawn glyph by
 * glyph from one font image whose per-character pixel widths come from the widths table, and
 * wrapText uses the same widths to break the help text. Layout assumes a 176 by 208 design area
 * centred on the actual screen.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuCanvas extends FullCanvas implements Runnable
{
    /**
     * Static because the static drawText and drawCredits use it without an instance; the
     * constructor loads it.
     */
    private static Image fontImage;
    private final AceMidlet midlet;
    private static int x;
    private static int y;
    private int lineHeight = 25;
    /**
     * Vertical offset of the first list row inside the layout; each later row is lineHeight (25)
     * pixels lower.
     */
    private static int itemY;
    private static int screenHeight;
    private static int screenWidth;
    // 2 main menu, 5 message, 6 help, 7 about, 9 options
    private int state;
    private String[] items = {
        "NEW GAME", "OPTION", "HELP", "ABOUT"};
    /**
     * Animation counters reset on each return to the main list. In the list states the loop slides
     * slideX toward half the screen width and slideY up to 24, and on the credits screen slideY
     * counts down as a timer.
     */
    private int slideX;
    private int slideY;
    /**
     * Starting from wobble 1 and wobbleDir -1, the loop gives 0, then -1, which flips the
     * direction, then climbs to 5 and flips again, so wobble swings over -1..5.
     */
    private int wobbleDir;
    private int wobble;
    private int selected;
    /**
     * Counts loop passes; state 5 goes back to the main list on the first pass where this exceeds
     * 30.
     */
    private int tick;
    /**
     * The loop runs only while its own thread is the one stored here, so clearing or replacing
     * this field makes the old loop end after its current pass.
     */
    private Thread thread;
    private String message;
    private static String help;
    /**
     * Static labels, rewritten with On or Off from Settings at construction and on each toggle.
     */
    private static String[] settings = {
        "Sound", "Vibration"};
    private Image background;
    private Image imgBall;
    /**
     * Vertical offset of the help text in pixels, stepped by 33 between 0 and -99.
     */
    private int scroll;
    /**
     * Glyph width in pixels, indexed by character code minus 33. The 90 entries cover codes 33
     * through 122; space (3 pixels) and newline are handled outside the table.
     */
    public static byte[] widths = {
        3, 4, 6, 6, 7, 7, 2, 4, 4, 6, 6, 3, 5, 3, 4, 6, 
        4, 6, 6, 6, 6, 6, 6, 6, 6, 3, 3, 5, 5, 5, 6, 7, 
        6, 6, 6, 6, 6, 6, 6, 6, 3, 5, 7, 5, 8, 7, 7, 6, 
        7, 6, 5, 7, 6, 7, 8, 7, 7, 6, 4, 4, 4, 4, 7, 3, 
        6, 6, 5, 6, 6, 4, 6, 6, 3, 4, 6, 3, 8, 6, 6, 6, 
        6, 5, 5, 4, 6, 6, 8, 6, 6, 6};

    public MenuCanvas(final AceMidlet midlet) {
        this.state = 2;
        this.selected = 0;
        this.midlet = midlet;
        screenWidth = this.getWidth();
        screenHeight = this.getHeight();
        // Offsets that centre the 176 by 208 layout; on a 240 by 320 screen x is 32 and y is 56,
        // and on a smaller screen they go negative.
        x = (screenWidth - 176) / 2;
        y = (screenHeight - 208) / 2;
        this.slideX = screenWidth;
        this.slideY = 0;
        // Any of these images may be null if its resource is missing, since loadImage swallows the
        // failure.
        fontImage = loadImage("font.png");
        this.background = loadImage("menu.png");
        this.imgBall = loadImage("menuball.png");
        itemY = 50;
        settings[0] = "Sound " + (Settings.isSoundOn() ? "On" : "Off");
        settings[1] = "Vibration " + (Settings.isVibrationOn() ? "On" : "Off");
        // Wrapped once here at 155 pixels, so drawing the help screen only scrolls the prepared
        // string.
        MenuCanvas.help = wrapText(("\nIntroduction:\n\n" +
                "Tennis Mania is a game of  tennis where"
                + " one gets to play and feel real "
                + "tennis. Tennis Mania offers a gameplay as that of original Tennis rules where"
                + " one has to win six games by a margin of two or more per set and the first player to win two sets "
                + "wins  the match.\n\n"
                + "Controls:\n"+
                "---------\n"+
                "Key      Use\n\n"+
                "2          Move towards Net\n"+
                "4          Move Right\n"+
                "6          Move Left\n"+
                "8          Move towards Baseline\n"+
                "5          Play shot\n").getBytes(), 155);
    }

    /**
     * Each pass updates counters for the current state, then waits so the pass lasts at least
     * about 5 ms. It then requests a repaint and blocks in serviceRepaints until that paint
     * completes. Exceptions inside a pass are swallowed so the loop keeps running.
     */
    public final void run() {
        final Thread currentThread = Thread.currentThread();
        while (currentThread == this.thread) {
            try {
                final long currentTimeMillis = System.currentTimeMillis();
                ++this.tick;
                switch (this.state) {
                    // State 2 falls through into state 3, so both list states share the slide and
                    // wobble animation.
                    case 2: {}
                    case 3: {
                        if (this.slideX > MenuCanvas.screenWidth / 2) {
                            this.slideX -= 2;
                        }
                        if (this.slideY < 24) {
                            ++this.slideY;
                        }
                        this.wobble += this.wobbleDir;
                        if (this.wobble >= 0 && this.wobble <= 4) {
                            break;
                        }
                        this.wobbleDir *= -1;
                        break;
                    }
                    case 5: {
                        if (this.tick > 30) {
                            this.message = "";
                            this.selected = 0;
                            MenuCanvas.itemY = 50;
                            this.state = 2;
                            this.slideX = MenuCanvas.screenWidth;
                            this.slideY = 0;
                        }
                        break;
                    }
                    case 7: {
                        // The credits screen acts as a timer: slideY steps down one per pass from
                        // 0 to -375 (15 × 25). A simulated select key then returns to the main
                        // list, so the credits close after about 375 passes.
                        if (this.slideY > -15 * this.lineHeight) {
                            --this.slideY;
                            break;
                        }
                        this.keyPressed(KEY_NUM5);
                        break;
                    }
                }
                final long diff = System.currentTimeMillis() - currentTimeMillis;
                if (diff < 5L) {
                    // wait needs this object's monitor; it sleeps for the rest of the 5 ms unless
                    // notified sooner.
                    synchronized (this) {
                        this.wait(5L - diff);
                    }
                }
                else {
                    Thread.yield();
                }
            }
            catch (Exception ex) {}
            // Outside the try, so a pass that threw still repaints.
            this.repaint();
            this.serviceRepaints();
        }
    }

    /**
     * Numeric keys use the Canvas constants and other keys use raw negative codes. -7 quits from
     * the main list or goes back to it from the other screens, and -6 acts like 5 in the list
     * states. -5 acts like 5, and -1 and -2 act like 2 and 8.
     */
    public final void keyPressed(final int keyCode) {
        switch (keyCode) {
            case -7: {
                // The loop thread is stopped before the MIDlet is asked to exit, so it does not
                // keep repainting.
                if (this.state == 2) {
                    this.stopThread();
                    this.midlet.mainmenuscreenQuit();
                    return;
                }
                if (this.state == 3 || this.state == 6 || this.state == 7 || this.state == 9) {
                    this.selected = 0;
                    MenuCanvas.itemY = 50;
                    this.wobbleDir = -1;
                    this.wobble = 1;
                    this.state = 2;
                    this.slideX = MenuCanvas.screenWidth;
                    this.slideY = 0;
                    return;
                }
                break;
            }
            case -6: {
                if (this.state == 2 || this.state == 3) {
                    this.keyPressed(KEY_NUM5);
                    return;
                }
                break;
            }
            // The 5 key is used throughout as select.
            case KEY_NUM5:
            case -5: {
                // States 5, 6 and 7 reset to the main list and then fall through to default, which
                // only breaks; states 3 and 4 ignore select.
                switch (this.state) {
                    case 5: {}
                    case 6: {}
                    case 7: {
                        this.selected = 0;
                        MenuCanvas.itemY = 50;
                        this.wobbleDir = -1;
                        this.wobble = 1;
                        this.state = 2;
                        this.slideX = MenuCanvas.screenWidth;
                        this.slideY = 0;
                    }
                    default: {
                        break;
                    }
                    case 4: {
                        return;
                    }
                    case 3: {
                        return;
                    }
                    case 2: {
                        // Items are matched by label rather than index because showFullMenu puts
                        // CONTINUE first and shifts every other entry down by one.
                        if (this.items[this.selected].equals("CONTINUE")) {
                            this.midlet.resumeGame();
                            return;
                        }
                        else if (this.items[this.selected].equals("NEW GAME")) {
                            this.midlet.newGame();
                            this.selected = 0;
                            return;
                        }
                        else if (this.items[this.selected].equals("OPTION")) {
                            this.message = "Option";
                            MenuCanvas.itemY = 50;
                            this.slideX = MenuCanvas.screenWidth;
                            this.slideY = 0;
                            this.state = 9;
                            this.selected = 0;
                            return;
                        }
                        else if (this.items[this.selected].equals("HELP")) {
                            this.slideY = (MenuCanvas.screenHeight - 30) / this.lineHeight;
                            this.state = 6;
                            this.selected = 0;
                            return;
                        }
                        else {
                            if (this.items[this.selected].equals("ABOUT")) {
                                this.slideY = 0;
                                this.state = 7;
                                this.selected = 0;
                                return;
                            }
                            break;
                        }
                    }
                    // In the options list selected is only 0 or 1; select flips the chosen setting
                    // and rebuilds its label from the new value.
                    case 9: {
                        switch (this.selected) {
                            case 0: {
                                Settings.setSoundOn(!Settings.isSoundOn());
                                MenuCanvas.settings[0] = "Sound " + (Settings.isSoundOn() ? "On" : "Off");
                                return;
                            }
                            case 1: {
                                Settings.setVibrationOn(!Settings.isVibrationOn());
                                MenuCanvas.settings[1] = "Vibration " + (Settings.isVibrationOn() ? "On" : "Off");
                                return;
                            }
                        }
                    }
                }
                break;
            }
            case KEY_NUM8:
            case -2: {
                if (this.state == 2) {
                    // itemCount is 4 or 5 depending on which list is active; after the last item
                    // the selection goes back to the first.
                    this.selected = (this.selected + 1) % this.itemCount;
                    return;
                }
                // With two rows, a step of one modulo 2 reaches the other row in either direction,
                // so up and down share this formula.
                if (this.state == 3 || this.state == 9) {
                    this.selected = (this.selected + 1) % 2;
                    return;
                }
                if (this.state == 6 && this.scroll > -99) {
                    this.scroll -= 33;
                    return;
                }
                break;
            }
            case -1:
            case KEY_NUM2: {
                if (this.state == 2) {
                    // Before the first item the selection goes to the last; for example, 0 with
                    // five items becomes 4.
                    this.selected = ((this.selected - 1 < 0) ? (this.itemCount - 1) : (this.selected - 1));
                    return;
                }
                if (this.state == 3 || this.state == 9) {
                    this.selected = (this.selected + 1) % 2;
                    return;
                }
                if (this.state == 6 && this.scroll < 0) {
                    this.scroll += 33;
                    return;
                }
                break;
            }
        }
    }

    /**
     * Every frame clears to the backdrop colour and draws the centred background, then overlays
     * the current state's content. A draw error is only logged, leaving that frame partly drawn.
     */
    public final void paint(final Graphics graphics) {
        graphics.setColor(2841603);
        graphics.fillRect(0, 0, MenuCanvas.screenWidth, MenuCanvas.screenHeight);
        graphics.drawImage(this.background, this.getWidth() / 2, this.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
        try {
            switch (this.state) {
                case 2: {
                    for (int i = 0; i < this.items.length; ++i) {
                        // Row i sits at itemY + i × 25 below the layout top; with itemY 50, row 2
                        // is at y + 100 and its underline at y + 110. drawText treats any align
                        // other than 1 or 2 as left, so 16 | 1 (17) draws left-aligned from x +
                        // 95.
                        drawText(graphics, this.items[i], MenuCanvas.x + 95, MenuCanvas.y + MenuCanvas.itemY + i * this.lineHeight, 16 | 0x1);
                        graphics.setColor(5081882);
                        graphics.drawLine(MenuCanvas.x + 75, MenuCanvas.y + MenuCanvas.itemY + 10 + i * this.lineHeight, MenuCanvas.x + 150, MenuCanvas.y + MenuCanvas.itemY + 10 + i * this.lineHeight);
                    }
                    graphics.setColor(11763739);
                    // The ball image marks the selected row at the same height as its label.
                    graphics.drawImage(this.imgBall, MenuCanvas.x + 85, MenuCanvas.y + MenuCanvas.itemY + this.selected * this.lineHeight, Graphics.TOP | Graphics.HCENTER);
                    // Align 0 starts SELECT at the left edge; align 1 right-aligns EXIT so it ends
                    // at the screen's right edge.
                    drawText(graphics, "SELECT", 1, MenuCanvas.screenHeight - 10, 0);
                    drawText(graphics, "EXIT", MenuCanvas.screenWidth, MenuCanvas.screenHeight - 10, 1);
                    break;
                }
                case 9: {
                    for (int i = 0; i < 2; ++i) {
                        drawText(graphics, MenuCanvas.settings[i], MenuCanvas.x + 95, MenuCanvas.y + MenuCanvas.itemY + i * this.lineHeight, 16 | 0x1);
                        graphics.setColor(5081882);
                        graphics.drawLine(MenuCanvas.x + 75, MenuCanvas.y + MenuCanvas.itemY + 10 + i * this.lineHeight, MenuCanvas.x + 160, MenuCanvas.y + MenuCanvas.itemY + 10 + i * this.lineHeight);
                    }
                    graphics.setColor(11763739);
                    drawText(graphics, MenuCanvas.settings[this.selected], MenuCanvas.x + 95, MenuCanvas.y + MenuCanvas.itemY + this.selected * this.lineHeight, 16 | 0x1);
                    graphics.drawImage(this.imgBall, MenuCanvas.x + 85, MenuCanvas.y + MenuCanvas.itemY + this.selected * this.lineHeight, Graphics.TOP | Graphics.HCENTER);
                    drawText(graphics, "BACK", MenuCanvas.screenWidth, MenuCanvas.screenHeight - 10, 1);
                    break;
                }
                case 5: {
                    // 1 | 0x40 is neither 1 nor 2, so the message is drawn left-aligned from x +
                    // 44.
                    drawText(graphics, this.message, MenuCanvas.x + 44, MenuCanvas.y + 104, 1 | 0x40);
                    break;
                }
                case 6: {
                    graphics.setColor(2841603);
                    graphics.fillRect(0, 0, MenuCanvas.screenWidth, MenuCanvas.screenHeight);
                    // Align 2 centres on x + 88, the horizontal middle of the 176-pixel layout.
                    drawText(graphics, "TENNIS MANIA 2005", MenuCanvas.x + 88, MenuCanvas.y + 10, 2);
                    this.drawHelpText(graphics);
                    // drawHelpText narrows the clip, so the full screen is restored before the
                    // BACK label is drawn.
                    graphics.setClip(0, 0, MenuCanvas.screenWidth, MenuCanvas.screenHeight);
                    drawText(graphics, "BACK", MenuCanvas.screenWidth, MenuCanvas.screenHeight - 10, 1);
                    break;
                }
                case 7: {
                    drawCredits(graphics, 88);
                    drawText(graphics, "BACK", MenuCanvas.screenWidth, MenuCanvas.screenHeight - 10, 1);
                    break;
                }
            }
        }
        catch (Exception ex) {
            System.out.println("Error : Menu Canvas : paint screen No" + this.state + "Item no :" + this.selected + ex);
        }
    }

    /**
     * Relies on the static layout fields set by the constructor. offsetX is the horizontal centre
     * for every centred line, and the clip keeps the lines out of the top 10 and bottom 14 pixels
     * until it is reset at the end.
     */
    public static final void drawCredits(final Graphics graphics, final int offsetX) {
        graphics.setColor(2841603);
        graphics.fillRect(0, 0, MenuCanvas.screenWidth, MenuCanvas.screenHeight);
        graphics.setClip(0, 10, MenuCanvas.screenWidth, MenuCanvas.screenHeight - 24);
        drawText(graphics, "Tennis Mania", MenuCanvas.x + offsetX, MenuCanvas.y + 35, 2);
        drawText(graphics, "Version 1.0", MenuCanvas.x + offsetX, MenuCanvas.y + 50, 2);
        drawText(graphics, "Developed at ", MenuCanvas.x + offsetX, MenuCanvas.y + 65, 2);
        drawText(graphics, "Palegate Labs", MenuCanvas.x + offsetX, MenuCanvas.y + 80, 2);
        drawText(graphics, "Help and support @", MenuCanvas.x + offsetX, MenuCanvas.y + 95, 2);
        drawText(graphics, "www.palegate.example", MenuCanvas.x + offsetX, MenuCanvas.y + 110, 2);
        drawText(graphics, "Thanks for playing", MenuCanvas.x + offsetX, MenuCanvas.y + 125, 2);
        drawText(graphics, "Tennis Mania", MenuCanvas.x + offsetX, MenuCanvas.y + 140, 2);
        drawText(graphics, "Palegate Team", MenuCanvas.x + offsetX, MenuCanvas.y + 155, 2);
        drawText(graphics, "BACK", MenuCanvas.screenWidth, MenuCanvas.screenHeight - 10, 1);
        graphics.setClip(0, 0, MenuCanvas.screenWidth, MenuCanvas.screenHeight);
    }

    /**
     * Limits drawing to a 150 by 165 window at layout point (10, 25), so scrolled lines outside it
     * are hidden. drawText restores this clip after each glyph, so the window holds for the whole
     * text.
     */
    private final void drawHelpText(final Graphics graphics) {
        graphics.setClip(MenuCanvas.x + 10, MenuCanvas.y + 25, 150, 165);
        drawText(graphics, MenuCanvas.help, MenuCanvas.x + 10, MenuCanvas.y + 25 + this.scroll, 0);
    }

    /**
     * Clearing the field first makes any running loop exit; then a new loop thread starts and the
     * selection and animation counters are reset. Synchronized with stopThread so changes to the
     * thread field do not interleave.
     */
    public final synchronized void startMenu() {
        this.thread = null;
        System.gc();
        this.thread = new Thread(this);
        this.thread.start();
        this.selected = 0;
        MenuCanvas.itemY = 50;
        this.wobbleDir = -1;
        this.wobble = 1;
        this.slideX = MenuCanvas.screenWidth;
        this.slideY = 0;
    }

    public final synchronized void stopThread() {
        this.thread = null;
        System.gc();
    }

    /**
     * Returns null on failure instead of throwing, the same as the MIDlet's loader.
     */
    private static Image loadImage(final String s) {
        Image image = null;
        System.gc();
        try {
            image = Image.createImage("/" + s);
        }
        catch (Exception ex) {
            System.out.println("Error on Loading Image splash Screen : " + s);
        }
        return image;
    }

    /**
     * Draws a string with the bitmap font, one byte per character. Align 2 centres the text on
     * textX, 1 makes it end at textX, and any other value starts it there. For example, a 40-pixel
     * string centred at 88 starts at 68.
     */
    public static final void drawText(final Graphics graphics, final String s, int textX, int textY, final int align) {
        final int clipX = graphics.getClipX();
        final int clipY = graphics.getClipY();
        final int clipWidth = graphics.getClipWidth();
        final int clipHeight = graphics.getClipHeight();
        final int startX = textX;
        final int textWidth = getTextWidth(s.getBytes());
        if (align == 2) {
            textX -= textWidth / 2;
        }
        else if (align == 1) {
            textX -= textWidth;
        }
        final byte[] bytes;
        for (int count = (bytes = s.getBytes()).length, i = 0; i < count; ++i) {
            final int glyph;
            // the font image holds glyphs in columns of 16, each cell 8 pixels wide and high
            final int glyphX = (glyph = bytes[i] - 33) >> 4 << 3;
            switch (bytes[i]) {
                // Later lines restart at the textX passed in, because startX is captured before
                // the alignment shift.
                case 10: {
                    textY += 11;
                    textX = startX;
                    break;
                }
                case 32: {
                    textX += 3;
                    break;
                }
                default: {
                    // Clipping to this glyph's cell and shifting the whole font image lets only
                    // that one character show.
                    graphics.clipRect(textX, textY, widths[glyph], 8);
                    graphics.drawImage(MenuCanvas.fontImage, textX - glyphX, textY - (glyph - (glyphX >> 3 << 4) << 3), Graphics.TOP | Graphics.LEFT);
                    textX += widths[glyph];
                    // Puts back the clip that was in force on entry, so a caller's clip window
                    // survives each glyph.
                    graphics.setClip(clipX, clipY, clipWidth, clipHeight);
                    break;
                }
            }
        }
    }

    /**
     * Greedy pixel word wrap using the same width table as drawText. Spaces cost 3 pixels except
     * at the start of a line, where they are skipped. When a character pushes the line past
     * maxWidth, the output is cut back from index lastSpace to the current position and a newline
     * is appended. Reading then resumes at that space, which counts as a leading space on the new
     * line.
     */
    public static final String wrapText(final byte[] text, final int maxWidth) {
        int pos = 0;
        int count = 0;
        final StringBuffer sb = new StringBuffer("");
        while (pos < text.length) {
            int lineWidth = 0;
            int lastSpace = -1;
            while (pos < text.length) {
                if (text[pos] == 32) {
                    // A space at the start of a line adds no width and is not copied, so wrapped
                    // lines do not begin with a space.
                    lineWidth += ((lineWidth == 0) ? 0 : 3);
                    if (lineWidth != 0) {
                        sb.append((char)text[pos]);
                    }
                    lastSpace = pos;
                    ++pos;
                }
                else {
                    if (text[pos] == 10) {
                        sb.append((char)text[pos]);
                        ++pos;
                        break;
                    }
                    lineWidth += widths[text[pos] - 33];
                    sb.append((char)text[pos]);
                    ++pos;
                    if (lineWidth > maxWidth) {
                        // drop the word that overflowed and read it again on the next line
                        sb.delete(lastSpace, pos);
                        pos = lastSpace;
                        sb.append('\n');
                        break;
                    }
                }
            }
        }
        return sb.toString();
    }

    /**
     * Adds the table width for each glyph and 3 pixels for each space. Any newline makes it return
     * 151 at once, a fixed width for multi-line text. A byte outside the table throws, and the
     * catch returns the width summed so far.
     */
    public static final int getTextWidth(final byte[] text) {
        int width = 0;
        try {
            for (int i = 0; i < text.length; ++i) {
                if (text[i] == 32) {
                    width += 3;
                }
                else {
                    if (text[i] == 10) {
                        return 151;
                    }
                    width += widths[text[i] - 33];
                }
            }
            return width;
        }
        catch (Exception ex) {
            return width;
        }
    }

    /**
     * Used once a game exists: CONTINUE goes first, and keyPressed maps it to resumeGame.
     */
    public final void showFullMenu() {
        this.items = new String[5];
        this.items[0] = "CONTINUE";
        this.items[1] = "NEW GAME";
        this.items[2] = "OPTION";
        this.items[3] = "HELP";
        this.items[4] = "ABOUT";
        this.itemCount = 5;
    }
    /**
     * Must equal items.length, because up and down wrap the selection by this count.
     */
    private int itemCount = 4;
    public final void showBasicMenu() {
        this.items = new String[4];
        this.items[0] = "NEW GAME";
        this.items[1] = "OPTION";
        this.items[2] = "HELP";
        this.items[3] = "ABOUT";
        this.itemCount = 4;
    }
}
