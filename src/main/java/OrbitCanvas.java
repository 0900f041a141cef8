/*
 * Shows an animated title screen, then a splash image, then returns to the midlet's menu. A thread
 * started by the constructor advances a tick counter and the orbit angle about every 50 ms and
 * repaints. paint draws either the title circled by a trail of bullet sprites or the splash.
 * nextScreen runs when tick passes its limit or on any key press: the first call switches to the
 * splash with music, and the second stops the music, ends the loop and calls the midlet's menu.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class OrbitCanvas extends FullCanvas implements Runnable {
	private final AceMidlet midlet;
	private final SoundPlayer soundPlayer;
	private Thread thread;
	
	private int centerX;
	private int centerY;

	private int tick;
	private int spriteX = 100;
	private int spriteY = 100;
	private short angle = 0;
	
	private static Image titleImage;
	
	private static Sprite bullet;
	
	private static Image splashImage;
	private final int width;
	private final int height;
	private boolean showingSplash = false;

	static {
		Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
	}
	
	public OrbitCanvas (AceMidlet midlet) {
		this.midlet = midlet;
		width  = this.getWidth();
		height = this.getHeight();
		
		// With integer arithmetic these come to the screen's horizontal and vertical midpoints,
		// which are the orbit's center.
		centerX = 5 * width / 10;
		centerY = 2 * height / 4;
		
        try {
        	bullet = new Sprite(AceMidlet.loadImage("bullet.png"), 15, 15);
            titleImage = AceMidlet.loadImage("title.png");
			splashImage = AceMidlet.loadImage("splash.png");
        } catch (Exception e) {
        }

		
		soundPlayer	= SoundPlayer.getInstance(midlet);


		// run loops only while this field holds the thread it runs on, so nextScreen setting it to
		// null ends the loop.
		thread = new Thread(this);
		thread.start();
	}

	public final void run() {
		final Thread currentThread = Thread.currentThread();
		while (currentThread == thread) {
			System.out.println(tick);
			try { 
				final long millis = System.currentTimeMillis();  
				tick++;
				if (!showingSplash) {
					angle += 10;
					// Wraps angle into 0..1439; since it moves in steps of 10, 1430 + 10 = 1440
					// becomes 0.
					angle %= 12 * 12 * 10;
					if (tick > 100) {
						nextScreen();
					}
				} else {
					// With the increment above, tick rises by 2 per frame here, so the splash
					// limit of 200 is reached after about 100 frames, as with the title's 100.
					++tick;
					if (tick > 200) {
						nextScreen();
					}
				}
				
				final long elapsed = System.currentTimeMillis() - millis;
				// Waiting out the rest of 50 ms keeps the rate near 20 frames per second; frames
				// that took longer only yield.
				if (elapsed < 50) {
					synchronized (this) {
						wait(50 - elapsed);
					}
				} else {
					Thread.yield();
				}
			} catch (Exception e) {
				System.out.println("Exception : " + e);
			}
			
			repaint();
			serviceRepaints();
		}
	}
	
	public final void paint(final Graphics g) {
		if (!showingSplash) {
			g.setColor(0);
			g.fillRect(0,0,width,height);

			// bullets on the far half of the orbit, drawn behind the title
			for (short i = angle; i > angle - bullet.frameCount * 10; i -= 10) {
				// Adds a radius-18 circle at angle i to a radius-30 circle at 1.5 times i, and
				// subtracts the second one's sine so it turns the other way; dividing by 10000
				// scales the lookup values to pixels.
				spriteX = centerX + 18 * TrigLookup.cos(i)/10000 + 30	* TrigLookup.cos(18 * i / 12) / 10000;
				spriteY = centerY + 18 * TrigLookup.sin(i)/10000 - 30	* TrigLookup.sin(18 * i / 12) / 10000;
				// Bands of 144 angle units alternate between the passes: i = 150 gives 150 / 144 =
				// 1, which is odd, so that point is drawn in the second pass.
				if (i / 144 % 2 == 0) {
					// The frame index is how many steps the point trails the head, from 0 to
					// frameCount - 1.
					bullet.setFrame((this.angle - i) / 10);
					bullet.setPosition(spriteX, spriteY);
					bullet.draw(g);
				}
			}

			g.setClip(0,0,width,height);
			g.drawImage(titleImage, width/2, height/2, Graphics.HCENTER | Graphics.VCENTER);

			// bullets on the near half of the orbit, drawn over the title
			for (short i = angle; i > angle - bullet.frameCount * 10; i -= 10) {
				spriteX = centerX + 18 * TrigLookup.cos(i)/10000 + 30	* TrigLookup.cos(18 * i / 12) / 10000;
				spriteY = centerY + 18 * TrigLookup.sin(i)/10000 - 30	* TrigLookup.sin(18 * i / 12) / 10000;
				if (i / 144 % 2 == 1) { 
					bullet.setFrame((this.angle - i) / 10);
					bullet.setPosition(spriteX, spriteY);
					bullet.draw(g);
				}
			}
		} else {
			g.setColor(0);
			g.fillRect(0,0,width,height);
			g.drawImage(splashImage, (width - 176) / 2, (height - 208) / 2, Graphics.TOP|Graphics.LEFT);
		}
		
	}



	public final synchronized void nextScreen() {
		// Key presses and the animation thread both call this; once the splash is left, it does
		// nothing.
		if (thread == null) {
			return;
		}
		if (showingSplash) {
			soundPlayer.stopMusic();
			// Clearing the thread ends the run loop, and dropping the static images lets gc
			// reclaim them before the menu returns.
			thread = null; 
			bullet = null;
			titleImage = null;
			System.gc();
			midlet.menuScreenBack();
		} else {
			soundPlayer.playMusic();
			tick = 0;
			showingSplash = true;
		}
	}

	public final void keyPressed(int keyCode) {
		nextScreen();
	}

}
