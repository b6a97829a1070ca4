/*
 * Remembers the previous telephony call state so it can send PHONE_STATE_CALL_ENDED to the
 * antispam core exactly when a call goes from off-hook to idle.
 */
package unnamed;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.quanorix.ems2.common.CmdCode;
import com.quanorix.ems2.common.ModuleAddress;

/**
 * Notifies the antispam core when a call ends
 */
final class CallStateListener extends PhoneStateListener
{
    private int lastState = TelephonyManager.CALL_STATE_IDLE;

    @Override
    public void onCallStateChanged(int state, String incomingNumber)
    {
        // Only the OFFHOOK to IDLE transition counts; a ringing call that is never answered goes
        // from RINGING to IDLE and sends nothing.
        if (lastState == TelephonyManager.CALL_STATE_OFFHOOK)
        {
            if (state == TelephonyManager.CALL_STATE_IDLE)
            {
                CommandDispatcher.sendCommand(ModuleAddress.ANTISPAM_CORE, CmdCode.PHONE_STATE_CALL_ENDED);
            }
        }
        // The state is updated on every callback, including those that send nothing, so the next
        // transition compares against the latest state.
        lastState = state;
    }
}
