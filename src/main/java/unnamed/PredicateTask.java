/*
 * Passes each non-null input to handle and reports code 0 when it returns true, else 1, with the
 * input; a null input reports nothing.
 */
package unnamed;

public abstract class PredicateTask<T> extends AbstractTask implements TaskMarker
{
  public void execute(Object paramObject)
  {
    if (paramObject != null) {
      reportResult(handle((T)paramObject) ? 0 : 1, paramObject);
    }
  }

  @Override
  public void doWork() {}
  
  protected abstract boolean handle(T request);
  
  
}
