/*
 * Produces, from a context, a map from each type to the object to register for it.
 */
package app.platform.factory;

import android.content.Context;

import java.util.Map;

public interface ComponentFactory {
    Map<Class<?>, Object> create(Context ctx);
}
