import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.JFrame;
import javax.swing.JPanel;

import org.junit.jupiter.api.Test;

import com.pi4j.io.gpio.GpioFactory;

/**
 * Starting Star Cycle; needs a display (xvfb-run). The window is never closed: it would end the JVM.
 */
class CycleMainTest {
	/**
	 * main opens the visible "Star Cycle" window with the star panel, and pulses on GPIO 7 move its stars.
	 */
	@Test
	void startShowsStarsMovingWithTheWheel() throws Exception {
		GpioFactory.setDefaultProvider(Wheel.GPIO);
		CycleMain.main(new String[0]);
		JFrame frame = (JFrame) Frame.getFrames()[0];
		assertEquals("Star Cycle", frame.getTitle());
		assertTrue(frame.isVisible());
		JPanel panel = (JPanel) frame.getContentPane().getComponent(0);
		assertEquals("CycleMain$StarPanel", panel.getClass().getName());
		Wheel.turn(12, 200);
		BufferedImage first = paint(panel);
		BufferedImage second = paint(panel);
		int moved = 0;
		// Rows between the text blocks and the LEDs show only stars.
		for(int y = 120; first.getHeight() - 20 > y; y++) {
			for(int x = 0; first.getWidth() > x; x++) {
				if(first.getRGB(x, y) != second.getRGB(x, y)) {
					moved++;
				}
			}
		}
		assertNotEquals(0, moved);
	}

	/**
	 * Paints the panel into an image on the event thread, as one frame of the program.
	 * @param panel the star panel.
	 * @return the painted frame.
	 */
	private static BufferedImage paint(JPanel panel) throws Exception {
		BufferedImage image = new BufferedImage(panel.getWidth(), panel.getHeight(), BufferedImage.TYPE_INT_RGB);
		EventQueue.invokeAndWait(new Runnable() {
			public void run() {
				Graphics g = image.getGraphics();
				g.setClip(0, 0, image.getWidth(), image.getHeight());
				panel.paint(g);
			}
		});
		return image;
	}
}
