import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * A star that will be displayed on screen.<br>
 * The stars are linked into a list.
 * The stars in this list represent the sky.
 */

public class Star {
	/**
	 * Maximum distance of the star.
	 */
	public final static int DISTANCE = 10000; 
	/**
	 * Scale of the brightness values and size
	 * of the grey palette.
	 */
	private final static int BOOST = 256;
	/**
	 * Position of the star.<br>
	 * The screen center has the coordinates (0,0).<br>
	 * The x axis goes from left to right through the screen center.
	 */
	private int x;
	/**
	 * @see #x
	 */
	private int y;
	/**
	 * Position of the star.<br>
	 * The screen center has the coordinates (0,0,0).<br>
	 * The z axis has the direction forwards from the screen center.<br>
	 * Maximum is {@value #DISTANCE}
	 */
	private int z;
	/**
	 * last x value.<br>
	 * Used to draw the star trail
	 */
	private int lastX = 0;
	/**
	 * last y value.<br>
	 * Used to draw the star trail
	 */
	private int lastY = 0;
	/**
	 * maximum brightness.<br>
	 * In case the brightness of a {@link Star} is reduced, because of it's distance.
	 * {@link #z}. The brightness will be recalculated.<br>
	 * Only integer values are used, because of performance issues.<br>
	 * Values {@value #BOOST} (maximum) to zero (no brightness).
	 */
	private int brightness;
	/**
	 * Reference to next star in list.
	 */
	Star next = null;
	/**
	 * Palette of colors in grey steps.<br>
	 * Colors are immutable so an array makes a lot of sense.<br>
	 * In addition drawLine function is used for performance reasons.
	 * It needs a {@link Color} object for color (don't know why,
	 * it would suit the Graphics class better).<br>
	 * A Palette of 256 steps is enough.<br>
	 * Initialized statically to minimize the overhead.
	 */
	private final static Color[] grey = new Color[BOOST];
	static{
		// Index equals grey level 0 to 255; draw only uses 50 to 255.
		for(int i = 0; i < grey.length; i++){
			grey[i] = new Color(i, i, i);
		}
	}
	/**
	 * Constructor to create a star.<br>
	 * uses {@link rePosition}
	 * @param x
	 * @param y
	 * @param z
	 * @param brightness
	 */
	public Star(int x, int y, int z, float brightness){
		rePosition(x, y, z, brightness);
	}
	/**
	 * Sets the position {@link #x} {@link #y} {@link #z} and sets {@link #brightness}.
	 * sets the {@link #lastX} and {@link #lastY} to zero, to ignore those.
	 * @param x
	 * @param y
	 * @param z
	 * @param brightness
	 */
	public void rePosition(int x, int y, int z, float brightness){
		this.x = x;
		this.y = y;
		this.z = z;
		// Scaled by BOOST, so 1.0 becomes 256.
		this.brightness = (int) (brightness * BOOST);
		// (0,0) means there is no previous point; draw then plots a single dot.
		this.lastX = 0;
		this.lastY = 0;
	}
	/**
	 * moves the star element (the coordinate {@link #z})
	 * @param distance
	 */
	public void move(int distance){
		// A positive distance moves the star toward the viewer; z may drop to zero or below.
		z -= distance;
	}
	/**
	 * Draws a line.
	 * the line goes from the last to the current screen position in a grey shade
	 * depending on the distance. {@link Star} far away become darker.
	 * @param g
	 * @return returns <em>true</em> if the star is in the visible area and is drawn.
	 *  others can be recycled.
	 */
	public boolean draw(Graphics g){
		// Also prevents division by zero in the projection below.
		if(0 >= z)
			return false;
		// The star's brightness fades with distance: z = 10000 gives 0 and is raised to 50; z = 5000
		// gives half of it; values above 255 are capped to stay inside grey.
		int actual = brightness * (DISTANCE + 5 - z) / DISTANCE;
		if(actual < 50)
			actual = 50;
		else if(actual > 255)
			actual = 255;
		Rectangle clip = g.getClipBounds();
		int x_res = (int) clip.getWidth();
		int y_res = (int) clip.getHeight();
		// Perspective projection scaled by the clip size: x = 1000, width 1920, z = 5000 gives 384
		// px.
		int act_x = x * x_res / z;
		int act_y = y * y_res / z;
		g.setColor(grey[actual]);
		if(0 == lastX && 0 == lastY){
			g.drawLine(act_x, act_y, act_x, act_y);
		}
		else{
			g.drawLine(act_x, act_y, lastX, lastY);
		}
		// The trail is drawn even for a point off the clip; the star is then reported for
		// recycling and its last point is not kept.
		if(!clip.contains(act_x, act_y)){
			return false;
		}
		lastX = act_x;
		lastY = act_y;
		return true;
	}
	/**
	 * returns the next star in the list.
	 * @return next star object or null if at the end of the list.
	 * 
	 */
	public Star getNext(){
		return next;
	}
	/**
	 * sets the reference to the next star.
	 * @param next reference to the next {@link Star}
	 */
	public void setNext(Star next){
		this.next = next;
	}
	/**
	 * sets the {@link #lastX} and {@link #lastY} to zero, to ignore those.
	 */
	public void resize(){
		lastX = 0;
		lastY = 0;
	}
}
