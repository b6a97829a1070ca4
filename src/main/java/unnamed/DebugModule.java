/*
 * Answers debug queries with statistics from TaskWorker, CommandBus, Trace and EventBus. It also
 * queues a DebugLogsTask on each module start and keeps received push messages, each prefixed with
 * a timestamp, for a history text.
 */
package unnamed;

import com.quanorix.ems2.common.CmdCode;
import com.quanorix.ems2.common.ModuleAddress;

public class DebugModule extends BaseModule
{
    /**
     * Built with capacity 10 and filled only by BROADCAST_PUSH_MESSAGE_RECEIVED.
     */
    private RingBuffer<String> pushMessages = new RingBuffer<String>(10);

    @Override
    public ModuleAddress getAddress()
    {
        return ModuleAddress.DEBUG;
    }

    @Override
    protected void onModuleStart()
    {
        super.onModuleStart();
        
        scheduleDebugLogTask();
    }

    private void scheduleDebugLogTask() {
        RequestDispatcher.execute(new DebugLogsTask(this));
    }

    @Override
    public void handleCommand(Channel sender, Command command)
    {
        CmdCode commandCode = command.getCode();

        switch (commandCode)
        {
        case DEBUG_GET_TASKWORKER_STATISTIC:
            command.setResult(ServiceLocator.get(TaskWorker.class).getStatistics());
            break;
        case DEBUG_GET_TASKWORKER_TASKS_COUNT:
            command.setResult(ServiceLocator.get(TaskWorker.class).getTaskCount());
            break;
        case DEBUG_GET_CHANNELS_STATISTIC:
            command.setResult(ServiceLocator.get(CommandBus.class).getStatistics());
            break;
        case DEBUG_GET_PERFORMANCE_STATISTIC:
            // The two statistics strings are joined with no separator between them.
            command.setResult(Trace.getStatistics() + ServiceLocator.get(EventBus.class).getStatistics());
            break;
        case BROADCAST_PUSH_MESSAGE_RECEIVED:
            // Push messages whose argument is not a String are not recorded.
            if(command.getArgument() instanceof String)
            {
               pushMessages.add(DateFormatter.format(Clock.currentTimeMillis()) + " " +command.getArgument());
            }
            break;
        case DEBUG_GET_PUSH_MESSAGES_HISTORY:
            command.setResult(buildPushMessagesHistory());
        }
        super.handleCommand(sender, command);
    }

    private String buildPushMessagesHistory()
    {
       StringBuilder sb = new StringBuilder();
       sb.append("---[Received Push Messages]---\n");
       // Walks from the highest index down, so with 3 entries the text lists index 2, then 1, then
       // 0, one per line under the header.
       for(int i = pushMessages.size() - 1;i >= 0; i--)
       {
          sb.append(pushMessages.get(i)).append("\n");
       }
       return sb.toString();
    }
}
