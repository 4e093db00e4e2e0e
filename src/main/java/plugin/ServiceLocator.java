/*
 * Lazy service cache: get looks up the type and, on a miss, loads providers with ServiceLoader
 * through the type's class loader, keeps the first one and caches it.
 */
package plugin;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.ServiceLoader;

/**
 * One shared instance per service type: the first ServiceLoader provider of that type.
 */
public class ServiceLocator {
    private static final ServiceLocator instance = new ServiceLocator();

    public final Map<Class<?>, Object> services = new HashMap<>();

    public static ServiceLocator getInstance() {
        return instance;
    }

    /**
     * Null when no provider of the type is registered.
     */
    public synchronized <T> T get(Class<T> type) {
        Object service = services.get(type);
        if (service == null) {
            Iterator<T> providers = ServiceLoader.load(type, type.getClassLoader()).iterator();
            if (!providers.hasNext()) {
                // A miss is not cached, so each later call scans ServiceLoader again until a
                // provider appears.
                return null;
            }
            service = providers.next();
            services.put(type, service);
        }
        return type.cast(service);
    }
}
