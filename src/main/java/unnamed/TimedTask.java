package unnamed;

/**
 * {@link AbstractTask} extended with default timeout
 */
public abstract class TimedTask extends AbstractTask
{
  public TimedTask()
  {
    // The timeout is 1000, the same as AbstractTask's own default.
    setTimeout(1000);
  }

  public int getDefaultRetryCount()
  {
    // With 3, TaskRunner retries while the count is above 1, so a task runs at most three times in
    // a row.
    return 3;
  }
}
