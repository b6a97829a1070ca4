/*
 * Links two modules through a pair of Android Messengers. The local messenger receives through a
 * RemoteMessageHandler built around this channel, and the remote messenger, set by
 * setRemoteMessenger, sends. A command travels as a Bundle holding the address and command enum
 * names plus optional String data. A reply holds the reply code name plus optional String or
 * Boolean data. The channel counts as alive only while a remote messenger is set.
 */
package com.quanorix.ems2.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.quanorix.ems2.core.remote.RemoteChannelFactory;

import unnamed.RemoteMessageHandler;
import unnamed.LogFlags;
import unnamed.Logger;

/**
 * Predstavuje komunikacny kanal medzi modulmi Vytvara sa takto: 1. ma ju
 * client - bud zo zoznamu channelov modulu remote adrress (ak chce posielat
 * nejaky prikaz) - manazuje ho remote module (ak client zacne vzdialeny modul)
 * 2. ma ho server - modul ktory je zobrazeny ako server Client je ten kto
 * spusta udalosti a server je ten kto zobrazuje udalosti. Vacsinou vsak su
 * roly zamenene.
 * 
 */
public class RemoteChannel {

	/**
	 * Bundle keys used by both send methods; the receiving side must read the same key strings.
	 */
	public static String REMOTE_ADRESS = "REMOTE_ADRESS";
	public static String REMOTE_CMD_CODE = "REMOTE_CMD_CODE";
	public static String REMOTE_DATA = "REMOTE_DATA";

	public static String REMOTE_REPLY_CMD_CODE = "REMOTE_REPLY_CMD_CODE";

	/**
	 * Message.what value that close() sends so the other side learns the channel is closing.
	 */
	public static int CLOSE_CHANNEL = 1;

	public interface ClientListener {
		void onChannelOpened(RemoteChannel channel);

		void onReplyReceived(RemoteReplyCmdCode replyCmdCode, Object replyData);
	}

	public interface ServerListener {
		void onCommandReceived(RemoteChannel channel, RemoteModuleAddress adress, RemoteCmdCode cmdCode, Object data);
		void onDisconnected();
	}

	public ServerListener m_serverListener;
	public ClientListener m_clientListener;

	/**
	 * On by default; when on, a failed command send asks RemoteChannelFactory to reconnect this
	 * channel.
	 */
	private boolean m_autoReconnect = true;
	
	private Context m_context;

	/**
	 * The context is used only for reconnect requests to RemoteChannelFactory.
	 */
	public RemoteChannel(ServerListener serverListener, ClientListener clientListener, Context context) {
		m_serverListener = serverListener;
		m_clientListener = clientListener;
		m_context = context;
	}


	private Messenger m_remoteMessenger;

	public void setRemoteMessenger(Messenger remoteMessenger) {
		m_remoteMessenger = remoteMessenger;
	}

	public void setAutoReconnect(boolean autoReconnect) {
		m_autoReconnect = autoReconnect;
	}

	/**
	 * Field initializers run in declaration order, so this handler must be created before the
	 * local messenger that wraps it.
	 */
	@SuppressLint("HandlerLeak")
	private Handler m_handler = new RemoteMessageHandler(this);

	private Messenger m_localMessenger = new Messenger(m_handler);

	public Messenger getLocalMessenger() {
		return m_localMessenger;
	}

	public ClientListener getClientListener() {
		return m_clientListener;
	}

	/**
	 * Returns true only when the message was handed to the remote messenger; for example, Integer
	 * data 5 is logged and rejected with false, while null data is sent as a null string.
	 */
	public boolean send(RemoteModuleAddress adress, RemoteCmdCode cmdCode, Object data) {
		boolean result = true;
		if(data != null && !(data instanceof String)) {
			Logger.log(LogFlags.FLAG_ERROR, RemoteChannel.class, new Object[]{"${310}"});

			result = false;
		} else if (!isAlive()) {
			// Even when a reconnect is requested, this call still returns false, so the caller
			// must resend.
			if (m_autoReconnect) {
				RemoteChannelFactory.tryReconnectChannel(this, m_context);
			}
			result = false;
		} else {
			Message msg = Message.obtain(); 
			try {
				Bundle bundle = new Bundle();
				bundle.putString(REMOTE_ADRESS, adress.name());
				bundle.putString(REMOTE_CMD_CODE, cmdCode.name());
				bundle.putString(REMOTE_DATA, (String)data);
				msg.setData(bundle);
				m_remoteMessenger.send(msg);

			}catch(RemoteException e) {
				close();
				result = false;
				if (m_autoReconnect) {
					RemoteChannelFactory.tryReconnectChannel(this, m_context);
				}
			}catch(Exception e) {
				result = false;
				Logger.log(LogFlags.FLAG_ERROR, RemoteChannel.class, new Object[]{"${309}", e});
			}
		}
		return result;
	}
	
	/**
	 * Unlike command sends, a failed reply never triggers a reconnect.
	 */
	public boolean send(RemoteReplyCmdCode replyCmdCode, Object replyData) {
		boolean result = true;
		if(replyData != null && !(replyData instanceof String) && !(replyData instanceof Boolean) ) {
			Logger.log(LogFlags.FLAG_ERROR, RemoteChannel.class, new Object[]{"${312}"});
			result = false;
		} else if (!isAlive()) {
			result = false;
		} else {
			Message msg = Message.obtain();
			try {
				Bundle bundle = new Bundle();
				bundle.putString(REMOTE_REPLY_CMD_CODE, replyCmdCode.name());
				// Null reply data adds no REMOTE_DATA entry to the bundle.
				if(replyData instanceof String) {
					bundle.putString(REMOTE_DATA, (String)replyData);
				}else if(replyData instanceof Boolean) {
					bundle.putBoolean(REMOTE_DATA, (Boolean)replyData);					
				}
				
				msg.setData(bundle);
				m_remoteMessenger.send(msg);

			}catch(RemoteException e) {
				close();
				result = false;
			}catch(Exception e) {
				result = false;
				Logger.log(LogFlags.FLAG_ERROR, RemoteChannel.class, new Object[]{"${311}", e});
			}		
		}
		return result;
	}

	/**
	 * Does nothing when already closed.
	 */
	public void close() {
		if (m_remoteMessenger != null) {
			try {
				// posli zatvaraciu spravu (ak sa neda, je mi to jedno. akurat
				// nezatvorim kanal)
				Message msg = Message.obtain(m_handler, CLOSE_CHANNEL);
				m_remoteMessenger.send(msg);
			} catch (RemoteException e) {
			}
			// zatvor kanal ( po tomto je isAlive() false)
			m_remoteMessenger = null;
		}
	}

	public boolean isAlive() {
		return m_remoteMessenger != null;
	}

	

}
