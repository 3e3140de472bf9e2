import com.pi4j.io.gpio.GpioController;
import com.pi4j.io.gpio.GpioFactory;
import com.pi4j.io.gpio.GpioPin;
import com.pi4j.io.gpio.PinState;
import com.pi4j.io.gpio.RaspiPin;
import com.pi4j.io.gpio.SimulatedGpioProvider;

/**
 * Test helper: the bicycle's wheel turning on Pi4J's simulated GPIO.
 */
class Wheel {
	/**
	 * Simulated GPIO; each test class sets it as Pi4J's default provider before any {@link Bicycle} is made.
	 */
	static final SimulatedGpioProvider GPIO = new SimulatedGpioProvider();

	/**
	 * Turns the wheel: closes and opens the reed contact on GPIO 7 once a revolution.
	 * @param revolutions number of revolutions.
	 * @param interval ms before each revolution.
	 * @throws InterruptedException if a wait is interrupted.
	 */
	static void turn(int revolutions, long interval) throws InterruptedException {
		for(int i = 0; revolutions > i; i++) {
			Thread.sleep(interval);
			GPIO.setState(RaspiPin.GPIO_07, PinState.HIGH);
			GPIO.setState(RaspiPin.GPIO_07, PinState.LOW);
		}
		// Pi4J hands the events to the listeners on its own threads.
		Thread.sleep(30);
	}

	/**
	 * Frees GPIO 7, so the next test can make its own {@link Bicycle}.
	 */
	static void release() {
		GpioController gpio = GpioFactory.getInstance();
		gpio.unprovisionPin(gpio.getProvisionedPins().toArray(new GpioPin[0]));
	}
}
