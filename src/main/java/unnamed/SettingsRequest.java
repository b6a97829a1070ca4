package unnamed;

/**
 * Carries a request code and its input data to a handler, which puts its answer in result. result
 * stays null until setResult is called.
 */
public class SettingsRequest
{
  private Object data;
  private int code;
  private Object result;

  public SettingsRequest(int paramInt, Object paramObject)
  {
    this.code = paramInt;
    this.data = paramObject;
  }

  public int getCode()
  {
    return this.code;
  }

  public Object getData()
  {
    return this.data;
  }

  public Object getResult()
  {
    return this.result;
  }

  public void setResult(Object object)
  {
    this.result = object;
  }
}
