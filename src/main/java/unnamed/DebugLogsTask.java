/*
 * Writes one APP_STARTS entry to DebugLog: the date text taken when doWork runs, followed by " -
 * APP STARTED". DebugModule queues it on each module start through RequestDispatcher.
 */
package unnamed;

import java.util.Date;

/**
 * Writes the application start time to the debug log.
 */
class DebugLogsTask extends AbstractTask
{
    final DebugModule owner;

    DebugLogsTask(DebugModule owner)
    {
        this.owner = owner;
    }

    @Override
    public void doWork()
    {
        Date startTime = new Date();
        DebugLog.write(startTime.toString() + " - APP STARTED", DebugLog.Category.APP_STARTS);
    }

    @Override
    public String getName()
    {
        return "DebugLogsTask";
    }
}
