package unnamed;

import com.quanorix.ems2.common.CmdCode;
import com.quanorix.ems2.common.ModuleAddress;

/**
 * A command sent to a module again and again, one period after the last handled tick, through
 * the CommandScheduler with the given flags, until it is stopped.
 */
public class RepeatingCommand {

	private final Command command;
	private final int flags;
	private long period;
	private long lastTick;
	private boolean running;

	public RepeatingCommand(ModuleAddress address, CmdCode code, int flags) {
		this.command = new Command(address, code);
		this.flags = flags;
	}

	/** Starts the ticks, the first one period from now. */
	public void start(long periodMs) {
		period = periodMs;
		running = true;
		// Counting the start as a tick makes the first tick come one period from now.
		handleTick();
		reschedule();
	}

	public void stop() {
		running = false;
		// running is cleared first, so a later reschedule cannot schedule the command again.
		ServiceLocator.get(CommandScheduler.class).cancel(command);
	}

	/** Notes a tick as handled; the next one counts from it. */
	public void handleTick() {
		lastTick = Clock.currentTimeMillis();
	}

	/** Schedules the next tick, while running. */
	public void reschedule() {
		if (running) {
			CommandScheduler scheduler = ServiceLocator.get(CommandScheduler.class);
			// Cancelling first keeps a single pending tick, however often this is called.
			scheduler.cancel(command);
			scheduler.scheduleAt(command, lastTick + period, flags);
		}
	}
}
