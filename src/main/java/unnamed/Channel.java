package unnamed;

import android.os.Handler;
import android.os.Looper;

/**
 * The sender's side of the command bus: commands go out through it, and the modules that keep it
 * send their later replies back through it, delivered to its listener on the main thread.
 */
public class Channel {

	private final CommandBus.ReplyListener listener;
	/**
	 * Bound to the main looper, so replies reach the listener on the UI thread whatever thread
	 * sent them.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	public Channel(CommandBus.ReplyListener listener) {
		this.listener = listener;
	}

	public Command sendCommand(Command command) {
		return ServiceLocator.get(CommandBus.class).send(this, command);
	}

	public void send(final Reply reply) {
		// With no listener, replies are dropped and nothing is posted.
		if (listener != null) {
			handler.post(new Runnable() {
				@Override public void run() {
					listener.onReplyReceived(reply);
				}
			});
		}
	}
}
