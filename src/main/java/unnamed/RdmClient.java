package unnamed;

import com.quanorix.ems2.common.ModuleAddress;

/**
 * A module that sends RDM commands.
 */
public interface RdmClient {
	/**
	 * The address of the module that sends the command.
	 */
	ModuleAddress getAddress();
}
