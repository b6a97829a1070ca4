/*
 * Sets cloudHashesCalculated when CloudMaintenanceTask reports -3, which stops
 * CloudMaintenanceModule.onStart from calculating again; any other result code leaves the setting
 * unchanged.
 */
package unnamed;

class MaintenanceTaskCallback implements AbstractTask.ResultListener
{
    final CloudMaintenanceModule owner;

    MaintenanceTaskCallback(CloudMaintenanceModule owner)
    {
        this.owner = owner;
    }

    @Override
    public void onResult(int resultCode, Object object)
    {
        switch (resultCode)
        {
            case -3:
                SettingsRegistry.set(SettingKey.cloudHashesCalculated, true);
                break;
        }
    }
}
