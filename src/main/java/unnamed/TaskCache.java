package unnamed;

import java.util.Hashtable;

/**
 * Class stores one instance of each task.
 * */
@LogLevel(level = 64)
public class TaskCache
{
  /**
   * Hashtable keeps the map synchronized, but two threads that miss at once can each create an
   * instance, and the later put wins.
   */
  private static Hashtable<Class<?>, Object> instances = new Hashtable<Class<?>, Object>();
  
  private TaskCache(){}
  
  private static <T extends Task> T createInstance(Class<T> paramClass)
  {
    T task = null;
    try
    {
      task = paramClass.getConstructor(new Class[0]).newInstance(new Object[0]);
      instances.put(paramClass, task);
    }
    catch (Exception e)
    {
      // Without a public no-argument constructor, or if construction throws, null is returned and
      // nothing is cached.
      Logger.log(LogFlags.FLAG_ERROR, TaskCache.class, new Object[] { "${226}", paramClass });
    }
    return task;
  }
  
  /**
   * Remove instance of Task from {@link TaskCache}.
   * */
  public static <T extends Task> void removeInstance(Class<T> paramClass)
  {
    if (paramClass != null) {
      instances.remove(paramClass);
    }
  }
  
  /**
   * Return {@link Task} instance. If instance is not in {@link TaskCache} a new instance of {@link Task} will be created.
   * */
  public static <T extends Task> T getInstance(Class<T> paramClass)
  {
    Object instance = instances.get(paramClass);
    if (instance == null) {
      instance = createInstance(paramClass);
    }
    return (T) instance;
  }
  
}
