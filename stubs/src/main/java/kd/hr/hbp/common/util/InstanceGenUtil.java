/*
 * Stand-in for the HR platform's instance generator: one cached instance per class.
 */
package kd.hr.hbp.common.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class InstanceGenUtil {
    private static final Map<Class<?>, Object> INSTANCES = new ConcurrentHashMap<>();

    public static <T> T getSingletonInstance(Class<T> type) {
        return type.cast(INSTANCES.computeIfAbsent(type, t -> {
            try {
                return t.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(t.getName(), e);
            }
        }));
    }
}
