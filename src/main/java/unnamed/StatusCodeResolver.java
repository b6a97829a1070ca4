/*
 * Maps a URL check result to a status code. It gives 100 when the object is not a UrlCheckResult
 * and 160 when no reason is a non-empty string. Otherwise it gives 103 for an empty URL and 0 for
 * a non-empty one.
 */
package unnamed;

import java.util.Iterator;

public class StatusCodeResolver implements StatusResolver {
    @Override
    public int getStatusCode(Object paramObject)
    {
      int code = 0;
      UrlCheckResult result = null;
      if (paramObject instanceof UrlCheckResult)
      {
        result = (UrlCheckResult)paramObject;
      }
      if (result == null)
      {
        code = 100;
      }
      else
      {
        // This code is provisional, because the reason checks below can overwrite it. An empty URL
        // with reasons [""] ends as 160, not 103.
        code = StringUtils.isEmpty(result.getUrl()) ? 103 : 0;
        if (result.getReasons().size() < 1)
        {
          code = 160;
        }
        else
        {
          Iterator iterator;
          boolean bFound = false;
          for (iterator = result.getReasons().iterator();iterator.hasNext();){
            if (((String)iterator.next()).length() > 0)
            {
              bFound = true;
              continue;
            }
          }
          if (!bFound)
          {
            code = 160;
          }
        }
      }
      return code;
    }
  }
