/*
 * Keeps settings in three preference wrappers: plain values in the default SharedPreferences, and
 * lists and enum names in the file named "LISTS". A list is stored as a slot count under key_MAX
 * plus one serialized item per slot key_0, key_1 and so on, and an empty string marks a free slot.
 * getList reads a list once and caches it per SettingKey. The add, remove, update and clear
 * methods write preferences first and then patch the cached list when one exists. reset drops the
 * cache.
 */
package unnamed;

import android.preference.PreferenceManager;

import com.quanorix.ems2.core.EmsApplication;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * Class for storing settings in SharedPreferences
 */
@LogLevel(level = 64)
public class SettingsManager implements Visitable
{
  /**
   * Cache for {@link SettingItem}s
   */
  private final HashMap cache = new HashMap();
  /**
   * Preferences for simple setting items
   */
  private final PreferenceWrapper settingsPrefs;
  /**
   * Preferences for list items
   */
  private final PreferenceWrapper listsPrefs;
  /**
   * Preferences for enums
   */
  private final PreferenceWrapper enumPrefs;
  
  public SettingsManager()
  {
    this.settingsPrefs = new PreferenceWrapper(PreferenceManager.getDefaultSharedPreferences(ServiceLocator.get(EmsApplication.class)));
    this.listsPrefs = new PreferenceWrapper(ServiceLocator.get(EmsApplication.class).getSharedPreferences("LISTS", 0));
    this.enumPrefs = new PreferenceWrapper(ServiceLocator.get(EmsApplication.class).getSharedPreferences("LISTS", 0));
  }
  
  public Object getSetting(SettingKey paramSettingKey)
  {
    return this.settingsPrefs.getValue(paramSettingKey);
  }
  
  public boolean hasSetting(SettingKey paramSettingKey)
  {
    return this.settingsPrefs.contains(paramSettingKey.getKey());
  }
  
  public void putSetting(SettingKey paramSettingKey, Object paramObject)
  {
    this.settingsPrefs.putValue(paramSettingKey, paramObject);
  }

//----------------------------------------------------------------
//List of strings methods
  
  @SuppressWarnings("unchecked")
  public <T extends SettingItem> LinkedList<T> getList(SettingKey<T> paramSettingKey)
  {
    LinkedList localLinkedList;
    // A cached list is returned as the same object, so later add, remove, update and clear calls
    // show up in lists that callers already hold.
    if (this.cache.containsKey(paramSettingKey))
    {
      localLinkedList = (LinkedList)this.cache.get(paramSettingKey);
    }
    else
    {
      // Slots 0 to MAX-1 are read. With MAX 3 that is key_0, key_1 and key_2. A removed slot reads
      // back as "" and is passed to parseList like any other entry.
      int i = this.listsPrefs.getInt(paramSettingKey.getKey() + "_MAX", 0);
      localLinkedList=new LinkedList();
      for (int j = 0; j < i; j++) {
        localLinkedList.add(this.listsPrefs.getString(paramSettingKey.getKey() + "_" + j, ""));
      }
      localLinkedList=StoreSerializer.parseList(paramSettingKey.getType(),localLinkedList);
      Iterator localIterator;
      for (localIterator=localLinkedList .iterator();localIterator.hasNext();){
        ((SettingItem)localIterator.next()).setOwner(this);
      }
      // The cache is filled only here, so any list that addToList, removeFromList or updateInList
      // patches in memory was first loaded by this method.
      this.cache.put(paramSettingKey, localLinkedList);
    }
    return localLinkedList;
  }
  
  @SuppressWarnings("unchecked")
  public <T extends SettingItem> void addToList(SettingKey<T> paramSettingKey, T paramT)
  {
 
    // A null item is logged and nothing is stored.
    if (paramT == null) {
      Logger.log(LogFlags.FLAG_ERROR,SettingsManager.class, new Object[] { "${219}", paramSettingKey, "${220}", paramSettingKey.getType() });
      return;
    }
    int i = this.listsPrefs.getInt(paramSettingKey.getKey() + "_MAX", 0);
    int j = -1;
    // look for a free slot
    for (int k = 0; k < i; k++)
    {
      // Free slots are those that read back as "", which is what a slot removed by removeFromList
      // returns. With MAX 3 and slot 1 removed, j becomes 1 and MAX stays 3.
      if (this.listsPrefs.getString(paramSettingKey.getKey() + "_" + k, "").equals(""))
      {
        j = k;
        break;
      }
    }
    // With no free slot the item is appended. MAX 3 gives j 3 and a new MAX of 4.
    if (j == -1)
    {
      j = i;
      this.listsPrefs.putInt(paramSettingKey.getKey() + "_MAX", ++i);
    }
    this.listsPrefs.putString(paramSettingKey.getKey() + "_" + j, StoreSerializer.serialize(paramSettingKey.getType(), paramT));
    // Only a cached list is patched here, and only there does the item get its slot index as id
    // and this manager as owner.
    if (this.cache.containsKey(paramSettingKey))
    {
      LinkedList localLinkedList = (LinkedList) this.cache.get(paramSettingKey);
      paramT.setId(j);
      paramT.setOwner(this);
      localLinkedList.add(paramT);
      return;
    }
    // With no cached list, loading it now reads the slot just written, so the new item enters the
    // cache together with the older ones.
    getList(paramSettingKey);
  }
  
  
  public <T extends SettingItem> void clearList(SettingKey<T> paramSettingKey)
  {
    // Only the count is reset. Old slot strings stay stored but are no longer read, and the next
    // addToList starts again at slot 0 and overwrites them in turn.
    this.listsPrefs.putInt(paramSettingKey.getKey() + "_MAX", 0);
    LinkedList localLinkedList = ((LinkedList)this.cache.get(paramSettingKey));
    if (localLinkedList != null) {
      localLinkedList.clear();
    }
  }
  
  public <T extends SettingItem> void removeFromList(SettingKey<T> paramSettingKey, int paramInt)
  {
    // Removing the slot key makes it read back as "", so addToList will reuse this index. MAX is
    // not lowered.
    this.listsPrefs.remove(paramSettingKey.getKey() + "_" + paramInt);
    // A list not cached yet is left alone; getList reads it from preferences without the slot.
    LinkedList localLinkedList = (LinkedList)this.cache.get(paramSettingKey);
    for (int i = 0; localLinkedList != null && i < localLinkedList.size(); i++) {
      // Only the first cached item with a matching id is removed.
      if (((SettingItem)localLinkedList.get(i)).getId() == paramInt)
      {
        localLinkedList.remove(i);
        break;
      }
    }
  }
  
  public <T extends SettingItem> void updateInList(SettingKey<T> paramSettingKey, T paramT)
  
  {
    if (paramT == null)
    {
      Logger.log(LogFlags.FLAG_ERROR,SettingsManager.class, new Object[] { "${221}", paramSettingKey, "${222}", paramSettingKey.getType() });
      return;
    }
    // An id at or beyond _MAX widens the count to id + 1 so the slot is read back.
    int i = this.listsPrefs.getInt(paramSettingKey.getKey() + "_MAX", 0);
    // The item's id is its slot index. For example, MAX 2 and id 5 give a MAX of 6, and slots 2 to
    // 4 then read back as empty strings.
    int j = paramT.getId();
    if (i <= j) {
      this.listsPrefs.putInt(paramSettingKey.getKey() + "_MAX", j + 1);
    }
    this.listsPrefs.putString(paramSettingKey.getKey() + "_" + j, StoreSerializer.serialize(paramSettingKey.getType(), paramT));
    // Like removeFromList, a list not cached yet and an item whose id is not in the cache are
    // written to preferences only.
    LinkedList localLinkedList = (LinkedList)this.cache.get(paramSettingKey);
    for (int k = 0; localLinkedList != null && k < localLinkedList.size(); k++)
    {
      SettingItem localSettingItem = (SettingItem)localLinkedList.get(k);
      paramT.setOwner(this);
      // The cached item with the same id is replaced by the new object, not updated in place.
      if (localSettingItem.getId() == j)
      {
        localLinkedList.set(k, paramT);
        break;
      }
    }
  }
  
  public void write(ConfigStore paramConfigStore)
  {
    paramConfigStore.lock();
  }
  
  public <T> AccessLevel getEnumSetting(SettingKey<T> paramSettingKey)
  {
    String str = this.enumPrefs.getString(paramSettingKey.getKey(), null);
    // A missing entry yields the key's default cast to AccessLevel. Enum.valueOf throws
    // IllegalArgumentException for a stored name that is not an AccessLevel constant.
    return str == null ? (AccessLevel) paramSettingKey.getDefault() : Enum.valueOf(AccessLevel.class, str);
  }
  
  public <T> void putEnumSetting(SettingKey<T> paramSettingKey, AccessLevel paramAccessLevel)
  {
    // The constant's name is stored, which is the form getEnumSetting parses.
    this.enumPrefs.putString(paramSettingKey.getKey(), paramAccessLevel.name());
  }
  
  public void reset(boolean paramBoolean)
  {
    this.settingsPrefs.setBatchMode(paramBoolean);
    this.listsPrefs.setBatchMode(paramBoolean);
    this.enumPrefs.setBatchMode(paramBoolean);
    // Clearing the cache makes the next getList read every list again from preferences.
    this.cache.clear();
  }
}
