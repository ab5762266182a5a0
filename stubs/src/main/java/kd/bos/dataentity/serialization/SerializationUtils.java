/*
 * Stand-in for the host platform's serialization helpers. A data record serializes to Base64 of
 * its JSON {"entity": name, "data": record as standin.Store.toJson gives it}; anything else to
 * Base64 of its JSON. fromJsonString reads an object from JSON (through fastjson).
 */
package kd.bos.dataentity.serialization;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import standin.Store;

public class SerializationUtils {
    public static String serializeToBase64(Object value) {
        Object json = value;
        if (value instanceof DynamicObject) {
            JSONObject wrapper = new JSONObject(true);
            wrapper.put("entity", ((DynamicObject) value).getDynamicObjectType().getName());
            wrapper.put("data", Store.toJson((DynamicObject) value));
            json = wrapper;
        }
        return Base64.getEncoder().encodeToString(JSON.toJSONString(json).getBytes(StandardCharsets.UTF_8));
    }

    public static <T> T fromJsonString(String json, Class<T> type) {
        return JSON.parseObject(json, type);
    }
}
