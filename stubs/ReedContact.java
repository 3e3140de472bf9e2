import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import com.pi4j.io.gpio.GpioFactory;
import com.pi4j.io.gpio.PinState;
import com.pi4j.io.gpio.RaspiPin;
import com.pi4j.io.gpio.SimulatedGpioProvider;

/**
 * Stand-in for the device: a Raspberry Pi whose GPIO 7 sees the reed contact
 * on the bicycle's wheel.<br>
 * Puts Pi4J's own {@link SimulatedGpioProvider} in place of the GPIO, starts
 * the real program {@link CycleMain} and then closes the reed contact once
 * for every line of standard input. Each line is a whole number of
 * milliseconds to wait before that revolution.<br>
 * At the end of input the pulses stop and the window keeps running.
 * <br><br>
 * Start: <em>java -cp target/star-cycle.jar stubs/ReedContact.java &lt; pulses</em>
 */
public class ReedContact {
	/**
	 * Installs the simulated GPIO, starts the program and plays the pulses.
	 * @param args handed on to {@link CycleMain#main(String[])}
	 * @throws IOException if standard input can't be read
	 * @throws InterruptedException if a wait is interrupted
	 */
	public static void main(String[] args) throws IOException, InterruptedException {
		SimulatedGpioProvider provider = new SimulatedGpioProvider();
		// Must happen before the Bicycle provisions its pin.
		GpioFactory.setDefaultProvider(provider);
		CycleMain.main(args);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for(String line = in.readLine(); null != line; line = in.readLine()) {
			long wait;
			try {
				wait = Long.parseLong(line.trim());
			} catch (NumberFormatException e) {
				System.err.println("Not a number of milliseconds, skipped: " + line);
				continue;
			}
			Thread.sleep(wait);
			provider.setState(RaspiPin.GPIO_07, PinState.HIGH);
			provider.setState(RaspiPin.GPIO_07, PinState.LOW);
		}
	}
}
