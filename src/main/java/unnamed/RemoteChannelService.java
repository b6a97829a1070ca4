package unnamed;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Messenger;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * The main app's end of the remote channels: other processes and apps bind it and swap messengers
 * with it, and each client gets its own server-side channel to the local modules.
 */
public class RemoteChannelService extends Service {

	private final RemoteService.RemoteServiceStub binder = new RemoteService.RemoteServiceStub() {
		@Override public Messenger exchangeMessenger(final Messenger messenger) {
			FutureTask<Messenger> open = new FutureTask<Messenger>(new Callable<Messenger>() {
				@Override public Messenger call() {
					return new RemoteCommandRouter(RemoteChannelService.this, messenger).getLocalMessenger();
				}
			});
			// A channel's handler needs a looper, and a call from another process comes on a binder
			// thread: the channel is made on the main thread.
			if (Looper.myLooper() == Looper.getMainLooper()) {
				// This is already the main thread, so the channel is made inline. Posting it and
				// then waiting would block this thread forever.
				open.run();
			} else {
				new Handler(Looper.getMainLooper()).post(open);
			}
			try {
				// Blocks the binder thread until the main thread has made the channel. On any
				// failure the client gets null.
				return open.get();
			} catch (Exception e) {
				Logger.log(LogFlags.FLAG_ERROR, RemoteChannelService.class, "channel not opened", e);
				return null;
			}
		}
	};

	@Override public IBinder onBind(Intent intent) {
		return binder;
	}
}
