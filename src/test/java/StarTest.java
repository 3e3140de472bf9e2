import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Graphics;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

/**
 * Drawing a {@link Star}.
 */
class StarTest {
	/**
	 * A star in view is painted; one at z &lt;= 0 or projected outside the clip is reported for recycling.
	 */
	@Test
	void drawPaintsStarsInViewOnly() {
		BufferedImage image = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
		Graphics g = image.getGraphics();
		g.setClip(0, 0, 200, 200);
		// Origin at the center, as StarPanel paints.
		g.translate(100, 100);
		Star star = new Star(1000, 1000, 5000, 1);
		assertTrue(star.draw(g));
		// 1000 * 200 / 5000 = 40 px right of and below the center.
		assertNotEquals(0, image.getRGB(140, 140) & 0xFFFFFF);
		star.move(5000);
		assertFalse(star.draw(g));
		assertFalse(new Star(5000, 0, 100, 1).draw(g));
	}
}
