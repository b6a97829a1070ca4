/*
 * Queues crash dumps and report files on one CharonTaskWorker and has them sent to the server.
 * Every worker operation is a ModuleMessage, and finished messages come back through
 * DumpTaskCallback into onMessage. CHARON_ACTIVATE and CHARON_DEACTIVATE can arrive before
 * onStart: activeState remembers the latest request and onStart replays it once started is set.
 * Sending has two stages: scheduleSend queues CHARON_SEND_TO_SERVER with the scheduler under
 * FLAG_UNMETERED, and when that command arrives, sendFilesIfAllowed posts SEND_FILES to the
 * worker. Both stages check CharonPolicy, and flag bit 2 overrides it.
 */
package unnamed;

import com.quanorix.ems2.R;
import com.quanorix.ems2.common.CmdCode;
import com.quanorix.ems2.common.ModuleAddress;

import java.io.File;
import java.util.List;

public class CharonModule extends BaseModule
    implements ModuleMessage.ModuleMessageListener
{
   /**
    * CloudMaintenanceModule listens to this same sendEnabled key, so setSendEnabled also switches
    * its upload setting.
    */
   static SettingKey<Boolean> sendEnabledSetting = SettingKey.sendEnabled;
   
    /**
     * Created during field initialisation with DumpTaskCallback bound to this module, so the
     * worker exists before onStart or any command.
     */
    private final CharonTaskWorker taskWorker = createTaskWorker();
    private boolean started = false;
    /**
     * null means neither CHARON_ACTIVATE nor CHARON_DEACTIVATE has arrived yet, and onStart then
     * neither activates nor deactivates.
     */
    private Boolean activeState = null;

    private CharonTaskWorker createTaskWorker()
    {
        CharonTaskWorker worker = new CharonTaskWorker();
        worker.setResultListener(new DumpTaskCallback(this));
        return worker;
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        started = true;
        // These queue whatever the policy and dumpLogEnabled allow at every start, whether or not
        // activation was requested.
        addBreakpadDumps();
        addDumpFile();

        if (activeState != null)
        {
            if (activeState)
            {
                activate();
            }
            else
            {
                deactivate();
            }
        }
    }

    private void activate()
    {
        activeState = true;
        // Before start, only activeState is recorded, and onStart later replays this method to
        // send LOAD_MODULE.
        if (started)
        {
            RequestDispatcher.executeWith(taskWorker, new ModuleMessage(ModuleMessage.ModuleMessageType.LOAD_MODULE, this));
            addBreakpadDumps();
        }
    }

    private void deactivate()
    {
        activeState = false;
        if (started)
        {
           // The setting is turned off and every pending CHARON_SEND_TO_SERVER is cancelled before
           // the unload message is queued on the worker.
           setSendEnabled(false);
           ServiceLocator.get(CommandScheduler.class).cancelAll(CmdCode.CHARON_SEND_TO_SERVER);
           RequestDispatcher.executeWith(taskWorker, new ModuleMessage(ModuleMessage.ModuleMessageType.UNLOAD_MODULE, this));
        }
    }

    private void setSendEnabled(boolean enabled)
    {
       SettingsRegistry.set(sendEnabledSetting, enabled);
    }

    // flag 2 sends even when sending is not allowed, flag 1 suppresses the message
    private void sendFilesIfAllowed(int flags)
    {
        // For example, flags 3 sends even when the policy forbids it and shows no message, while
        // flags 0 sends only when allowed and shows the message.
        if (isCharonAllowed() || BitUtils.intersects(flags, 2))
        {
            if(!BitUtils.intersects(flags, 1))
            {
                Launcher.showMessage(R.string.antivirus_sending_malware_files);
            }
            RequestDispatcher.executeWith(taskWorker, new ModuleMessage(ModuleMessage.ModuleMessageType.SEND_FILES, this));
        }
    }

    @Override
    public ModuleAddress getAddress()
    {
        return ModuleAddress.CHARON;
    }

    @Override
    public void onMessage(ModuleMessage message)
    {
        // Called through DumpTaskCallback after the worker returns a message with result 0.
        switch (message.getType())
        {
            case LOAD_MODULE:
               // Once the worker has loaded, sending is enabled and a policy-checked send is
               // queued with flags 0.
               setSendEnabled(true);
               scheduleSend(0);
            case SEND_FILES:
                // Deleting the modules archive after a send keeps addDumpFile from queuing it
                // again at the next start, because addDumpFile only queues the archive when the
                // file exists.
                deleteDumpFile();
                break;
            default:
                break;
        }
    }

    private void sendFilesNow()
    {
        scheduleSend(0);
    }

    private void scheduleSend(int flags)
    {
        // The flags travel as the command argument and come back to sendFilesIfAllowed through
        // CHARON_SEND_TO_SERVER.
        if( isCharonAllowed() || BitUtils.intersects(flags, 2) )
        {
            ServiceLocator.get(CommandScheduler.class).scheduleAt(new Command(getAddress(), CmdCode.CHARON_SEND_TO_SERVER, flags), 0, CommandScheduler.FLAG_UNMETERED);
        }
    }
    
    private boolean isCharonAllowed()
    {
        return CharonPolicy.isAllowed();
    }

    @Override
    public void handleCommand(Channel sender, Command command)
    {
        CmdCode code = command.getCode();

        switch (code)
        {
            case CHARON_SEND_TO_SERVER:
                // The argument must be an Integer flag set; the same value is tested again in
                // sendFilesIfAllowed.
                sendFilesIfAllowed(((Integer) command.getArgument()));
                break;
            case CHARON_SCHEDULE_SEND_NOW:
                scheduleSend(((Integer) command.getArgument()));
                break;
            case CHARON_ADD_FILE:
                addFile((ReportTarget) command.getArgument());
                break;
            case CHARON_ADD_AND_DELETE_FILES:
                addAndDeleteFiles((List<ReportTarget>) command.getArgument());
                break;
            case CHARON_ACTIVATE:
                activate();
                break;
            case CHARON_DEACTIVATE:
                deactivate();
                break;
            case CHARON_IS_ACTIVE:
                // Reports the policy result, not activeState.
                command.setResult(isCharonAllowed());
                break;
            case ANTIVIRUS_ODSCAN_FINISHED:
                // After an on-demand scan a send is queued with flags 0, so the policy applies and
                // the message is shown.
                sendFilesNow();
                break;
            case BROADCAST_GOOGLE_TAGS_CONFIGURATION_CHANGED:
                onGoogleTagsChanged((GoogleTagsChangedArgs) command.getArgument());
                break;
            default:
                super.handleCommand(sender, command);
                return;
        }
    }

    private void addFile(ReportTarget file)
    {
        RequestDispatcher.executeWith(taskWorker, new ModuleMessage(ModuleMessage.ModuleMessageType.ADD_FILE, this, file));
    }

    private void addAndDeleteFiles(List<ReportTarget> files)
    {
        RequestDispatcher.executeWith(taskWorker, new ModuleMessage(ModuleMessage.ModuleMessageType.ADD_AND_DELETE_ORIGINAL_FILES, this, files));
    }

    private void addBreakpadDumps()
    {
       if (isCharonAllowed())
       {
            RequestDispatcher.executeWith(taskWorker, new ModuleMessage(ModuleMessage.ModuleMessageType.ADD_BREAKPAD_DUMPS, this));
       }
    }

    private void addDumpFile()
    {
        // Both the policy and the dumpLogEnabled setting must allow it; the worker receives the
        // archive as an absolute path string.
        if(isCharonAllowed() && SettingsRegistry.get(SettingKey.dumpLogEnabled))
        {
            final File modulesArchive = new File(ModuleErrorReporter.getModulesArchivePath());
            if(modulesArchive.exists())
            {
                RequestDispatcher.executeWith(taskWorker,
                    new ModuleMessage(ModuleMessage.ModuleMessageType.ADD_DUMP_FILE, this, modulesArchive.getAbsolutePath()));
            }
        }
    }

    private void deleteDumpFile()
    {
        final File modulesArchive = new File(ModuleErrorReporter.getModulesArchivePath());
        if(modulesArchive.exists())
        {
            modulesArchive.delete();
        }
    }

    private void onGoogleTagsChanged(GoogleTagsChangedArgs eventArgs)
    {
        // Null arguments or a missing container leave the setting as it is.
        if(eventArgs == null || eventArgs.getContainer() == null)
            return;

        boolean dumpLogEnabledFromTags = eventArgs.getContainer().getBoolean("Send log when load scanner failed");
        if(dumpLogEnabledFromTags != SettingsRegistry.get(SettingKey.dumpLogEnabled))
        {
            SettingsRegistry.set(SettingKey.dumpLogEnabled, dumpLogEnabledFromTags);

            // Turning the option off also removes any existing archive; turning it on only changes
            // the setting.
            if(!dumpLogEnabledFromTags)
            {
                deleteDumpFile();
            }
        }
    }
}
