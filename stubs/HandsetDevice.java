// Stand-in for the handset, for MicroEmulator (--device HandsetDevice): serviceRepaints() called
// while painting returns at once, as on the phones, vibrate() prints what the motor is asked, and the
// number keys 2, 4, 6, 8 and 5 carry the game actions UP, LEFT, RIGHT, DOWN and FIRE, as on the phones.
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;

import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.device.ui.AlertUI;
import org.microemu.device.ui.CanvasUI;
import org.microemu.device.ui.CommandUI;
import org.microemu.device.ui.EventDispatcher;
import org.microemu.device.ui.FormUI;
import org.microemu.device.ui.ListUI;
import org.microemu.device.ui.TextBoxUI;
import org.microemu.device.ui.UIFactory;

public class HandsetDevice extends J2SEDevice {
    private UIFactory ui;
    private InputMethod input;

    public synchronized InputMethod getInputMethod() {
        if (input == null) {
            input = new J2SEInputMethod() {
                public int getGameAction(int keyCode) {
                    switch (keyCode) {
                    case Canvas.KEY_NUM2: return Canvas.UP;
                    case Canvas.KEY_NUM4: return Canvas.LEFT;
                    case Canvas.KEY_NUM6: return Canvas.RIGHT;
                    case Canvas.KEY_NUM8: return Canvas.DOWN;
                    case Canvas.KEY_NUM5: return Canvas.FIRE;
                    default: return super.getGameAction(keyCode);
                    }
                }
            };
        }
        return input;
    }

    public UIFactory getUIFactory() {
        if (ui == null) {
            final UIFactory base = super.getUIFactory();
            ui = new UIFactory() {
                public EventDispatcher createEventDispatcher(Display display) {
                    HandsetDispatcher dispatcher = new HandsetDispatcher();
                    dispatcher.thread = new Thread(dispatcher, "handset-event-thread");
                    dispatcher.thread.setDaemon(true);
                    dispatcher.thread.start();
                    return dispatcher;
                }

                public AlertUI createAlertUI(Alert alert) {
                    return base.createAlertUI(alert);
                }

                public CanvasUI createCanvasUI(Canvas canvas) {
                    return base.createCanvasUI(canvas);
                }

                public CommandUI createCommandUI(Command command) {
                    return base.createCommandUI(command);
                }

                public FormUI createFormUI(Form form) {
                    return base.createFormUI(form);
                }

                public ListUI createListUI(List list) {
                    return base.createListUI(list);
                }

                public TextBoxUI createTextBoxUI(TextBox textBox) {
                    return base.createTextBoxUI(textBox);
                }
            };
        }
        return ui;
    }

    public boolean vibrate(int duration) {
        System.out.println("vibrate " + duration + " ms");
        return true;
    }

    private static class HandsetDispatcher extends EventDispatcher {
        Thread thread;

        /**
         * On its own thread this dispatcher returns at once without servicing repaints, unlike
         * MicroEmulator's EventDispatcher; calls from any other thread still go to that method.
         */
        public void serviceRepaints() {
            if (Thread.currentThread() != thread) {
                super.serviceRepaints();
            }
        }
    }
}
