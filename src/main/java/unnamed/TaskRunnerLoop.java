/*
 * Body of each TaskRunner thread. It waits for a permit and runs the attached task once on the
 * head of its queue, then reports through finishTask and settles the task through completeTask. It
 * exits after running turns false and a permit arrives.
 */
package unnamed;

class TaskRunnerLoop implements Runnable
{
  
  final TaskRunner runner;
  
  TaskRunnerLoop(TaskRunner runner ) 
  {
    this.runner = runner;
  }
  
  public void run()
  {
    while (this.runner.running)
    {
    try
    {
      this.runner.semaphore.acquire();
      if (this.runner.task != null)
      {
        this.runner.updateThreadName();
        Object input;
        synchronized (this.runner.lock)
        {
          input = this.runner.task.peekInput();
        }
        long t = System.currentTimeMillis();
        try
        {
          this.runner.task.attachRunner(this.runner);
          this.runner.task.setState(TaskState.RUNNING);
          this.runner.task.execute(input);
          this.runner.finishTask(null, t);
        }
        catch (Exception e)
        {
          this.runner.finishTask(e, t);
        }
        this.runner.completeTask();
      }
    }
    catch (InterruptedException e)
    {
      // An interrupted wait marks the attached task as failed, and the loop carries on while
      // running stays true.
      if (this.runner.task != null) {
        this.runner.task.setState(TaskState.FINISHED_WITH_ERROR);
      }
    }
    }
  }
}
