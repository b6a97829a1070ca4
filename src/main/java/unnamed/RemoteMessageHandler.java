package unnamed;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.quanorix.ems2.common.RemoteChannel;
import com.quanorix.ems2.common.RemoteCmdCode;
import com.quanorix.ems2.common.RemoteModuleAddress;
import com.quanorix.ems2.common.RemoteReplyCmdCode;

/**
 * This class makes it possible to handle incoming messages and remote
 * objects sent via a {@link RemoteChannel remote channel}.
 * <br/><br/>
 * A received command is passed to the channel's server listener, a received
 * reply to the channel's client listener.
 */
public class RemoteMessageHandler extends Handler
{
	final RemoteChannel channel;

	/**
	 * Creates a new instance of the RemoteMessageHandler class.
	 *
	 * @param iChannel reference to the used remote channel
	 */
	public RemoteMessageHandler(RemoteChannel iChannel)
	{
		// The no-argument Handler constructor binds to the calling thread's Looper, so construct
		// this on a thread that has one.
		super();
		this.channel = iChannel;
	}

	@Override
	public void handleMessage(Message msg)
	{
		try
		{
			// Close is handled before any data is read, and only the server listener is told.
			if(msg.what == RemoteChannel.CLOSE_CHANNEL)
			{
				if(channel.m_serverListener != null)
				{
					channel.m_serverListener.onDisconnected();
				}
				return;
			}

			Bundle data = msg.getData();

			String senderStr = data.getString(RemoteChannel.REMOTE_ADRESS);
			String cmdStr = data.getString(RemoteChannel.REMOTE_CMD_CODE);
			String remoteReplyCmd = data.getString(RemoteChannel.REMOTE_REPLY_CMD_CODE);
			// obj may be null and is passed on as is.
			Object obj = data.get(RemoteChannel.REMOTE_DATA);

			// Sender plus command marks a command. The reply code is only checked otherwise, so a
			// message carrying all three goes to the server listener.
			if(senderStr != null && cmdStr != null)
			{
				if(channel.m_serverListener != null)
				{
					// valueOf throws on an unknown name. The outer catch logs it and the message
					// is dropped.
					RemoteCmdCode remoteCmdCode = RemoteCmdCode.valueOf(cmdStr);
					RemoteModuleAddress remoteModuleAddress = RemoteModuleAddress.valueOf(senderStr);

					channel.m_serverListener.onCommandReceived(channel, remoteModuleAddress,
						remoteCmdCode, obj);
				}
				else
				{
					Logger.log(LogFlags.FLAG_ERROR, RemoteChannel.class, new Object[]{"${305}"});
				}
			}
			else if(remoteReplyCmd != null)
			{
				if(channel.m_clientListener != null)
				{
					RemoteReplyCmdCode remoteReplyCmdCode = RemoteReplyCmdCode.valueOf(remoteReplyCmd);

					channel.m_clientListener.onReplyReceived(remoteReplyCmdCode, obj);
				}
				else
				{
					Logger.log(LogFlags.FLAG_ERROR, RemoteChannel.class, new Object[]{"${306}"});
				}
			}
			else
			{
				Logger.log(LogFlags.FLAG_ERROR, RemoteChannel.class, new Object[]{"${307}"});
			}

		}
		catch(Exception e)
		{
			Logger.log(LogFlags.FLAG_ERROR, RemoteChannel.class, new Object[]{"${308}", e});
		}
	}
}
