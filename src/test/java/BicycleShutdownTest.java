import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.pi4j.io.gpio.GpioFactory;

/**
 * Shutting the {@link Bicycle} down; in a class of its own, since Pi4J can't be started again in this JVM.
 */
class BicycleShutdownTest {
	/**
	 * {@link Bicycle#shutdown()} shuts Pi4J's controller, and so its GPIO, down.
	 */
	@Test
	void shutdownShutsTheGpioDown() {
		GpioFactory.setDefaultProvider(Wheel.GPIO);
		Bicycle bicycle = new Bicycle();
		try {
			bicycle.shutdown();
		} catch (ExceptionInInitializerError offPi) {
			// Off a Raspberry Pi the controller fails to load Pi4J's native library after the GPIO is shut down.
		}
		assertTrue(Wheel.GPIO.isShutdown());
	}
}
