/*
 * Stand-in for the host platform's service factory: the implementation of a host service
 * interface.
 */
package kd.bos.service;

import java.util.HashMap;
import java.util.Map;

import kd.bos.org.api.IOrgService;
import standin.OrgService;

public class ServiceFactory {
    private static final Map<Class<?>, Object> SERVICES = new HashMap<>();

    static {
        SERVICES.put(IOrgService.class, new OrgService());
    }

    public static <T> T getService(Class<T> type) {
        return type.cast(SERVICES.get(type));
    }
}
