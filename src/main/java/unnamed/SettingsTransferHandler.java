/*
 * Handles settings export and import requests as a PredicateTask. Export writes a list of
 * SettingEntry values into a new preferences file named after the current time in milliseconds and
 * returns that file's path. Import reads a named preferences file, keeps only keys known to
 * SettingsRegistry, and returns them as a map from SettingKey to a value or item list; it then
 * clears and deletes the file. Each answer is returned through setResult on the same request
 * object.
 */
package unnamed;

import com.quanorix.ems2.core.EmsApplication;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Class for handling import and export settings requests.
 */
public class SettingsTransferHandler extends PredicateTask
{
  /**
   * Path to app's shared_prefs
   */
  private final String PATH_TO_SETTINGS =
      ServiceLocator.get(EmsApplication.class).getApplicationInfo().dataDir + "/shared_prefs/";

  /**
   * Handle import and export settings requests.
   */
  @Override
  protected boolean handle(Object paramObject)
  {
    // The input must be a SettingsRequest. Any other object makes the cast throw, and the runner
    // then records the run as failed.
    return dispatch((SettingsRequest) paramObject);
  }

  /**
   * Dispatch requests for edit settings.
   * Switch method for calling import or export settings requests.
   * @param paramSettingsRequest container with request identifier and request parameters
   */
  protected boolean dispatch(SettingsRequest paramSettingsRequest)
  {
    // Code 10 exports, code 11 imports, and any other code does nothing. true is returned in every
    // case, so the task reports code 0 even when nothing was produced.
    switch (paramSettingsRequest.getCode())
    {
      case 10:
        exportSettings(paramSettingsRequest);
        break;
      case 11:
        importSettings(paramSettingsRequest);
      default:
    }
    return true;
  }

  /**
   * Import setting from selected version of settings.
   *
   * @param paramSettingsRequest data with name of settings file as string for import
   *         and data container for setting keys/items
   */
  private void importSettings(SettingsRequest paramSettingsRequest)
  {
    String prefFile=(String)paramSettingsRequest.getData();
    Object value;List localList;
    Map imported = new HashMap();

    // An empty file name skips the import, and the result is an empty map.
    if (!StringUtils.isEmpty(prefFile)) {
        PreferenceWrapper localPreferenceWrapper = new PreferenceWrapper(ServiceLocator.get(EmsApplication.class).getSharedPreferences(prefFile , 0));
      // The entries are copied into a new map before the file is cleared, and all later reads use
      // this copy.
      Map localMap = new HashMap(localPreferenceWrapper.getAll());
      localPreferenceWrapper.clear();
      for (SettingKey key : SettingsRegistry.getKeys())
      {
        try
        {
          // Keys whose type extends SettingItem are read as lists from their _MAX count and
          // numbered slots. Empty or missing lists are left out.
          if (SettingItem.class.isAssignableFrom(key.getType()))
          {
            localList = readList(key, localMap);
            if (localList != null)
            {
              if (localList.size() > 0) {
                imported.put(key, localList);
              }
            }
          }
          else
          {
            value = localMap.get(key.getKey());
            // booleans may be stored as integers
            if (key.getType() == Boolean.class && (value instanceof Integer)) {
              // A stored 1 becomes true and any other integer becomes false.
              value = ((Integer)value).intValue() == 1;
            }
            if (value != null) {
              imported.put(key, value);
            }
          }
        }
        catch (Exception e)
        {
          // A key that fails is logged and skipped, and the remaining keys are still imported.
          Logger.log(LogFlags.FLAG_INFO,SettingsTransferHandler.class, new Object[] { "importSettings() settings name ", key.getKey(), e});
        }
      }
      // The file name is prefFile plus ".xml" in the shared_prefs directory, the same form
      // exportSettings builds, so an exported file is removed once it has been imported.
      new File(PATH_TO_SETTINGS + prefFile + ".xml").delete();
    }
    paramSettingsRequest.setResult(imported);
  }

  /**
   * @param paramSettingKey setting key as {@link SettingKey}
   * @param paramMap imported settings data map
   */
  private List<SettingItem> readList(SettingKey paramSettingKey, Map<String, ?> paramMap)
  {
    // Without a _MAX entry the file holds no list for this key, and null is returned.
    Object storedCount = paramMap.get(paramSettingKey.getKey() + "_MAX");
    List localList=null;
    if (storedCount != null)
    {
      // A count stored as anything other than an Integer throws ClassCastException, which
      // importSettings catches and logs.
      int count = ((Integer)storedCount).intValue();
      LinkedList slots = new LinkedList();
      for (int i = 0; i < count; i++) {
        // Missing slots enter the list as null, whereas SettingsManager.getList reads them as
        // empty strings.
        slots.add(paramMap.get(paramSettingKey.getKey() + "_" + i));
      }
      localList=StoreSerializer.parseList(paramSettingKey.getType() ,  slots );
    }
    return localList;
  }

  /**
   * @param paramSettingsRequest data with list of setting keys/items for exporting
   */
  private void exportSettings(SettingsRequest paramSettingsRequest)
  {
    List<SettingEntry> localList = (List)paramSettingsRequest.getData();
    Object path = null;
    String curent=null;
    if (localList != null)
    {
      // For example, a time of 12345 names the file 12345 and gives the path PATH_TO_SETTINGS +
      // "12345.xml". Passing "12345" to an import request reads that file back.
      curent = String.valueOf(System.currentTimeMillis());
      path = PATH_TO_SETTINGS + curent + ".xml";
      PreferenceWrapper localPreferenceWrapper = new PreferenceWrapper(ServiceLocator.get(EmsApplication.class).getSharedPreferences(curent, 0));
      localPreferenceWrapper.clear();
      localPreferenceWrapper.setBatchMode(false);
      // Only String, Integer, Long, Boolean and enum entries are written, with enums stored by
      // name. Entries of any other type are skipped.
      for (SettingEntry localSettingEntry : localList)
      {
        if (localSettingEntry.getType() == String.class) {
          localPreferenceWrapper.putString(localSettingEntry.getKey(), (String)localSettingEntry.getValue());
        } else if (localSettingEntry.getType() == Integer.class) {
          localPreferenceWrapper.putInt(localSettingEntry.getKey(), ((Integer)localSettingEntry.getValue()).intValue());
        } else if (localSettingEntry.getType() == Long.class) {
          localPreferenceWrapper.putLong(localSettingEntry.getKey(), ((Long)localSettingEntry.getValue()).longValue());
        } else if (localSettingEntry.getType() == Boolean.class) {
          localPreferenceWrapper.putBoolean(localSettingEntry.getKey(), ((Boolean)localSettingEntry.getValue()).booleanValue());
        } else if (localSettingEntry.getType().isEnum()) {
          localPreferenceWrapper.putString(localSettingEntry.getKey(), ((Enum)localSettingEntry.getValue()).name());
        }
      }
      localPreferenceWrapper.setBatchMode(true);
    }
    // The result is the file path, or null when the request carried no list.
    paramSettingsRequest.setResult(path);
  }
}
