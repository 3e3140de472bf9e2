import com.pi4j.io.gpio.GpioController;
import com.pi4j.io.gpio.GpioFactory;
import com.pi4j.io.gpio.GpioPinDigitalInput;
import com.pi4j.io.gpio.PinPullResistance;
import com.pi4j.io.gpio.PinState;
import com.pi4j.io.gpio.RaspiPin;
import com.pi4j.io.gpio.event.GpioPinDigitalStateChangeEvent;
import com.pi4j.io.gpio.event.GpioPinListenerDigital;

/**
 * Interface to the data coming from a bicycle.<br>
 * It receives pulses from a reed contact on a bicycle (the rotating part,
 * that is the wheel) and emulates speed and distance 
 * running in a virtual starship [TM].
 * <br><br>
 * The reed contact is read through the GPIO 7 using the Pi4J library.
 */
public class Bicycle {
	/** Drain constant.
	 * How much energy is wasted per revolution in mWh.<br>
	 */
	private final static float DRAIN_FACTOR = 0.140675f;
	/** Revolution constant.
	 * How far a bicycle goes in one revolution of the wheel in km.<br>
	 */
	private final static float REV_DIST = 0.005f;
	/** Retardation constant.
	 * How quickly the speed decreases.<br>
	 * Each speed cycle (<=50ms)the speed is multiplied by retard.
	 */
	private final static float RETARD = 0.993f;
	/**
	 * Minimum speed before speed is set to zero.<br>
	 * Smaller speed is set to zero.<br>
	 * Must be smaller than or equal to the minimum speed with
	 * real bicycle input.
	 */
	private final static float MIN_SPEED = 0.9f;
	/**
	 * Milliseconds in an hour.
	 * To calculate km/h from milliseconds between
	 * two triggers.
	 */
	private final static int HOUR_IN_MILLIS = 60 * 60 * 1000;
	/**
	 * Time of last trigger event of reed contact in ms after epoch.
	 */
	private long lastTrigger = 0;
	/**
	 * Difference between last two trigger events in ms.
	 * Used to calculate the speed in km/h.
	 */
	private long timeDelta = 0;
	/** Start time.
	 * ms after epoch<br>
	 * Used to calculate elapsed time since begin of Cycling
	 */
	private long startTime = 0;
	/**
	 * Time of the last request <em>getS</em>.
	 * in ms after epoch used to calculate distance.
	 */
	private long lastSRequest = 0;
	/**
	 * Speed in km/h.
	 */
	private float speed = 0;
	/**
	 * Inertia flag.
	 * activates inertia simulation.
	 * A slow down of the bicycle is simulated
	 * if state is true
	 */
	private boolean inertiaSimulation = false;
	/**
	 * Distance in km,
	 */
	private float distance = 0;
	/**
	 * Energy drain in mWh.
	 */
	private float drain = 0;
	/**
	 * instance of Raspberry Pi GPIO pins control.
	 */
	private GpioController gpio = null;
	
	/**
	 * Constructor.
	 * Sets the <em>lastTrigger</em> event time to now.
	 * <br>
	 * Installs the trigger event task on the GPIO selected by the define
	 */
	public Bicycle(){
		// Starting from now rather than 0 keeps the first measured interval short; measured from
		// the epoch it would give a speed near zero.
		lastTrigger = System.currentTimeMillis();
		this.gpio = GpioFactory.getInstance();
		// The pull-down holds the pin LOW while the reed contact is open, so only a closed contact
		// reads HIGH.
		GpioPinDigitalInput cycleInput = gpio.provisionDigitalInputPin(RaspiPin.GPIO_07, PinPullResistance.PULL_DOWN);
		// Marks the pin to be unexported when the controller shuts down.
		cycleInput.setShutdownOptions(true);
		cycleInput.addListener( new GpioPinListenerDigital() {
			public void handleGpioPinDigitalStateChangeEvent(GpioPinDigitalStateChangeEvent event) {
				// Only the change to HIGH counts as one revolution; the falling edge is ignored.
				if (RaspiPin.GPIO_07 == event.getPin().getPin() && PinState.HIGH == event.getState()){
					// Runs on a Pi4J event thread; the getters read these fields under the same lock.
					synchronized(Bicycle.this) {
						long triggerTime = System.currentTimeMillis();
						timeDelta = triggerTime - lastTrigger;
						drain += DRAIN_FACTOR;
						lastTrigger = triggerTime;
						// Set only on the first pulse, so the duration counts from the first
						// revolution and not from program start.
						if(0 == startTime) {
							startTime = triggerTime;
						}
					}
				}
			}
		});
	}
	/**
	 * Speed in km/h.<br>
	 * Calculates the actual speed based on the trigger event times
	 * and on the real time.<br>
	 * Emulates the bicycles inertia on decelerating.<br>
	 * @return speed in km/h.
	 */
	public synchronized float getV(){
		long currentTime = System.currentTimeMillis();
		float velocity = 0;
		if(0 < timeDelta) {
			// One revolution per second gives 3,600,000 * 0.005 / 1000 = 18 km/h.
			velocity = HOUR_IN_MILLIS * REV_DIST / timeDelta;
		}
		// While the wheel is within 1.2 times its last interval, the measured speed is shown
		// directly; a longer pause starts the slow-down simulation.
		if(!inertiaSimulation && currentTime - lastTrigger < timeDelta * 1.2)
		{
			speed = velocity;
		}
		else {
			inertiaSimulation = true;
			// Each call removes 0.7 % of the speed, so the decay rate depends on how often getV is
			// called.
			float retardedV = speed * RETARD;
			// Snapping to zero ends the decay instead of letting it approach zero forever.
			if(MIN_SPEED > retardedV) {
				retardedV = 0;
			}
			// Inertia ends only when a pulse arrives within twice the last interval and the
			// measured speed has caught up with the decayed one.
			if(!(currentTime - lastTrigger < 2 * timeDelta) || retardedV > velocity) {
				speed = retardedV;
			}
			else {
				speed = velocity;
				inertiaSimulation = false;
			}
		}
		return speed;
	}
	/**
	 * Distance in km.<br>
	 * Calculates the distance based on
	 * the speed. Must be called regularly.
	 * @return Distance since start
	 */
	public float getS(){
		long currentTime = System.currentTimeMillis();		
		if(0 < lastSRequest){
			// Elapsed ms * km/h / ms per hour gives km; for example 1000 ms at 18 km/h adds 0.005
			// km. The first call only sets the reference time.
			distance += (currentTime - lastSRequest) * speed / HOUR_IN_MILLIS;
		}
		lastSRequest = currentTime;
		return distance;
	}
	/**
	 * Duration in seconds.<br>
	 * Time in seconds since the first reed contact event occurred.<br>
	 * @return Duration in seconds
	 */
	public synchronized int getT(){
		long currentTime = System.currentTimeMillis();
		int time = (int) ((currentTime - startTime) / 1000);
		// Before the first pulse startTime is 0 and the difference would be seconds since the
		// epoch.
		if(0 >= startTime)
			time = 0;
		
		return time;
	}
	/**
	 * Pulls drain in mWh.
	 * @return Drain in mWh
	 */
	public synchronized int getP(){
		// Fractional mWh are truncated.
		return (int)drain;
	}
	
	/**
	 * shutdown routine.
	 */
	public void shutdown() {
		if(null != gpio) {
			gpio.shutdown();
		}
	}
}
