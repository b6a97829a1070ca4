/*
 * When the service binds, turns its binder into a RemoteService, stores it in
 * RemoteChannelFactory's shared field and establishes each channel that was requested before the
 * connection existed, then empties that queue. A disconnect leaves the stored reference unchanged.
 */
package unnamed;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.quanorix.ems2.common.RemoteChannel;
import com.quanorix.ems2.core.remote.RemoteChannelFactory;

/**
 * Callback that stores the connected remote service and establishes the requested channels
 */
public final class RemoteServiceConnection implements ServiceConnection {
	@Override
	public void onServiceDisconnected(ComponentName name) {
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		RemoteChannelFactory.m_remoteService = RemoteService.RemoteServiceStub.asInterface(service);
		for (RemoteChannel channel : RemoteChannelFactory.m_requestedChannels) {
			RemoteChannelFactory.establishRemoteConnection(channel);
		}
		// Cleared after the loop, so a later onServiceConnected does not establish the same
		// channels again.
		RemoteChannelFactory.m_requestedChannels.clear();
	}
}
