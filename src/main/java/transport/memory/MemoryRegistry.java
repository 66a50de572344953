/*
 * Maps service IDs to open in-memory servers; callers synchronize on the registry object itself.
 */
package transport.memory;

import java.util.HashMap;
import java.util.Map;

public class MemoryRegistry {
    public final Map<String, MemoryServerTransport> services = new HashMap<>();
}
