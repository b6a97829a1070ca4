package unnamed;

import android.content.Context;
import android.os.Messenger;

import com.quanorix.ems2.common.CmdCode;
import com.quanorix.ems2.common.ModuleAddress;
import com.quanorix.ems2.common.RemoteChannel;
import com.quanorix.ems2.common.RemoteCmdCode;
import com.quanorix.ems2.common.RemoteModuleAddress;
import com.quanorix.ems2.common.ReplyCmdCode;

import java.lang.reflect.Field;

/**
 * The main app's side of one remote channel: a remote command goes to each local module whose
 * address @RemoteModuleMapping ties to the remote address, as the CmdCode of the same name, and the
 * modules' replies go back as the code @RemoteReplyMapping ties to theirs.
 */
public class RemoteCommandRouter implements RemoteChannel.ServerListener, CommandBus.ReplyListener {

	private final RemoteChannel remoteChannel;
	/**
	 * Commands go out on this router's own Channel, so the modules' replies come back to
	 * onReplyReceived.
	 */
	private final Channel channel = new Channel(this);

	public RemoteCommandRouter(Context context, Messenger client) {
		remoteChannel = new RemoteChannel(this, null, context);
		remoteChannel.setRemoteMessenger(client);
	}

	public Messenger getLocalMessenger() {
		return remoteChannel.getLocalMessenger();
	}

	@Override public void onCommandReceived(RemoteChannel remote, RemoteModuleAddress address, RemoteCmdCode cmdCode, Object data) {
		// Remote and local codes share names. A remote code with no CmdCode of that name makes
		// valueOf throw.
		CmdCode code = CmdCode.valueOf(cmdCode.name());
		// Every ModuleAddress field mapped to this remote address gets the command. One remote
		// address may reach several modules, or none.
		for (Field field : ModuleAddress.class.getFields()) {
			RemoteModuleMapping mapping = field.getAnnotation(RemoteModuleMapping.class);
			if (mapping != null && mapping.address() == address) {
				// The field's name must also be the name of a ModuleAddress constant.
				channel.sendCommand(new Command(ModuleAddress.valueOf(field.getName()), code, data));
			}
		}
	}

	/** The client closed its end; this end is dead too, with no close message back. */
	@Override public void onDisconnected() {
		remoteChannel.setRemoteMessenger(null);
	}

	@Override public void onReplyReceived(Reply reply) {
		try {
			RemoteReplyMapping mapping = ReplyCmdCode.class.getField(reply.getCmdCode().name()).getAnnotation(RemoteReplyMapping.class);
			// A reply code without the annotation is not sent back to the client.
			if (mapping != null) {
				remoteChannel.send(mapping.code(), reply.getData());
			}
		} catch (NoSuchFieldException e) {
			Logger.log(LogFlags.FLAG_ERROR, RemoteCommandRouter.class, e);
		}
	}
}
