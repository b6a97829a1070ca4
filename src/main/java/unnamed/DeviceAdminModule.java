/*
 * Tracks whether device-admin rights are active and tells the rest of the app when that changes.
 * adminActive is read at init and then kept current by onAdminAdded and onAdminRemoved; both
 * broadcast to ALL modules and send DEVICE_ADMIN_STATUS_CHANGED to the one registered listener
 * channel. When a DEVICEADMIN_IS_ACTIVE query finds that the device disagrees with the stored
 * flag, it answers with the live value and posts AdminCheckCallback to the main thread to update
 * the flag and send the broadcasts.
 */
package unnamed;

import com.quanorix.ems2.R;
import com.quanorix.ems2.common.CmdCode;
import com.quanorix.ems2.common.ModuleAddress;
import com.quanorix.ems2.common.ReplyCmdCode;

/**
 * This module is aware of Device Admin rights 
 * and reports lost/regained rights to the UI
 */
public class DeviceAdminModule extends BaseModule implements RdmClient
{
    /**
     * Only one listener is held; a new registration replaces the previous one.
     */
    private Channel statusListener; // listener of "device admin changed" events

    /**
     * Package-visible so that AdminCheckCallback can read it when deciding between removal and
     * addition.
     */
    boolean adminActive;

    @Override
    public ModuleAddress getAddress() 
    {
        return ModuleAddress.DEVICE_ADMIN;
    }

    @Override
    protected void onInit()
    {
        super.onInit();

        // read the current admin state
        adminActive = DeviceAdmin.isAdminActive();
    }

    @Override
    public void handleEvent(BusEvent event)
    {
    }

    @Override
    public void handleCommand(Channel sender, Command command)
    {
        CmdCode commandCode = command.getCode();
        switch (commandCode)
        {
            case DEVICEADMIN_REGISTER_CHANGE_STATUS_LISTENER:
                statusListener = sender;
                // A new listener gets the current state straight away instead of waiting for the
                // next change.
                notifyStatusChanged();
                break;
            case DEVICEADMIN_UNREGISTER_CHANGE_STATUS_LISTENER:
                statusListener = null;
                break;
            case DEVICEADMIN_ADD:
                DeviceAdmin.flushLog();
                break;
            case DEVICEADMIN_ADDED:
                onAdminAdded();
                break;
            case DEVICEADMIN_REMOVE_REQUEST_EXTERNAL:
                // An external removal request is only broadcast; only the internal request
                // actually calls DeviceAdmin.removeAdmin.
                CommandDispatcher.sendCommand(ModuleAddress.ALL, CmdCode.BROADCAST_DEVICE_ADMIN_EXTERNAL_ATTEMPT_TO_REMOVE);
                break;
            case DEVICEADMIN_REMOVE_REQUEST_INTERNAL:
                DeviceAdmin.removeAdmin(); 
                break;
            case DEVICEADMIN_REMOVED:
                onAdminRemoved();
                break;
            case DEVICEADMIN_IS_ACTIVE:
                reportAdminState(command);
                break;
            case DEVICEADMIN_PASSWORD_SUCCEED:
                CommandDispatcher.postEvent(Event.DISPLAY_PASSWORD_SUCCEEDED);
                break;
            case DEVICEADMIN_PASSWORD_FAILED:
                CommandDispatcher.postEvent(Event.DISPLAY_PASSWORD_FAILED);
                break;
            case DEVICEADMIN_PASSWORD_CHANGED:
                CommandDispatcher.sendCommand(ModuleAddress.ANTITHEFT_PORTAL, CmdCode.ANTITHEFT_ON_PASSWORD_CHANGED);                  
                break;
            case DEVICEADMIN_GET_BEFORE_UNINSTALL_TEXT:
                // load warning text from resources
                command.setResult(ResourceStrings.getString(R.string.antitheft_device_remove_device_admin_dialog_warning));
                break;
            case BROADCAST_DEVICE_UNLOCKED:
                int unlockStage = (Integer)command.getArgument();
                // Only unlock stage 3 starts component 14; other stages do nothing here.
                if(unlockStage == 3)
                {
                    ServiceLocator.get(ComponentManager.class).start(14);
                }
                break;
            case DEVICEADMIN_HAS_GRANTED_POLICY:
                command.setResult(DeviceAdmin.hasRequiredPolicies());
                break;
        }
        super.handleCommand(sender, command); // handle common commands
    }

    private void reportAdminState(Command command)
    {
        // The local variable shadows the field, so the result is always the live value, even while
        // the stored flag still disagrees.
        boolean adminActive = DeviceAdmin.isAdminActive();
        if( adminActive != this.adminActive )
        {
            // state changed unnoticed, handle it asynchronously
            MainThreadRunner.post(new AdminCheckCallback(this), 0);
        }

        command.setResult(adminActive);
    }
    
    final void onAdminRemoved()
    {
        adminActive = false;
        CommandDispatcher.sendCommand(ModuleAddress.ALL, CmdCode.BROADCAST_DEVICE_ADMIN_REMOVED);
        notifyStatusChanged();
    }

    final void onAdminAdded()
    {
        // Component 14 is updated before the flag is set and the broadcast goes out.
        ServiceLocator.get(ComponentManager.class).update(14);
        adminActive = true;
        CommandDispatcher.sendCommand(ModuleAddress.ALL, CmdCode.BROADCAST_DEVICE_ADMIN_ADDED);
        notifyStatusChanged();
    }

    private void notifyStatusChanged()
    {
        if(statusListener != null)
        {
            // The reply carries a fresh DeviceAdmin reading, not the stored adminActive.
            statusListener.send(new Reply(ReplyCmdCode.DEVICE_ADMIN_STATUS_CHANGED, DeviceAdmin.isAdminActive()));
        }
    }
}
