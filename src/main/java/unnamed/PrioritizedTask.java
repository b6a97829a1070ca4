/*
 * Adds an integer priority to the Task contract.
 */
package unnamed;

public interface PrioritizedTask extends Task
{
  public abstract int getPriority();
}
