/*
 * Converts loosely typed values from records or parameters into a long, a Date or a typed object,
 * and derives version ids and emptiness from records. isEmpty builds on getLongValOfObject.
 */
package kd.tdc.tjga.common.util;

import java.util.Date;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 对象取值工具
 */
public class TjgaObjectUtils {

    /**
     * 转为 long：数字取其值，数字文本解析，DynamicObject 取主键，其余（含 null）为 0
     */
    public static long getLongValOfObject(Object object) {
        if (object instanceof DynamicObject) {
            // A record is reduced to its primary key and converted again, so a null key gives 0.
            return getLongValOfObject(((DynamicObject) object).getPkValue());
        }
        if (object instanceof Number) {
            // Decimals are truncated: 3.9 gives 3.
            return ((Number) object).longValue();
        }
        // Surrounding spaces are trimmed: " 42 " gives 42 and "4.2" gives 0, while a digit string
        // beyond the long range makes parseLong throw.
        if (object instanceof String && ((String) object).trim().matches("-?\\d+")) {
            return Long.parseLong(((String) object).trim());
        }
        return 0L;
    }

    /**
     * 转为日期：日期原样返回，数字按毫秒数，其余为 null
     */
    public static Date getDateValOfObject(Object object) {
        if (object instanceof Date) {
            return (Date) object;
        }
        if (object instanceof Number) {
            return new Date(((Number) object).longValue());
        }
        return null;
    }

    /**
     * 当前版本数据指向的最新版本 id（sourcevid），没有时为数据本身的 id
     */
    public static long getVId(DynamicObject currentVersion) {
        long sourceVid = currentVersion.getLong("sourcevid");
        // A sourcevid of 0 falls back to the row's own id.
        return sourceVid != 0L ? sourceVid : currentVersion.getLong("id");
    }

    /**
     * null 或没有主键的 DynamicObject 为空
     */
    public static boolean isEmpty(Object object) {
        if (object instanceof DynamicObject) {
            return getLongValOfObject(object) == 0L;
        }
        return object == null;
    }

    /**
     * JSON 文本转为对象
     */
    public static <T> T getObjectFromJSONStr(String json, Class<T> type) {
        // Blank or whitespace-only text gives null instead of being parsed.
        return json == null || json.trim().isEmpty() ? null : JSON.parseObject(json, type);
    }
}
