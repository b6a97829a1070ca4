/*
 * Static facade that looks up its bus in ServiceLocator on every call. It sends module commands
 * through CommandBus, which returns a Command, and posts events and RDM messages through EventBus,
 * which return nothing. RDM messages always carry version "1.0" and a null fourth argument. The
 * module status helpers are built on sendCommand and sendCommandWithData.
 */
package unnamed;

import com.quanorix.ems2.common.CmdCode;
import com.quanorix.ems2.common.ModuleAddress;
import com.quanorix.ems2.core.rdm.RdmCmdCode;
import com.quanorix.ems2.core.rdm.RdmDomain;

public class CommandDispatcher {

    /**
     * Sends a Command the caller has already built. The other command methods build one from a
     * module, a code and optional data, and then use the same bus.
     */
    public static Command dispatch(Command msg) {
        return ServiceLocator.get(CommandBus.class).send(msg);
    }

    /* Sends a command to the given module and returns the result Command object, if available. */
    public static Command sendCommand(ModuleAddress module, CmdCode cmd) {
        return ServiceLocator.get(CommandBus.class).send(new Command(module, cmd));
    }

    /* Performs sendCommand() with a data payload. */
    public static Command sendCommandWithData(ModuleAddress module, CmdCode cmd, Object data) {
        return ServiceLocator.get(CommandBus.class).send(new Command(module, cmd, data));
    }

    /**
     * Fire-and-forget: unlike the command methods, no result comes back to the caller.
     */
    public static void sendRdmCommand(RdmClient client, RdmDomain domain, RdmCmdCode cmd) {
        ServiceLocator.get(EventBus.class).sendRdmMessage(
                client, new RdmMessage(domain, cmd, "1.0", null, null));
    }

    public static void postEvent(Event ev) {
        ServiceLocator.get(EventBus.class).post(new EventMessage(ev, null));
    }

    public static void postEventWithData(Event ev, Object data) {
        ServiceLocator.get(EventBus.class).post(new EventMessage(ev, data));
    }

    public static void sendRdmCommandWithData(RdmClient client, RdmDomain domain, RdmCmdCode cmd, Object data) {
        ServiceLocator.get(EventBus.class).sendRdmMessage(
                client, new RdmMessage(domain, cmd, "1.0", null, data));
    }

    /**
     * Determines whether the given module is active.
     */
    public static boolean isModuleActive(ModuleAddress module_id) {

        // The result is cast to ModuleStatus. A null result counts as inactive, so a module that
        // gives no status reads as off.
        ModuleStatus cmd_result = (ModuleStatus) sendCommand(
                module_id, CmdCode.COMMON_GET_MODULE_STATUS).getResult();

        return cmd_result != null && cmd_result.isActive();
    }

    /*
     * Toggles active state of the given module.
     */
    public static void setModuleActive(ModuleAddress module_id, boolean active) {
        // The boolean is autoboxed and sent as the command's data payload.
        sendCommandWithData(module_id, CmdCode.COMMON_MODULE_SET_ACTIVE, active);
    }

}
