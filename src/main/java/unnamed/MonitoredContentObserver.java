/*
 * Watches a content source and, on each change notification, logs it and sends a fixed command to
 * a fixed module through CommandDispatcher. The stored argument is added to the command when one
 * was given. The Handler passed to the constructor goes to ContentObserver, which uses it to post
 * the callbacks.
 */
package unnamed;

import android.database.ContentObserver;
import android.os.Handler;

import com.quanorix.ems2.common.CmdCode;
import com.quanorix.ems2.common.ModuleAddress;

@LogCategory(value = 64)
public class MonitoredContentObserver extends ContentObserver {
    private final ModuleAddress moduleAddress;
    private final CmdCode commandCode;
    private final Object argument;

    public MonitoredContentObserver(ModuleAddress moduleAddress,
                                    CmdCode commandCode,
                                    Handler handler) {

        this(moduleAddress, commandCode, null, handler);
    }

    public MonitoredContentObserver(ModuleAddress moduleAddress,
                                    CmdCode commandCode,
                                    Object argument,
                                    Handler handler) {

        super(handler);

        this.moduleAddress = moduleAddress;
        this.commandCode = commandCode;
        this.argument = argument;
    }

    @Override
    public boolean deliverSelfNotifications() {
        // Returning false tells the platform not to deliver changes that this observer triggers
        // itself.
        return false;
    }

    @Override
    public void onChange(boolean selfChange) {
        Logger.log(LogFlags.FLAG_WARNING,
                MonitoredContentObserver.class,
                new Object[]{"onChange monitoredContent has changed category:",
                moduleAddress,
                " commandCode:",
                commandCode});

        // A null argument selects the data-less form, so an observer built with the three-argument
        // constructor always sends a bare command.
        if (argument != null) {
            CommandDispatcher.sendCommandWithData(moduleAddress,
                                                  commandCode,
                                                  argument);
        } else {
            CommandDispatcher.sendCommand(moduleAddress,
                                          commandCode);
        }

        super.onChange(selfChange);
    }
}
