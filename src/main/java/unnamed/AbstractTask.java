package unnamed;

import java.util.LinkedList;
import java.util.List;

/**
 * {@link Task} implementation with name and retry count info.
 * @see Task
 */
public abstract class AbstractTask implements StoppableTask
{
  /**
   * Task name, default is class name
   */
  private String name;
  /**
   * Current {@link TaskRunner} instance that executes this task
   */
  private TaskRunner runner;
  /**
   * @see AbstractTask.ResultListener
   */
  private ResultListener resultListener;
  /**
   * @see AbstractTask#setRetryCount(int paramInt)
   */
  private int retryCount;
  /**
   * @see AbstractTask#setTimeout(int paramInt)
   */
  private int timeout;
  /**
   * Controller stop this task.
   */
  private boolean stopped = false;
  /**
   * Current state reflect runner state
   */
  private TaskState state = TaskState.PENDING;
  /**
   * Flag checked by the runner; if set, the run counts as failed
   */
  private boolean failed = false;
  /**
   * Last result set by task
   */
  private Object result = null;

  /**
   * Queue of inputs. Input is removed only after successful finish of task.
   * If task returns error input is kept for next task attempt.
   *
   */
  private LinkedList<Object> queue = new LinkedList<Object>();
  
  public AbstractTask()
  {
    // The constructor calls the overridable getDefaultRetryCount, so a subclass's override takes
    // effect before its own fields are set.
    setName(getClass().getSimpleName());
    setTimeout(1000);
    setRetryCount(getDefaultRetryCount());
  }
  
  /**
   * Set name for runner.
   * 
   * @param paramString - string to set, default is class name
   * */
  protected void setName(String paramString)
  {
    this.name = paramString;
  }
  
  /**
   * @return name of this task
   */
  public String getName()
  {
    return this.name;
  }
  
  /**
   * Attach {@link TaskRunner} instance. Helper method for the runner thread. 
   * */
  public void attachRunner(TaskRunner paramTaskRunner)
  {
    // The stopped flag resets only when no runner was attached before, so a stop stays in force
    // while the task is reattached.
    if (this.runner == null) {
      this.stopped = false;
    }
    this.runner = paramTaskRunner;
    this.failed = false;
    this.result = null;
  }
  
  public TaskState getState()
  {
    return this.state;
  }
  
  /**
   * Report the result from Task 
   * @param paramInt result code
   * @param paramObject Object with result
   */
  public void sendResult(int paramInt, Object paramObject)
  {
    Trace.begin(Trace.Category.CORE_TASK_RESULT,getClass());
    if (this.resultListener != null) {
      this.resultListener.onResult(paramInt, paramObject);
    }
    Trace.end(Trace.Category.CORE_TASK_RESULT,getClass());
  }
  
  public void setResultListener(ResultListener paramResultListener)
  {
    this.resultListener = paramResultListener;
  }
  
  /**
   * @return how many more times can this task be retried 
   * */
  public int getRetryCount()
  {
    return this.retryCount;
  }
  
  public int getTimeout()
  {
    return this.timeout;
  }
  
  /**
   * Set new state of Task 
   * */
  public void setState(TaskState paramTaskState)
  {
    if (paramTaskState == TaskState.FINISHED_WITH_ERROR )
    {
      // Each failed run uses one retry; TaskRunner retries only while the count is above 1.
      this.retryCount -= 1;
    }
    this.state = paramTaskState;
  }
  
  /**
   * Double check helper method for report result from task 
   * @param paramInt result code
   * @param paramObject Object with result
   */
  protected void reportResult(int paramInt, Object paramObject)
  {
    // A result is reported only while a runner is attached; otherwise it is logged and dropped.
    if (this.runner != null) {
      this.runner.sendResult(paramInt, paramObject);
    } else {
      Logger.log(LogFlags.FLAG_ERROR, AbstractTask.class, new Object[] { "${224}", this.name });
    }
  }
  
  /**
   * Set number of possible retries for Task 
   * */
  protected void setRetryCount(int paramInt)
  {
    this.retryCount = paramInt;
  }
  
  public int getDefaultRetryCount()
  {
    return 0;
  }
  
  /**
   * Set new timeout for Task 
   * */
  protected void setTimeout(int paramInt)
  {
    this.timeout = paramInt;
  }
  
  /**
   * Concatenate task's name, state and retry count to String 
   * 
   * @return task's details
   * */
  public String toString()
  {
    return String.format("[%1$s] %2$s Retry:%3$s", 
                         new Object[] { this.name, getState(), Integer.valueOf(getRetryCount()) });
  }
  
  /**
   * @return if Task was stopped
   * */
  public boolean isStopped()
  {
    return this.stopped;
  }
  
  /**
   * Set Task as stopped 
   * */
  public void stop()
  {
    this.stopped = true;
  }
  
  /**
   * Set the flag that makes the runner treat this run as failed 
   * */
  protected void markFailed()
  {
    this.failed = true;
  }
  
  public boolean isFailed()
  {
    return this.failed;
  }
  
  /**
   * Set Task's result 
   * */
  public void setResult(Object paramObject)
  {
    this.result = paramObject;
  }
  
  public Object getResult()
  {
    return this.result;
  }
  
  protected void sleep(long millis)
  {
    try
    {
      Thread.sleep(millis);
    }
    catch (InterruptedException e)
    {
      Logger.log(LogFlags.FLAG_ERROR, this.getClass(), new Object[] { "${225}", e });
      Thread.currentThread().interrupt();
    }
  }
  
  public void execute(Object paramObject)
  {
    doWork();
  }
  
  public void doWork(){};
  
  public void addInput(Object paramObject)
  {
    this.queue.add(paramObject);
  }
  
  public Object peekInput()
  {
    return this.queue.peek();
  }
  
  public void advance()
  {
    // After a non-retried run the retry budget is restored and the head input is dropped, so the
    // next input starts with full retries.
    setRetryCount(getDefaultRetryCount());
    this.queue.poll();
  };
  
  public boolean isQueueEmpty()
  {
    return this.queue.isEmpty();
  };
  
  public List<Object> getQueue()
  {
    // This returns the live queue, not a copy.
    return this.queue;
  }
  
  public static abstract interface ResultListener
  {
    public abstract void onResult(int paramInt, Object paramObject);
  }
  
}
