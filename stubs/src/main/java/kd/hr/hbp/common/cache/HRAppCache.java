/*
 * Stand-in for the HR platform's application cache: one in-memory map per region. Values are
 * kept as given; a value read as another type is converted through JSON, as a shared cache would.
 */
package kd.hr.hbp.common.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSON;

public class HRAppCache {
    private static final Map<String, Map<String, Object>> REGIONS = new ConcurrentHashMap<>();

    public static IHRAppCache get(String region) {
        Map<String, Object> values = REGIONS.computeIfAbsent(region, r -> new ConcurrentHashMap<>());
        return new IHRAppCache() {
            @Override
            public <T> T get(String key, Class<T> type) {
                Object value = values.get(key);
                if (value == null || type.isInstance(value)) {
                    return type.cast(value);
                }
                return JSON.parseObject(value instanceof String ? (String) value : JSON.toJSONString(value), type);
            }

            @Override
            public void put(String key, Object value) {
                values.put(key, value);
            }

            @Override
            public void remove(String key) {
                values.remove(key);
            }
        };
    }
}
