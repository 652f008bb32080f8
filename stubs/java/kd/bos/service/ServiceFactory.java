// Stand-in for the platform class kd.bos.service.ServiceFactory: the registered implementation of a service interface, found with java.util.ServiceLoader.
package kd.bos.service;

import java.util.Map;
import java.util.ServiceLoader;
import java.util.concurrent.ConcurrentHashMap;

public class ServiceFactory {
    private static final Map<Class<?>, Object> SERVICES = new ConcurrentHashMap<>();

    public static <T> T getService(Class<T> type) {
        Object service = SERVICES.get(type);
        if (service == null) {
            service = ServiceLoader.load(type, ServiceFactory.class.getClassLoader()).findFirst()
                    .orElseThrow(() -> new IllegalStateException("no implementation of " + type.getName()));
            SERVICES.put(type, service);
        }
        return type.cast(service);
    }
}
