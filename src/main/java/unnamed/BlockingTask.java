package unnamed;

import java.util.concurrent.Semaphore;

/**
 * {@link AbstractTask} extended for blocking calls
 */
public abstract class BlockingTask<TWaitResult> extends AbstractTask
{
  /**
   * Semaphore to wait for a result
   */
  private Semaphore semaphore = new Semaphore(0);
  /**
   * Result to return when waiting is completed
   */
  private TWaitResult waitResult;

  protected TWaitResult waitForResult()
  {
    try
    {
      // This blocks until postResult or stop releases the permit; an interrupt is logged and
      // returns whatever result is current, possibly null.
      this.semaphore.acquire();
    }
    catch (InterruptedException e)
    {
      Logger.log(LogFlags.FLAG_ERROR, BlockingTask.class, new Object[] { "${223}", e });
    }
    return this.waitResult;
  }

  public void postResult(TWaitResult paramTWaitResult)
  {
    this.waitResult = paramTWaitResult;
    this.semaphore.release();
  }

  public void stop()
  {
    super.stop();
    // The result is cleared before the release, so a waiter woken by stop gets null.
    this.waitResult = null;
    this.semaphore.release();
  }
}
