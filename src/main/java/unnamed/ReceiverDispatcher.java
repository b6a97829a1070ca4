package unnamed;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.quanorix.ems2.common.CmdCode;
import com.quanorix.ems2.common.ModuleAddress;

/**
 * Turns the broadcasts that reach the core receiver into commands for the modules. An SMS or an
 * outgoing call that the antispam blocks goes no further.
 */
public class ReceiverDispatcher {

	public void dispatch(BroadcastReceiver receiver, Intent intent) {
		String action = intent.getAction();
		// A name that matches no ModuleAddress or CmdCode constant makes valueOf throw.
		if ("com.quanorix.ems2.action.SMS_SENT_RESULT".equals(action)) {
			// The module and command that asked for the result travel by name in the intent.
			CommandDispatcher.sendCommandWithData(ModuleAddress.valueOf(intent.getStringExtra("EXTERNAL_INTENT_RESULT_COMMAND_CATEGORY")),
					CmdCode.valueOf(intent.getStringExtra("EXTERNAL_INTENT_RESULT_COMMAND_CODE")), receiver.getResultCode());
		}
		Bundle extras = intent.getExtras();
		// The antispam is asked before isOrderedBroadcast is checked, so it sees every SMS. Only
		// an ordered broadcast may be aborted.
		if ("android.provider.Telephony.SMS_RECEIVED".equals(action)
				&& blocks(CmdCode.SYSTEM_BROADCAST_SMS_RECIEVED, SmsMmsHelper.parseSmsBundle(extras)) && receiver.isOrderedBroadcast()) {
			receiver.abortBroadcast();
		}
		if (Intent.ACTION_NEW_OUTGOING_CALL.equals(action)
				&& blocks(CmdCode.PHONE_STATE_OUTGOING_CALL, CallLogHelper.getPhoneNumber(extras)) && receiver.isOrderedBroadcast()) {
			// Setting null result data cancels the outgoing call for the receivers that come after
			// this one.
			receiver.setResultData(null);
		}
		if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(action)) {
			if (CallLogHelper.isRinging(extras)) {
				CommandDispatcher.sendCommandWithData(ModuleAddress.ANTISPAM_CORE, CmdCode.PHONE_STATE_CALL_RINGING, CallLogHelper.getIncomingNumber(extras));
			} else if (CallLogHelper.isIdle(extras)) {
				CommandDispatcher.sendCommand(ModuleAddress.ANTISPAM_CORE, CmdCode.PHONE_STATE_CALL_ENDED);
			}
		}
	}

	private static boolean blocks(CmdCode code, Object argument) {
		// A null or non-Boolean result counts as not blocked.
		return Boolean.TRUE.equals(CommandDispatcher.sendCommandWithData(ModuleAddress.ANTISPAM_CORE, code, argument).getResult());
	}
}
