package unnamed;

/**
 * Handles the RDM commands it is registered for in the RdmDispatcher.
 */
public interface RdmCommandHandler {
	/**
	 * RdmDispatcher.dispatch calls this with the sender; one handler may be registered for several
	 * codes.
	 */
	void handleRdmCommand(RdmClient client, RdmMessage message);
}
