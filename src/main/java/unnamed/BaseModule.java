package unnamed;

import com.quanorix.ems2.common.ModuleAddress;

/**
 * A module of the core: it answers the commands sent to its address and the common ones, and is
 * taken through onInit, onStart and onModuleStart by CoreModule.
 */
public abstract class BaseModule implements EventHandler {

	/**
	 * Starts active. COMMON_MODULE_SET_ACTIVE changes this, and status queries report it.
	 */
	private boolean active = true;

	public abstract ModuleAddress getAddress();

	protected void onInit() {
	}

	protected void onStart() {
	}

	protected void onModuleStart() {
	}

	/** Answers the common commands; subclasses handle their own and call this. */
	public void handleCommand(Channel sender, Command command) {
		switch (command.getCode()) {
		case COMMON_GET_MODULE_STATUS:
			// There are only two statuses: active reports MAXIMUM_PROTECTION, and inactive reports
			// TURNED_OFF.
			command.setResult(active ? ModuleStatus.MAXIMUM_PROTECTION : ModuleStatus.TURNED_OFF);
			break;
		case COMMON_MODULE_SET_ACTIVE:
			// The argument must be a Boolean. A null argument or any other type throws here.
			active = (Boolean) command.getArgument();
			break;
		default:
			break;
		}
	}

	@Override public void handleEvent(BusEvent event) {
	}
}
