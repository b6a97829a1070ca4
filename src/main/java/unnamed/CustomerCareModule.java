/*
 * Sends support forms and security-password reset requests as SupportRequestTask runs.
 * SEND_REQUEST sends at once. SEND_BACKGROUND_REQUEST schedules the same argument as a
 * SEND_REQUEST under FLAG_NETWORK and sets sendingInBackground, which CustomerCareCallback reads
 * and clears. Password resets answer the asking channel through PasswordResetCallback, or at once
 * with false when there is no connection.
 */
package unnamed;

import com.quanorix.ems2.common.CmdCode;
import com.quanorix.ems2.common.ModuleAddress;
import com.quanorix.ems2.common.ReplyCmdCode;
import com.quanorix.ems2.nativeapi.common.SecurityModule;

public class CustomerCareModule extends BaseModule
{
    /**
     * Package-visible because CustomerCareCallback reads it and resets it.
     */
    boolean sendingInBackground = false;

    @Override
    public ModuleAddress getAddress()
    {
        return ModuleAddress.CUSTOMER_CARE;
    }

    @Override
    public void handleCommand(Channel sender, Command command)
    {
        switch (command.getCode())
        {
            case CUSTOMER_CARE_SEND_REQUEST:
                Object body = command.getArgument();
                // Arguments other than a SupportForm are ignored; instanceof is already false for
                // null.
                if(body != null && body instanceof SupportForm)
                {
                    sendRequest((SupportForm)body);
                }
                break;
            case CUSTOMER_CARE_SEND_BACKGROUND_REQUEST:
                // The argument is passed on unchanged, so it must be a SupportForm to be sent when
                // the scheduled command runs.
                ServiceLocator.get(CommandScheduler.class).schedule(new Command(ModuleAddress.CUSTOMER_CARE, CmdCode.CUSTOMER_CARE_SEND_REQUEST, command.getArgument()), CommandScheduler.FLAG_NETWORK);
                // will only be reset on task complete
                sendingInBackground = true;
                break;
            case CUSTOMER_CARE_PASSWORD_RESET_REQUEST:
                if(!NetworkState.isConnected())
                {
                    // notify failed (Internet connection issue)
                    sender.send(new Reply(ReplyCmdCode.PASSWORD_RESET_REQUEST_RESULT, false));
                }
                else
                {
                    // The sender goes to the callback, so the result returns to whoever asked.
                    sendPasswordResetRequest(sender, buildPasswordResetRequest());
                }
                break;
        }
        super.handleCommand(sender, command);
    }

    private void sendRequest(SupportForm formData)
    {
        SupportRequestTask task = new SupportRequestTask();

        // Normal requests also get attachments and the support server; the reset request sets
        // neither and relies on the task's defaults.
        task.setRequestData(SupportReport.buildSupportRequest(formData, LicenseStore.getLicenseInfo()));
        task.setAttachments(formData.getAttachments());
        task.setServer(ServerConfig.getSupportServer());
        task.setResultListener(new CustomerCareCallback(this));

        RequestDispatcher.execute(task);
    }

    private void sendPasswordResetRequest(Channel sender, SupportForm formData)
    {
        SupportRequestTask task = new SupportRequestTask();

        task.setRequestData(SupportReport.buildSupportRequest(formData, LicenseStore.getLicenseInfo()));
        task.setResultListener(new PasswordResetCallback(this, sender));

        RequestDispatcher.execute(task);
    }

    /**
     * Builds a fixed reset form in which only the username, the contact email and the device ID
     * encrypted by SecurityModule inside the message differ between devices.
     */
    private SupportForm buildPasswordResetRequest()
    {
        SupportForm requestData = new SupportForm();

        String username = LicenseStore.getUsername();
        // avoid a null username
        if(username == null)
           username = "";
        
        requestData.setUsername(username);
        // The same text fills both the first and the last name.
        String content = "not allowed";
        requestData.setFirstName(content);
        requestData.setLastName(content);
        requestData.setCategory("SPforgotten");
        requestData.setTopic("Security password");
        requestData.setMessage("Security password reset request, code:" + SecurityModule.encryptString(DeviceInfo.getDeviceId()));
        requestData.setProduct("EMS Android");

        requestData.setEmail(SettingsRegistry.get(SettingKey.contactEmail));

        return requestData;
    }

}
