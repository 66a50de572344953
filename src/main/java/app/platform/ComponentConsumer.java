/*
 * Callback that receives a map from module type to the module registered for it.
 */
package app.platform;

import java.util.Map;

public interface ComponentConsumer {
    void accept(Map<Class<? extends PlatformModule>, PlatformModule> components);
}
