package unnamed;

import com.quanorix.ems2.core.rdm.RdmCmdCode;

import java.util.EnumMap;
import java.util.Map;

/**
 * Keeps the handler registered for each RDM command and notification, and hands each command
 * to its handler.
 */
public class RdmDispatcher {

	/**
	 * EnumMap refuses a null key on put, but get(null) returns null.
	 */
	private final Map<RdmCmdCode, RdmCommandHandler> commandHandlers = new EnumMap<RdmCmdCode, RdmCommandHandler>(RdmCmdCode.class);
	private final Map<RdmNotification, RdmNotificationHandler> notificationHandlers = new EnumMap<RdmNotification, RdmNotificationHandler>(RdmNotification.class);

	/**
	 * Registering a code again replaces its earlier handler, so each code keeps only the last one.
	 * Passing no codes registers nothing.
	 */
	public void registerCommandHandler(RdmCommandHandler handler, RdmCmdCode... codes) {
		for (RdmCmdCode code : codes) {
			commandHandlers.put(code, handler);
		}
	}

	public void registerNotificationHandler(RdmNotificationHandler handler, RdmNotification... notifications) {
		for (RdmNotification notification : notifications) {
			notificationHandlers.put(notification, handler);
		}
	}

	/** Returns the handler that took the message, or null when none is registered for it. */
	public RdmCommandHandler dispatch(RdmClient client, RdmMessage message) {
		// A message with a null code finds no handler, so it is only logged.
		RdmCommandHandler handler = commandHandlers.get(message.getCmdCode());
		if (handler == null) {
			Logger.log(LogFlags.FLAG_ERROR, RdmDispatcher.class, "no handler for ", message.getCmdCode());
		} else {
			handler.handleRdmCommand(client, message);
		}
		return handler;
	}
}
