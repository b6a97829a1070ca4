package unnamed;

import com.quanorix.ems2.common.CmdCode;
import com.quanorix.ems2.common.ModuleAddress;
import com.quanorix.ems2.core.broadcast.AdminReceiver;

/**
 * Tells the device admin module that the admin rights were granted.
 */
public class EnableCallback implements MainThreadRunner.Action {

	/**
	 * The receiver passed in is not kept.
	 */
	public EnableCallback(AdminReceiver receiver) {
	}

	/**
	 * Runs whenever the runner calls its check.
	 */
	@Override public void onCheck() {
		CommandDispatcher.sendCommand(ModuleAddress.DEVICE_ADMIN, CmdCode.DEVICEADMIN_ADDED);
	}
}
