import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.pi4j.io.gpio.GpioFactory;
import com.pi4j.io.gpio.PinState;
import com.pi4j.io.gpio.RaspiPin;

/**
 * Speed, slow-down, distance, duration and drain of the {@link Bicycle} fed by the reed contact on GPIO 7.
 */
class BicycleTest {
	/**
	 * km/h of one revolution (0.005 km) every 200 ms.
	 */
	private static final float V_200MS = 18000f / 200;

	/**
	 * The bicycle under test, made after the simulated GPIO is in place.
	 */
	private final Bicycle bicycle = new Bicycle();

	/**
	 * Puts the simulated GPIO in place of the Raspberry Pi's.
	 */
	@BeforeAll
	static void simulateGpio() {
		GpioFactory.setDefaultProvider(Wheel.GPIO);
	}

	/**
	 * Frees GPIO 7 for the next test.
	 */
	@AfterEach
	void release() {
		Wheel.release();
	}

	/**
	 * Speed is 0 without pulses and 18000 / interval km/h for a steady pulse train.
	 */
	@Test
	void speedFollowsThePulses() throws InterruptedException {
		assertEquals(0, bicycle.getV());
		Wheel.turn(5, 200);
		assertEquals(V_200MS, bicycle.getV(), V_200MS * 0.15);
	}

	/**
	 * After the pulses stop each call slows down by RETARD until below MIN_SPEED it snaps to 0;
	 * pulses at the old rate bring the measured speed back.
	 */
	@Test
	void slowsDownWithoutPulsesAndRecovers() throws InterruptedException {
		Wheel.turn(5, 200);
		float speed = bicycle.getV();
		Thread.sleep(500);
		while(0 < speed) {
			float expected = speed * 0.993f;
			if(0.9f > expected) {
				expected = 0;
			}
			speed = bicycle.getV();
			assertEquals(expected, speed);
		}
		Wheel.turn(3, 200);
		assertEquals(V_200MS, bicycle.getV(), V_200MS * 0.15);
	}

	/**
	 * The first distance request starts the count; later ones add elapsed time x speed.
	 */
	@Test
	void distanceIntegratesSpeed() throws InterruptedException {
		Wheel.turn(3, 200);
		float speed = bicycle.getV();
		long before = System.currentTimeMillis();
		assertEquals(0, bicycle.getS());
		long after = System.currentTimeMillis();
		Thread.sleep(300);
		long last = System.currentTimeMillis();
		float distance = bicycle.getS();
		long end = System.currentTimeMillis();
		assertTrue(distance >= (last - after) * speed / 3600000, "distance " + distance);
		assertTrue(distance <= (end - before) * speed / 3600000, "distance " + distance);
	}

	/**
	 * Duration is 0 before the first pulse and then counts seconds from that pulse on.
	 */
	@Test
	void durationCountsFromTheFirstPulse() throws InterruptedException {
		Thread.sleep(1100);
		assertEquals(0, bicycle.getT());
		Wheel.turn(1, 0);
		Thread.sleep(1200);
		assertEquals(1, bicycle.getT());
		Wheel.turn(1, 0);
		Thread.sleep(1000);
		assertEquals(2, bicycle.getT());
	}

	/**
	 * Each revolution drains 0.140675 mWh, truncated; falling edges and other pins drain nothing.
	 */
	@Test
	void drainCountsRisingEdgesOnGpio7() throws InterruptedException {
		Wheel.GPIO.setState(RaspiPin.GPIO_01, PinState.HIGH);
		Wheel.turn(7, 100);
		assertEquals(0, bicycle.getP());
		Wheel.turn(1, 100);
		assertEquals(1, bicycle.getP());
	}
}
