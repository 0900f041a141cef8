/*
 * Represents a sheet of equal-size frames laid out row by row in one image, with a position, a
 * visibility flag and an optional collision box. Frame n sits at column n % columns and row n /
 * columns. draw clips to one frame at (x, y) and offsets the whole sheet so only that frame shows.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite {

	public Image image;
	public int frameCount;
	public int x = 0,y = 0;
	public int offsetX = 0,offsetY = 0;
	public int boxWidth = 0,boxHeight = 0;
	public boolean visible = true;
public int width, height, rows, columns;
	private int frameIndex;
	public boolean useBox = false;

	
	public Sprite(Image image){
		if(image == null)
			throw new NullPointerException("demo");
		
		this.image = image;
		frameCount = 1;
		width = image.getWidth();
		height = image.getHeight();
		frameIndex = 0;
		rows = 1;
		columns = 1;
		
	}

	/**
	 * For example, a 96 by 64 sheet with 32 by 32 frames gives 3 columns, 2 rows and 6 frames.
	 */
	public Sprite(Image image, int width, int height){
		
		if (image == null)	
	throw new NullPointerException("Source Image is Null");
		
		if(width == 0)
			throw new IllegalArgumentException("Invalid FRAME WIDTH");

		if(height == 0)
			throw new IllegalArgumentException("Invalid FRAME Height");

		
		
		// The zero checks above guarantee these remainders never divide by zero.
		if (image.getWidth() % width != 0)
		{
			throw new IllegalArgumentException
                 ("IMAGE WIDTH is not an integer multiple of the Frame Width");
		}
		
		if (image.getHeight() % height != 0)
		{
			throw new IllegalArgumentException
                 ("IMAGE HIGHT is not an integer multiple of the Frame Height");
		}
			

		this.image = image;
		this.width = width;
		this.height = height;
		rows = image.getHeight() / height;
		columns = image.getWidth() / width;
		frameIndex = 0;
		frameCount = columns * rows;
	}
	
	/**
	 * With useBox, this sprite's box (offset from x, y) is tested against the other sprite's full
	 * frame rectangle, not against its box.
	 */
	public final boolean collidesWith(Sprite other){
		if(!useBox)
		return overlaps(x, y, width, height, other.x, other.y, other.width, other.height);
		else
		return overlaps(x + offsetX, y + offsetY,
		               boxWidth, boxHeight, other.x, other.y, other.width, other.height);
	}

	/**
     * Checks whether two rectangles overlap.
     */
    private static boolean overlaps(int x1, int y1, int w1, int h1,
                                    int x2, int y2, int w2, int h2) 
    {
        return overlapsRange(x1,w1,x2,w2) && overlapsRange(y1,h1,y2,h2);
    }

    /**
     * Checks for overlap between two integer ranges with lengths.
     */
    private static boolean overlapsRange(int start1, int len1, int start2, int len2) {
        // Touching edges count as overlap: start 0 with length 10 and start 10 with length 10
        // collide because 0 + 10 >= 10.
        if (start1<=start2) {
           return (start1+len1>=start2);
        } else {
           return (start1<=start2+len2);
        } 
    }




	public final void setPosition(int x, int y){
		this.x = x; this.y = y;
	}
	
	
	public final void setBox(int x, int y,int width,int height,boolean useBox){
		this.useBox = useBox;
		offsetX = x; offsetY = y;
		boxWidth = width;boxHeight = height;
		
	}

		
	public final void setFrame(int frame){
		
		// Valid frames are 0 to frameCount − 1.
		if( frame < 0 || frame >= frameCount )
		{
			System.out.println("test");
			throw new IllegalArgumentException("Invalid Sequence Index");
			
		}
		frameIndex = frame;
	}
	
	
	public final void draw(Graphics g){
		if(visible){
		    g.setClip(x, y, width, height);
		    g.setColor(0,0,255);
			// For frame 4 with 3 columns of 32 by 32 frames, the column is 1 and the row is 1, so
			// the sheet is drawn at (x − 32, y − 32).
			g.drawImage(image,x - (frameIndex % columns) * width,y - (frameIndex / columns) * height, Graphics.TOP | Graphics.LEFT);
			// Resets the clip to a fixed 176 by 208 area rather than the real screen size.
			g.setClip(0, 0, 176, 208);
		}
	}
	
}
