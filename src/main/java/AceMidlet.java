/*
 * Switches the device display between a splash canvas, the shared menu canvas, a game canvas and
 * error alerts, and handles the MIDlet lifecycle calls. The constructor builds the menu once, and
 * startApp shows the splash on first launch and puts back the previous screen afterwards. newGame
 * builds a fresh game canvas and switches the menu to its longer list with CONTINUE. resumeGame
 * reuses that canvas, so it depends on newGame having run first.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class AceMidlet extends MIDlet {
    public boolean loadgameFlag = false;
    public short pauseControl = 0;
    public Display display;
    private Alert alert;
    private OrbitCanvas splash;
    private TennisCanvas game;
    private MenuCanvas menu;

    public AceMidlet() {
        display = Display.getDisplay(this);
	      menu = new MenuCanvas(this);
    }

    public void startApp() {
        Displayable current = this.display.getCurrent();

  	  	// A null current screen means this is the first start; on any later startApp call the
  	  	// screen that was showing is restored.
  	  	if(current == null) {
            try {
	            splash = new OrbitCanvas(this);
                display.setCurrent(splash);
	        }
            catch(Exception exc) {
                System.out.println("inside ace midlet start app");
                menu.startMenu();
                showError(null);
            }
        }

        else {
            display.setCurrent(current);
        }
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
        System.gc();
        notifyDestroyed();
    }

    public void mainMenuExit() {
      destroyApp(false);
    }
    
    /**
     * Each call replaces the previous game canvas, so any earlier game state is dropped.
     */
    public void newGame() {
        try {
            {
            pauseControl = 0;
            game = new TennisCanvas(this);
            menu.showFullMenu();
            game.startGame();
            display.setCurrent(game);
            }
        }

        catch(Exception exc) {
            System.out.println(exc);
            showError(null);
        }
    }

    public void mainmenuscreenQuit() {
 	    destroyApp(true);
    }

    public final void showError(String s) {
        if(s == null)
        {
            s = "Error Starting shoot Em";
        }
        alert = new Alert("shoot Em ERROR", s, null, null);
        alert.setTimeout(Alert.FOREVER);
        alert.setType(AlertType.ERROR);
        // The alert never times out, and once it is dismissed the display goes to the menu canvas.
        display.setCurrent(alert, menu);
    }

    /**
     * Returns null rather than throwing when the resource cannot be loaded, so callers must cope
     * with a null image; the leading slash makes the name relative to the JAR root.
     */
    public static Image loadImage(String s) {
	      Image image = null;
      	System.gc();

    	  try {
	    	    image = Image.createImage("/" + s);
	      }

  	    catch(Exception exc) {
		        System.out.println("Error on Loading Image : " + s);
	      }

	      return image;
    }

    public void menuScreenBack() {
      menu.startMenu();
      Display.getDisplay(this).setCurrent(menu);
    }
    
    public void showMenuScreen(boolean basicMenu) {
      if(basicMenu) menu.showBasicMenu();
      Display.getDisplay(this).setCurrent(menu);
    }
    
    /**
     * Precondition: newGame has run, since game stays null until then.
     */
    public void resumeGame() {
    	game.startGame();
    	display.setCurrent(game);
    }
}
