import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.util.Calendar;

import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * Main class of Star Cycle.
 * Contains main()
 */

public class CycleMain {
	/**
	 * Panel showing stars {@link Star} in space and active informations
	 * about warp (speed), distance, drain, duration, star date and
	 * movement indicator {@link CycleMain.StarPanel.paintForeground} 
	 */
	private static class StarPanel extends JPanel{
		/**
		 * Number of stars.
		 */
		private final static int STARS = 400;
		/**
		 * Period in ms for the
		 * Repainter Thread {@link CycleMain.StarPanel.repainter}.
		 */
		private final static int PERIODE = 50;
		/**
		 * Width of one LED in pixels.
		 */
		private final static int LED_WIDTH = 18;
		/**
		 * Height of one LED in pixels.
		 */
		private final static int LED_HEIGHT = 12;
		/**
		 * Number of periods { {@value #PERIODE} } ms for one LED movement phase.
		 */
		private final static int LED_PHASE = 5;
		/**
		 * Number of LEDs.
		 * LEDs on left and right
		 */
		private final static int LED_NUMBER = 8;
		/**
		 * Distance in pixel of the text block at the left top corner.
		 */
		private final static int BORDER = 2;
		/**
		 * Size of the font in the text blocks in pixels.
		 */
		private final static int FONT_SIZE = 36;
		/**
		 * Distance between first lines of the text blocks.
		 */
		private final static int FIRST_LINE = BORDER + FONT_SIZE;
		/**
		 * Distance between second lines of the text blocks.
		 */
		private final static int SECOND_LINE = BORDER + 2 * FONT_SIZE;
		/**
		 * Distance between third lines of the text blocks.
		 */
		private final static int THIRD_LINE = BORDER + 3 * FONT_SIZE;
		/**
		 * Graphics Font to write the Text blocks
		 */
		private final static Font font = new Font("Droid Sans", Font.PLAIN, FONT_SIZE);
		
		/**
		 * Dummy Object to chain the stars
		 * @see {@link Star} class
		 */
		private final Star firstStar = new Star(0, 0, 0, 1);
		
		/**
		 * Window (Panel) width in pixels.<br>
		 * Determined when resized. needed for centering on components
		 */
		private int width;
		/**
		 * Window (Panel) height in pixels.<br>
		 * Determined when resized. needed for centering on components
		 */
		private int height;
		/**
		 * Half width.<br>
		 * Determined when resized. needed for centering on components
		 */
		private int width_2;
		/**
		 * Half height.<br>
		 * Determined when resized. needed for centering on components
		 */
		private int height_2 = 0;
		/**
		 * Resized flag.<br>
		 * Indicates a change of Window (Panel) size.
		 * Must be static (of one instance because
		 * uncommon but possible).<br>
		 * Right now only one StarPanel is allowed.
		 */
		static boolean resized = true;
		/**
		 * Movement phase.<br>
		 * Shows the position of the movement window
		 * for the LEDs.
		 * @see {@link CycleMain.StarPanel.paintForeground}
		 */
		private int movingCount = 0;		
		/**
		 * Star date.<br>
		 * date as string <em>hhmm</em> used for right text block
		 * but it isn't a real star date.
		 */
		private String date = "";
		/**
		 * last Minute.<br>
		 * Holds the minute value of the last date calculation.
		 * Is/must be initialized with 61 (date will be calculated
		 * at program start).
		 */
		private int lastMinute = 61;
		/**
		 * real time (duration).<br>
		 * duration in min:sec.
		 */
		private String rTime = "";
		/**
		 * last time.<br>
		 * Holds the value of the last duration in seconds.
		 * Is/must be initialized with 3600 (duration will be calculated
		 * at program start).
		 */
		private int lastTime = 60 * 60;
		/**
		 * Number of steps the stars go back.<br>
		 * Will be calculated based on speed in {@link #paintForeground(Graphics)}
		 */
		private int stepsToMove = 0;
		/**
		 * Bicycle class instance.
		 */
		private Bicycle bicycle = new Bicycle();
		/**
		 * Repainter thread status.<br>
		 * The Repainter thread is design to be terminated by InterruptException.<br>
		 * When the Thread repainterRunning is false, it is terminated by itself.
		 */
		public boolean repainterRunning = false;
		
		/**
		 * Repainter thread.<br>
		 * After an initial delay the repainterRunning flag is set. 
		 * If repainterRunning is false, the thread ends.<br>
		 * The <em>repaint</em> event will be called first. If the
		 * PERIODE time minus the runtime of the repaint 
		 * is too low the period will be skipped.
		 * The next {@see nextTime} {@value #PERIODE} ms after
		 * the last skipped {@see nextTime}.
		 */
		private Thread repainter = new Thread(){
			public void run(){
				try {
					sleep(500);
				} catch (InterruptedException e) {}
				repainterRunning = true;
				setName("RepainterThread");
				// The initial 500 ms wait above runs even if interrupted; only interrupts during
				// the loop stop the thread.
				long nextTime = System.currentTimeMillis() + PERIODE;
				while(repainterRunning){
					long time = System.currentTimeMillis();
					long waitTime = nextTime - time;
					// repaint() only queues a paint request, so this call returns before painting
					// is done.
					repaint();
					// A late frame, or a clock that jumped back, reschedules from now without
					// sleeping.
					if(0 >= waitTime || waitTime > PERIODE){
						nextTime = System.currentTimeMillis() + PERIODE;
						continue;
					}
					// Advancing from the previous target rather than from now keeps a fixed 50 ms
					// cadence.
					nextTime += PERIODE;
					try {
						sleep(waitTime);
					} catch (InterruptedException e) {
						repainterRunning = false;
					}
				}
			}
		};
		/**
		 * constructor.
		 * <br>Installs the resize handler.
		 * <br>Creates the {@value #STARS} star objects adds them 
		 * to the list of stars (behind {@link firstStar}) {@link Star.next}.
		 * <br>Starts the double buffer.
		 * <br>Invokes the start of the repainter timer thread {@see #repainter}.
		 * 
		 * 
		 */
		public StarPanel() {
			super();
			addComponentListener(new ComponentListener() {
				@Override
				public void componentHidden(ComponentEvent e) {}
				@Override
				public void componentMoved(ComponentEvent e) {}

				@Override
				public void componentResized(ComponentEvent e) {
					// Static flag; paintComponent picks up the new size on its next call.
					StarPanel.resized = true;
				}

				@Override
				public void componentShown(ComponentEvent e) {}
			});
			// Stars start at z = 24, 48, ... up to 9600, spread evenly in depth below DISTANCE; x
			// and y lie in -5000 to 4999.
			int meanDistance = 24;
			int currentDistance = meanDistance;
			Star lastStar = firstStar;
			Star currentStar = null;
			for(int i = 0; STARS > i; i++){
				currentStar = new Star(
						(int) (Math.random() * Star.DISTANCE) - Star.DISTANCE / 2,
						(int) (Math.random() * Star.DISTANCE) - Star.DISTANCE / 2,
						currentDistance,
						(float) (0.8 + Math.random() * 0.4)
							);
				lastStar.setNext(currentStar);
				lastStar = currentStar;
				currentDistance += meanDistance;
			}
			setDoubleBuffered(true);
			repainter.start();
		}
		
		/**
		 * paint representation.
		 * <br>
		 * recalculates width / height in case Panel was resized. {@link #resized}
		 * <br>
		 * clears background with black
		 * <br>
		 * moves stars, calls {@link Star.draw} of every {@link Star}. 
		 * <br>
		 * Stars leaving the clip area will be recycled.
		 * <br>
		 * calls {@link #paintForeground(Graphics)}
		 * @param g graphics object.
		 */
		public void paintComponent(Graphics g){
			if(resized) {
				resized = false;
				width = getWidth();
				height = getHeight();
				width_2 = width / 2;
				height_2 = height / 2;
				//resize stars
				for(Star currentStar = firstStar.getNext(); null != currentStar; currentStar = currentStar.getNext()) {
					// Clearing the trail stops a line being drawn from a point projected at the
					// old size.
					currentStar.resize();
				}
			}
			g.setColor(Color.black);
			g.setPaintMode();
			g.fillRect(0, 0, width, height);
			// Star coordinates have their origin at the screen center.
			g.translate(width_2, height_2);
			Star lastStar = firstStar;
			Star currentStar = firstStar.getNext();
			while(null != currentStar) {
				// stepsToMove was computed from the speed in the previous frame's paintForeground.
				currentStar.move(stepsToMove);
				if (currentStar.draw(g)) {
					lastStar = currentStar;
					currentStar = currentStar.getNext();
					continue;
				}
				// A recycled star restarts at the far limit with a new random direction.
				currentStar.rePosition(
						(int) (Math.random() * Star.DISTANCE) - Star.DISTANCE / 2,
						(int) (Math.random() * Star.DISTANCE) - Star.DISTANCE / 2,
						Star.DISTANCE,
						(float) (0.8 + Math.random() * 0.4));
				Star reLinkedStar = currentStar;
				currentStar = currentStar.getNext();
				//re insert ;-)
				lastStar.setNext(reLinkedStar.getNext());
				reLinkedStar.setNext(firstStar.getNext());
				firstStar.setNext(reLinkedStar);
				// When lastStar is the sentinel, the recycled star now sits between them, so
				// lastStar advances to keep lastStar.next == currentStar.
				if(lastStar.getNext() != currentStar) {
					lastStar = lastStar.getNext();
				}
			}
			paintForeground(g);
		}
		/**
		 * Paint foreground.
		 * paints the LED movement indicator (yellow).<br>
		 * paints the LED bars (white).<br>
		 * writes the time block (date or star date).<br>
		 * calculates speed, drain and time if necessary and writes the strings.<br>
		 * writes the duration (real time) as mm:ss.
		 * @param g graphics object.
		 */
		private void paintForeground(Graphics g){
			//calculate the step number of the movement, too. Should be outsourced
			if(0 > --movingCount){
				// Counts 39 down to 0; each of the 8 phases lasts 5 frames (250 ms), so a full
				// sweep takes 2 s regardless of speed.
				movingCount = LED_PHASE * LED_NUMBER - 1;
			}
			int movingPhase = movingCount / LED_PHASE;
			//paint movement
			g.setColor(Color.yellow);
			// The +1 offset and width - 1 keep the yellow fill inside the white outline; the two
			// lights mirror each other about the center.
			int start = - movingPhase * LED_WIDTH - LED_WIDTH + 1;
			// With the origin at the center, this places the LEDs 2 px above the bottom edge.
			g.fillRect(start, height_2 - LED_HEIGHT - 2, LED_WIDTH - 1, LED_HEIGHT);
			start = movingPhase * LED_WIDTH + 1;
			g.fillRect(start, height_2 - LED_HEIGHT - 2, LED_WIDTH - 1, LED_HEIGHT);
			g.setColor(Color.white);
			//paint window
			for(int i = 0; 2 * LED_NUMBER > i; i++){
				// 16 boxes spanning x = -144 to +144.
				g.drawRect((i - LED_NUMBER) * LED_WIDTH, height_2 - LED_HEIGHT - 2, LED_WIDTH, LED_HEIGHT);
			}
			g.setFont(font);
			//star date
			Calendar now = Calendar.getInstance();
			int minute = now.get(Calendar.MINUTE);
			//only calculate on trigger
			if(lastMinute != minute) {
				date = twoChar(now.get(Calendar.HOUR_OF_DAY)) + twoChar(minute);
				lastMinute = minute;
				noScreenSleep();
			}
			// Each getV call advances the inertia decay once, so it is called once per frame.
			float speed = bicycle.getV();
			// Warp is km/h divided by 3, e.g. 18 km/h shows 6.0.
			String warp = String.format("%.1f", speed / 3);
			// For example, 18 km/h moves the stars 59 z units per frame.
			stepsToMove = (int) (3.3 * speed);
			// getS integrates distance between calls, so it must run every frame.
			String dist = String.format("%.3f", bicycle.getS());			
			//real time (duration)
			int time = bicycle.getT();
			if(lastTime != time) {
				// Minutes are not wrapped at 60; from 100 minutes on the field grows to three
				// digits.
				rTime = twoChar(time / 60) + ":" + twoChar(time % 60);
				lastTime = time;
			}
			String drain = Integer.toString(bicycle.getP());
			//paint text
			textOut(g, "Dist.:", BORDER - width_2, FIRST_LINE - height_2);
			// Value column starts 112 px from the left edge.
			textOut(g, dist, 56 * BORDER - width_2, FIRST_LINE - height_2);
			textOut(g, "Drain:", BORDER - width_2, SECOND_LINE - height_2);
			textOut(g, drain, 56 * BORDER - width_2, SECOND_LINE - height_2);
			textOut(g, "Warp:", BORDER - width_2, THIRD_LINE - height_2);
			textOut(g, warp, 56 * BORDER - width_2, THIRD_LINE - height_2);
			// Right block offsets are fixed pixels from the right edge, sized for FONT_SIZE.
			textOut(g, "Star date:", width_2 - 265, FIRST_LINE - height_2);
			textOut(g, date, width_2 - 95, FIRST_LINE - height_2);
			textOut(g, "Duration:", width_2 - 263, SECOND_LINE - height_2);
			textOut(g, rTime, width_2 - 95, SECOND_LINE - height_2);
		}

		private void noScreenSleep() {
			//simulated key stroke keeps the screen from going to sleep
			try {
				// Robot can throw where input simulation is not allowed; such failures are ignored
				// so painting goes on.
				Robot robot = new Robot();
				robot.keyPress(KeyEvent.VK_PAUSE);
				robot.keyRelease(KeyEvent.VK_PAUSE);
			} catch (Exception e) {}
		}
		/**
		 * Converts integer into two digit string.
		 * 
		 * @param nr integer.
		 * @return two digit string.
		 */
		private String twoChar(int nr) {
			// Pads only 0 to 9; values of 100 or more give more than two characters.
			if(nr < 10) {
				return "0" + nr;
			}
			return Integer.toString(nr);
		}
		/**
		 * writes a string into the StarPanel.<br>
		 * used for text blocks in the left and right corner.
		 * 
		 * @param g graphics object.
		 * @param text string of text.
		 * @param x column (horizontal position) of start point of text.
		 * @param y line (vertical position) of start point of text.
		 */
		private void textOut(Graphics g, String text, int x, int y) {
			char[] outChars = text.toCharArray();
			g.drawChars(outChars, 0, text.length(), x, y);
		}
	}

	/**
	 * creates the Windows Frame sets a cursor that is always empty in clients area,
	 * add the StarPanel as the only content and lets it run.  
	 * @param args 
	 */
	public static void main(String[] args) {
		JFrame frame = new JFrame("Star Cycle");
		frame.setMinimumSize(new Dimension(700, 384));
		frame.setExtendedState(JFrame.MAXIMIZED_BOTH);
		// One-column grid so the single panel fills the whole content pane.
		frame.setLayout(new GridLayout(0, 1));
		// Creating the panel also sets up the GPIO input and starts the repainter thread.
		StarPanel starPanel = new StarPanel();
		frame.getContentPane().add(starPanel);
		frame.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				starPanel.bicycle.shutdown();
			}
		});
		frame.setVisible(true);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		//create invisible cursor
		BufferedImage cursorImg = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB_PRE);
		Cursor invisibleCursor = Toolkit.getDefaultToolkit().createCustomCursor(cursorImg, new Point(0,0), "invisibleCursor");
		frame.getContentPane().setCursor(invisibleCursor);
	}
}
