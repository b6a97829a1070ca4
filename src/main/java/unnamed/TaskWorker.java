package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Runs tasks on TaskRunner threads and hands their results to the tasks on the main looper.
 */
public class TaskWorker implements TaskRunner.TaskCallback {

	private final List<TaskRunner> runners = new ArrayList<TaskRunner>();
	/**
	 * Per task name: [0] is the run count, [1] the summed runner durations. TreeMap keeps the
	 * names sorted for getStatistics.
	 */
	private final Map<String, long[]> runs = new TreeMap<String, long[]>();

	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override public void handleMessage(Message msg) {
			TaskMessage message = (TaskMessage) msg.obj;
			// Runs on the main thread; msg.what is the result code that is passed on.
			message.getTask().sendResult(msg.what, message.getData());
		}
	};

	/** Queues the input on the runner that holds the task, else on a free runner (a new one if none is free). */
	public synchronized void execute(Task task, Object input) {
		TaskRunner free = null;
		for (TaskRunner runner : runners) {
			// The same task (by identity) goes back to its runner, so a task is never on two
			// runners.
			if (runner.getTask() == task) {
				runner.attachTask(task, input);
				return;
			}
			// Keeps the first idle runner, but the loop goes on in case a later runner holds the
			// task.
			free = free == null && runner.getTask() == null ? runner : free;
		}
		if (free == null) {
			free = new TaskRunner(this, handler);
			runners.add(free);
		}
		free.attachTask(task, input);
	}

	@Override public void onTaskFinished(TaskRunner runner, Task task, boolean canRetry) {
		// Only the statistics are locked here; execute takes the lock itself.
		synchronized (this) {
			long[] run = runs.get(task.getName());
			if (run == null) {
				run = new long[2];
				runs.put(task.getName(), run);
			}
			run[0]++;
			run[1] += runner.getDuration();
		}
		// A task kept for retry still holds its failed input, so it is queued again without one.
		if (canRetry) {
			execute(task, null);
		}
	}

	/** One line per task name: how many runs and their total time. */
	public synchronized String getStatistics() {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, long[]> entry : runs.entrySet()) {
			sb.append(entry.getKey()).append(": ").append(entry.getValue()[0]).append("x ")
					.append(entry.getValue()[1]).append(" ms\n");
		}
		return sb.toString();
	}

	/** How many tasks the runners hold now. */
	public synchronized int getTaskCount() {
		int count = 0;
		for (TaskRunner runner : runners) {
			// A runner counts only while it holds a task.
			count += runner.getTask() != null ? 1 : 0;
		}
		return count;
	}
}
