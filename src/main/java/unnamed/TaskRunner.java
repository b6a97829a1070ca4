/*
 * Owns one worker thread, started in the constructor, that runs at most one Task at a time.
 * attachTask hands over a task and its input and releases a semaphore permit. On each permit the
 * TaskRunnerLoop thread runs the task once. finishTask then posts a result code to the Handler,
 * and completeTask retries the task, moves on to the next queued input or detaches the task. The
 * task field and the task's queue are shared by both threads and guarded by lock.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import java.util.concurrent.Semaphore;

/**
 * This class connects {@link Task} with thread
 */
@LogLevel(level = 512)
public class TaskRunner
{
  Task task;
  boolean running = true;
  /**
   * attachTask releases one permit per input, completeTask releases one after moving past an
   * input, and stop releases one so the loop sees that running is false.
   */
  Semaphore semaphore = new Semaphore(0);
  private long durationMs = 0L;
  private Thread thread;
  private TaskState state = TaskState.PENDING;
  final Object lock = new Object();
  /**
   * Ids come from the static counter in creation order, starting at 0, and appear in the thread
   * name.
   */
  private int id = idCounter++;
  private Handler handler;
  private static int idCounter = 0;
  private TaskCallback callback;

  public TaskState getState()
  {
    return this.state;
  }

  public TaskRunner(TaskCallback paramTaskCallback, Handler paramHandler)
  {
    this.callback = paramTaskCallback;
    this.handler = paramHandler;
    this.thread = new Thread(new TaskRunnerLoop(this));
    this.thread.start();
  }

  void finishTask(Exception exc, long startTime)
  {
    this.durationMs = (System.currentTimeMillis() - startTime);
    // Success needs no exception and isFailed false; result codes are -3 for success, -2 for a
    // retryable failure and -4 for a final failure.
    if ((exc == null) && (!this.task.isFailed()))
    {
      this.state = TaskState.FINISHED;
      sendResult(-3, this.task.getResult());
    }
    else
    {
      log(exc != null ? LogFlags.FLAG_ERROR : LogFlags.FLAG_INFO, "Task failed error:", exc == null ? this.task.getResult() : exc);
      this.state = TaskState.FINISHED_WITH_ERROR;
      // canRetry reads the FINISHED_WITH_ERROR state set on the line above, so that assignment
      // must come first. The code is -2 while retries remain and -4 otherwise.
      sendResult(canRetry() ? -2 : -4, this.task.getResult());
    }
  }

  /**
   * Report the result from Task
   * @param paramInt result code
   * @param paramObject Object with result
   */
  public void sendResult(int paramInt, Object paramObject)
  {
    if (this.task != null) {
      this.handler.sendMessage(Message.obtain(null, paramInt, new TaskMessage(this.task, paramObject)));
    }
  }

  /**
   * Return if Task is eligible to be retried
   */
  private boolean canRetry()
  {
    // A retry needs a retryCount above 1. With TimedTask's default of 3, the first failure retries
    // and setState in completeTask lowers the count to 2. The second failure retries and lowers it
    // to 1. At the third failure 1 > 1 is false, so the input is dropped. AbstractTask's default
    // of 0 never retries.
    return ( TaskState.FINISHED_WITH_ERROR.equals(this.state)) && (this.task.getRetryCount() > 1);
  }

  final void completeTask()
  {
    Task finishedTask = this.task;
    boolean canRetry;
    synchronized (this.lock)
    {
      canRetry = canRetry();
      if (!canRetry)
      {
        // advance drops the head input. The released permit makes the loop run the next queued
        // input, or pass idly when the queue is empty.
        this.task.advance();
        this.semaphore.release();
      }
      // On a retry the task is detached with the failed input still at the head of its queue. Its
      // FINISHED_WITH_ERROR state then tells attachTask not to queue that input again.
      if ((canRetry) || (this.task.isQueueEmpty()))
      {
        this.task.attachRunner(null);
        this.task.setState(canRetry ? this.state : TaskState.PENDING);
        this.task = null;
        updateThreadName();
      }
    }
    // The callback runs outside the lock and gets the task captured before the field was cleared.
    if (this.callback != null) {
      this.callback.onTaskFinished(this, finishedTask, canRetry);
    }
  }

  /**
   * Attach new {@link Task} to current {@link TaskRunner}
   */
  public void attachTask(Task task, Object paramObject)
  {
    if (task == null) {
      return;
    }
    synchronized (this.lock)
    {
      if (this.task != null)
      {
        if (this.task == task)
        {
          task.addInput(paramObject);
          this.semaphore.release();
        }
        else
        {
          log(LogFlags.FLAG_ERROR, "attachTask, Task already assigned, cant execute more different task at once:", new Object[] { task });
        }
      }
      else
      {
        // A task returning after a failed run already holds its input at the head of its queue, so
        // the input is not added twice.
        if (TaskState.FINISHED_WITH_ERROR != task.getState()) {
          task.addInput(paramObject);
        }
        this.task = task;
        this.task.setState(TaskState.RUNNING);
        this.semaphore.release();
      }
    }
  }

  public Long getDuration()
  {
    return Long.valueOf(this.durationMs);
  }

  final void updateThreadName()
  {
    // For example, this gives "[SettingsTransferHandler] 2", or "[waiting for task] 2" when no
    // task is attached.
    this.thread.setName(String.format("[%1$s] %2$d", new Object[] { this.task != null ? this.task.getName() : "waiting for task", Integer.valueOf(this.id) }));
  }

  public void stop()
  {
    log(LogFlags.FLAG_WARNING, "stop Task Runner ", Integer.valueOf(this.id), ":", this.task);
    // The permit wakes a waiting loop so it can see that running is false and exit.
    this.running = false;
    this.semaphore.release();
    if ((this.task instanceof StoppableTask)) {
      ((StoppableTask)this.task).stop();
    }
  }

  public Task getTask()
  {
    return this.task;
  }

  private void log(int level, Object... args)
  {
    Logger.log(level, TaskRunner.class, args);
  }

  public static abstract interface TaskCallback
  {
    public abstract void onTaskFinished(TaskRunner runner, Task task, boolean canRetry);
  }
  
}
