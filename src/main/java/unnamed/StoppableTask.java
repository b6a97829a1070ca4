/*
 * A Task that can be told to stop. TaskRunner.stop calls stop on such tasks.
 */
package unnamed;

public abstract interface StoppableTask extends Task
{
  public abstract void stop();
}
