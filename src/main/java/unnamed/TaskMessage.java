/*
 * Pairs a task with the data it reported. TaskRunner sends it as the obj of each Handler Message.
 */
package unnamed;

/**
 * Task result sent to the handler
 * */
public class TaskMessage
{
  private Task task;
  private Object data;
  
  public TaskMessage(Task task, Object data)
  {
    this.task = task;
    this.data = data;
  }
  
  public Object getData()
  {
    return this.data;
  }
  
  public Task getTask()
  {
    return this.task;
  }
}
