/*
 * Holds a list of module descriptors and an index of entries keyed by name, where each entry
 * records the module ids tied to that name. loadEntries rebuilds the index from two maps: module
 * id to group ids, and group id to names. It inverts the first map into group id to module ids,
 * then gives each name the union of the module ids of every group that lists it. findEntry returns
 * the first entry whose name StringMatcher matches against the package name. findModule scans the
 * list by id.
 */
package unnamed;

import android.annotation.SuppressLint;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ModuleIndex {

    /**
     * setModules replaces this list wholesale, and getModules returns the same list object, so
     * callers share it.
     */
    private List<ModuleDescriptor> modules;
    private Map<String, ModuleEntry> entriesByName;

    public ModuleIndex() {
        modules = new LinkedList<>();
        entriesByName = new HashMap<>();
    }


    public static class ModuleEntry {
        private String name;
        /**
         * Stays null until a non-empty set is added; containsModule treats null as containing no
         * modules.
         */
        private Set<Integer> moduleIds;

        private ModuleEntry(String name) {
            this.name = name;
            this.moduleIds = null;
        }

        public boolean containsModule(int moduleId) {
            return moduleIds != null && moduleIds.contains(moduleId);
        }

        /**
         * Null or empty sets are ignored, so an entry whose groups have no modules keeps moduleIds
         * null.
         */
        private void addModuleIds(Set<Integer> ids) {
            if (ids != null && ids.size() > 0) {
                if (moduleIds == null) {
                    moduleIds = new HashSet<>();
                }
                moduleIds.addAll(ids);
            }
        }
    }

    public ModuleEntry findEntry(String packageName) {

        // Entries are visited in HashMap order, so when several entry names match, which one is
        // returned is not fixed.
        for (ModuleEntry entr: entriesByName.values()) {
            if (StringMatcher.matches(entr.name, packageName)) {
                return entr;
            }
        }
        return null;
    }

    public List<ModuleDescriptor> getModules() {
        return modules;
    }

    public void setModules(List<ModuleDescriptor> modules) {
        this.modules = modules;
    }

    // Builds the entry index from the matched names and groups.
    @SuppressLint("UseSparseArrays")
    public void loadEntries(Map<Integer, Set<String>> gMatchedNames, Map<Integer, Set<Integer>> gMatchedGroups) {

        // A fresh map on each call, so entries from an earlier load are dropped rather than
        // merged.
        entriesByName = new HashMap<>();

        // create <groupId, moduleIds> index map from <moduleId, groupIds> map
        // just reverse the given map
        Map<Integer, Set<Integer>> groupModuleIds = new HashMap<>();
        // Inversion example: {5:{1,2}, 7:{2}} becomes {1:{5}, 2:{5,7}}.
        for (Integer moduleId: gMatchedGroups.keySet()) {
            for (Integer groupId: gMatchedGroups.get(moduleId)) {

                Set<Integer> moduleIds = groupModuleIds.get(groupId);
                if (moduleIds == null) {
                    moduleIds = new HashSet<>();
                    groupModuleIds.put(groupId, moduleIds);
                }

                moduleIds.add(moduleId);
            }
        }

        // for each name of each group, add the module ids of that group to the name's entry
        for (Integer groupId: gMatchedNames.keySet()) {

            // Continuing the example, names {1:{"a"}, 2:{"a","b"}} give "a" the ids {5} ∪ {5,7} =
            // {5,7} and "b" the ids {5,7}.
            for (String packageName: gMatchedNames.get(groupId)) {

                ModuleEntry entry = entriesByName.get(packageName);
                if (entry == null) {
                    entry = new ModuleEntry(packageName);
                    entriesByName.put(packageName, entry);
                }

                // A group that no module listed yields null here. The entry is still created but
                // gets no ids.
                Set<Integer> moduleIds = groupModuleIds.get(groupId);
                entry.addModuleIds(moduleIds);
            }
        }
    }

    public ModuleDescriptor findModule(int moduleId) {

        // -1 is rejected before the scan, so a descriptor with id -1 is never returned.
        if (moduleId == -1) {
            return null;
        }

        // If ids repeat, the first descriptor in list order wins.
        for (ModuleDescriptor module: modules) {
            if (module.getId() == moduleId) {
                return module;
            }
        }

        return null;
    }
}
