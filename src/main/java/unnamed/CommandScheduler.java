package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.quanorix.ems2.common.CmdCode;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Sends commands through the CommandBus at their time, once the conditions their flags name hold;
 * a command that is due while they do not waits until a connectivity or power change lets it go.
 */
public class CommandScheduler {

	/** Waits for a network connection. */
	public static final int FLAG_NETWORK = 2;
	/** Waits for an unmetered (Wi-Fi) connection. */
	public static final int FLAG_UNMETERED = 4;
	/** Waits for the charger. */
	public static final int FLAG_CHARGING = 16;

	/**
	 * One pending command. The due time is on the uptime clock, so a wall-clock change after
	 * scheduling does not move it.
	 */
	private static class Entry {
		final Command command;
		final long dueUptime;
		final int flags;

		Entry(Command command, long dueUptime, int flags) {
			this.command = command;
			this.dueUptime = dueUptime;
			this.flags = flags;
		}
	}

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<Entry> pending = new ArrayList<Entry>();
	/**
	 * One shared Runnable that every scheduleAt posts again. Each run sends all entries due at
	 * that moment, so a later run may find nothing left.
	 */
	private final Runnable sendDue = new Runnable() {
		@Override public void run() {
			sendDue();
		}
	};

	public CommandScheduler(Context context) {
		this.context = context;
		// A command that is due while its conditions fail is tried again only on these broadcasts
		// or on a later scheduled run.
		IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		filter.addAction(Intent.ACTION_POWER_CONNECTED);
		context.registerReceiver(new BroadcastReceiver() {
			@Override public void onReceive(Context context, Intent intent) {
				sendDue();
			}
		}, filter);
	}

	/** Sends the command as soon as its conditions hold. */
	public void schedule(Command command, int flags) {
		scheduleAt(command, 0, flags);
	}

	/** Sends the command at this wall-clock time (a past time means now), once its conditions hold. */
	public void scheduleAt(Command command, long atMillis, int flags) {
		// A wall-clock target becomes a delay and then an uptime: a target 10 000 ms ahead is due
		// at uptime + 10 000. A past target gives delay 0.
		long delay = Math.max(0, atMillis - Clock.currentTimeMillis());
		synchronized (pending) {
			pending.add(new Entry(command, SystemClock.uptimeMillis() + delay, flags));
		}
		handler.postDelayed(sendDue, delay);
	}

	/** Drops the pending commands equal to this one (same address and code). */
	public void cancel(Command command) {
		synchronized (pending) {
			for (Iterator<Entry> it = pending.iterator(); it.hasNext(); ) {
				if (it.next().command.equals(command)) {
					it.remove();
				}
			}
		}
	}

	/** Drops every pending command with this code. */
	public void cancelAll(CmdCode code) {
		synchronized (pending) {
			for (Iterator<Entry> it = pending.iterator(); it.hasNext(); ) {
				if (it.next().command.getCode() == code) {
					it.remove();
				}
			}
		}
	}

	private void sendDue() {
		List<Command> due = new ArrayList<Command>();
		synchronized (pending) {
			// Entries are taken out under the lock but sent after it is released, so a module
			// handling the command may schedule or cancel.
			for (Iterator<Entry> it = pending.iterator(); it.hasNext(); ) {
				Entry entry = it.next();
				if (entry.dueUptime <= SystemClock.uptimeMillis() && canRun(entry.flags)) {
					due.add(entry.command);
					it.remove();
				}
			}
		}
		for (Command command : due) {
			ServiceLocator.get(CommandBus.class).send(command);
		}
	}

	/**
	 * Every condition named by a flag must hold, and no flags always passes. Flags combine by OR:
	 * FLAG_NETWORK | FLAG_CHARGING is 18. Unmetered also requires a connection.
	 */
	private boolean canRun(int flags) {
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		boolean connected = network != null && network.isConnected();
		return (!BitUtils.intersects(flags, FLAG_NETWORK) || connected)
				&& (!BitUtils.intersects(flags, FLAG_UNMETERED) || connected && !connectivity.isActiveNetworkMetered())
				&& (!BitUtils.intersects(flags, FLAG_CHARGING) || BatteryState.isCharging());
	}
}
