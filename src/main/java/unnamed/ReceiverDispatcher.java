package unnamed;

import android.content.BroadcastReceiver;
import android.content.Intent;

import com.quanorix.ems2.common.CmdCode;
import com.quanorix.ems2.common.ModuleAddress;

/**
 * Turns the broadcasts that reach the core receiver into commands for the modules.
 */
public class ReceiverDispatcher {

	public void dispatch(BroadcastReceiver receiver, Intent intent) {
		String action = intent.getAction();
		if ("com.quanorix.ems2.action.SMS_SENT_RESULT".equals(action)) {
			// The module and command that asked for the result travel by name in the intent.
			CommandDispatcher.sendCommandWithData(ModuleAddress.valueOf(intent.getStringExtra("EXTERNAL_INTENT_RESULT_COMMAND_CATEGORY")),
					CmdCode.valueOf(intent.getStringExtra("EXTERNAL_INTENT_RESULT_COMMAND_CODE")), receiver.getResultCode());
		}
	}
}
