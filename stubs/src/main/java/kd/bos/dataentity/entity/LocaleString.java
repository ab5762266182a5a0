/*
 * Stand-in for the host platform's multi-language text: a map from language code to text.
 */
package kd.bos.dataentity.entity;

import java.util.LinkedHashMap;

import kd.bos.context.RequestContext;

public class LocaleString extends LinkedHashMap<String, String> {

    public LocaleString() {
    }

    public LocaleString(String text) {
        put("zh_CN", text);
    }

    /** The text in the current request's language, else the Chinese text, else any text. */
    public String getLocaleValue() {
        String lang = RequestContext.getOrCreate().getLang().name();
        if (get(lang) != null) {
            return get(lang);
        }
        if (get("zh_CN") != null) {
            return get("zh_CN");
        }
        return isEmpty() ? null : values().iterator().next();
    }

    public LocaleString copy() {
        LocaleString copy = new LocaleString();
        copy.putAll(this);
        return copy;
    }

    @Override
    public String toString() {
        String value = getLocaleValue();
        return value == null ? "" : value;
    }
}
