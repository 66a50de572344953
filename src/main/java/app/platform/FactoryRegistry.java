/*
 * Keeps a list of maps from a type to a factory object and answers, per type, with every object
 * registered under it, in the order the maps were added.
 */
package app.platform;

import app.common.util.CommonUtils;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class FactoryRegistry {
    public List<Map<Class<?>, Object>> factories = new LinkedList();

    public void addFactories(Map<Class<?>, Object> factories) {
        // Every entry is checked before the map is stored, so one mismatched value rejects the
        // whole map and nothing is added; a null value fails with NullPointerException.
        for(Map.Entry<Class<?>, Object> entry : factories.entrySet()) {
            if (!entry.getKey().isAssignableFrom(entry.getValue().getClass())) {
                StringBuilder message = CommonUtils.newBuilder("Factory ");
                message.append(entry.getValue().toString());
                message.append(" not of type ");
                message.append(entry.getKey().toString());
                throw new IllegalArgumentException(message.toString());
            }
        }

        this.factories.add(factories);

    }

    public <T> List<T> getFactories(Class<T> clz) {
        List<T> listFactories = new LinkedList();

        for(Map<Class<?>, Object> factoryMap : this.factories) {
            if (factoryMap.containsKey(clz)) {
                listFactories.add((T) factoryMap.get(clz));
            }
        }

        return listFactories;
    }
}
