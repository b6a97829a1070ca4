package unnamed;

import com.quanorix.ems2.common.CmdCode;
import com.quanorix.ems2.common.ModuleAddress;

/**
 * This module watches whether the phone has been fully charged
 */
public class BatteryMonitoringModule extends BaseModule
{
    /**
     * Sends the regular-check command to this module on each tick, while the phone charges.
     */
    private RepeatingCommand fullChargeMonitor = new RepeatingCommand(ModuleAddress.BATTERY_MONITORING, CmdCode.BATTERY_MONITORING_FULLY_CHARGED_REGULAR_CHECK, CommandScheduler.FLAG_CHARGING);

    @Override
    public ModuleAddress getAddress()
    {
        return ModuleAddress.BATTERY_MONITORING;
    }

    @Override
    public void handleCommand(Channel sender, Command command)
    {
        CmdCode commandCode = command.getCode();
        switch (commandCode)
        {
            case BATTERY_MONITORING_START_FULL_MONITORING:
                // The argument must be a Long; any other type throws ClassCastException.
                fullChargeMonitor.start((Long)command.getArgument());
                break;
            case BATTERY_MONITORING_STOP_FULL_MONITORING:
                fullChargeMonitor.stop();
                break;
            case BATTERY_MONITORING_FULLY_CHARGED_REGULAR_CHECK:
                fullChargeMonitor.handleTick();
                // Rescheduled on every tick, even when the battery is not yet full, so the check
                // keeps repeating until stopped.
                fullChargeMonitor.reschedule();
                
                // tell On - Demand Scanner that the cellphone has been fully charged.
                if (BatteryState.isFullyCharged())
                    CommandDispatcher.sendCommand(ModuleAddress.ON_DEMAND_ANTIVIRUS, CmdCode.BATTERY_MONITORING_FULLY_CHARGED);
                break;
            case BATTERY_MONITORING_IS_BATTERY_CHARGING:
                command.setResult(BatteryState.isCharging());
                break;
        }
        super.handleCommand(sender, command);
    }
}
