/*
 * Runs cloud hash calculation and cloud maintenance on a single CloudMaintenanceTask that is
 * created on first use. At start, hashes are calculated if cloud is enabled and
 * cloudHashesCalculated is still false; MaintenanceTaskCallback sets that flag on result -3, so
 * later starts skip the calculation. Maintenance runs after a license-activation broadcast when a
 * FREE license is held. Changes to sendEnabled are passed on to the task's upload switch.
 */
package unnamed;

import com.quanorix.ems2.common.CmdCode;
import com.quanorix.ems2.common.ModuleAddress;

public class CloudMaintenanceModule extends BaseModule implements SettingChangeListener
{
    private CloudMaintenanceTask maintenanceTask;

    public CloudMaintenanceModule()
    {
        // The listener is registered in the constructor, so changes to sendEnabled reach the task
        // even before start; getMaintenanceTask creates the task if it does not exist yet.
        SettingsRegistry.addListener(SettingKey.sendEnabled, this);
    }

    @Override
    public ModuleAddress getAddress()
    {
        return ModuleAddress.CLOUD_MAINTENANCE;
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        if(SettingsRegistry.get(SettingKey.cloudEnabled))
        {
            if(!SettingsRegistry.get(SettingKey.cloudHashesCalculated))
            {
                calculateCloudHashes();
            }
        }
    }

    @Override
    public void handleCommand(Channel sender, Command command)
    {
        CmdCode code = command.getCode();

        switch (code)
        {
            case CALCULATE_CLOUD_HASHES:
                calculateCloudHashes();
                break;
            case LICENSE_ACTIVATION_FINISHED_BROADCAST:
                if(LicenseStore.hasLicense(Licensing.LicenseType.FREE))
                {
                    runCloudMaintenance();
                }
                break;
        }
        super.handleCommand(sender, command);
    }

    private CloudMaintenanceTask getMaintenanceTask()
    {
        // Both actions and the setting listener share this one instance, so the upload setting
        // applies to whichever action runs.
        if(maintenanceTask == null)
        {
            maintenanceTask = new CloudMaintenanceTask();
            maintenanceTask.setResultListener(new MaintenanceTaskCallback(this));
        }

        return maintenanceTask;
    }

    private void calculateCloudHashes()
    {
        RequestDispatcher.executeWith(getMaintenanceTask(), CloudMaintenanceTask.Action.CALCULATE_CLOUD_HASHES);
    }

    private void runCloudMaintenance()
    {
        RequestDispatcher.executeWith(getMaintenanceTask(), CloudMaintenanceTask.Action.RUN_CLOUD_MAINTENANCE);
    }

    @Override
    public void onSettingChanged(SettingKey<?> key, SettingValue<?> oldValue)
    {
        if(key == SettingKey.sendEnabled)
        {
            getMaintenanceTask().setUploadEnabled(SettingsRegistry.get(SettingKey.sendEnabled));
        }
    }
}
