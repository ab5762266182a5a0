/*
 * Stand-in for the host platform's data record. Values live in a map by property name; a
 * reference holds a DynamicObject of the target entity, an entry a DynamicObjectCollection.
 * A reference loaded from the store is filled from the store on first use (standin.Store).
 */
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import standin.Store;
import standin.Values;

public class DynamicObject {
    private final DynamicObjectType type;
    private final Map<String, Object> values = new LinkedHashMap<>();
    private boolean loaded = true;

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
    }

    /** A reference to a stored record that is read from the store when first used. */
    public static DynamicObject lazyReference(DynamicObjectType type, Object id) {
        DynamicObject ref = new DynamicObject(type);
        ref.values.put("id", id);
        ref.loaded = false;
        return ref;
    }

    /** The stand-in's raw view of the values, for the store. */
    public Map<String, Object> values() {
        if (!loaded) {
            loaded = true;
            DynamicObject stored = Store.load(type.getName(), values.get("id"));
            if (stored != null) {
                values.putAll(stored.values);
            }
        }
        return values;
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public Object getPkValue() {
        return values.get("id");
    }

    public Object get(String name) {
        Map<String, Object> map = "id".equals(name) ? values : values();
        if (map.containsKey(name)) {
            return map.get(name);
        }
        int dot = name.indexOf('.');
        if (dot > 0) {
            Object head = get(name.substring(0, dot));
            String rest = name.substring(dot + 1);
            if (head instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = (DynamicObjectCollection) head;
                head = rows.isEmpty() ? null : rows.get(0);
            }
            if (head instanceof DynamicObject) {
                return ((DynamicObject) head).get(rest);
            }
            return head != null && "id".equals(rest) ? head : null;
        }
        if (name.endsWith("_id")) {
            String base = name.substring(0, name.length() - 3);
            Object ref = map.get(base);
            if (ref instanceof DynamicObject) {
                return ((DynamicObject) ref).getPkValue();
            }
            if (ref != null || type.getRefEntity(base) != null) {
                return ref;
            }
        }
        if (type.getEntryType(name) != null) {
            return getDynamicObjectCollection(name);
        }
        // A name that is neither stored nor declared gives null in this stub, while the platform
        // throws when the type has no property of that name.
        return null;
    }

    public void set(String name, Object value) {
        Map<String, Object> map = values();
        int dot = name.indexOf('.');
        if (dot > 0) {
            DynamicObject head = getDynamicObject(name.substring(0, dot));
            if (head != null) {
                head.set(name.substring(dot + 1), value);
            }
            return;
        }
        if (name.endsWith("_id") && !map.containsKey(name)) {
            String base = name.substring(0, name.length() - 3);
            if (type.getRefEntity(base) != null || map.get(base) instanceof DynamicObject) {
                set(base, value);
                return;
            }
        }
        String target = type.getRefEntity(name);
        if (target != null && !(value instanceof DynamicObject)) {
            long id = Values.toLong(value);
            value = id == 0L ? null : Store.reference(target, id);
        }
        if ("id".equals(name) && value != null && !(value instanceof Long)) {
            value = Values.toLong(value);
        }
        // Any name is stored here, declared or not, while the platform throws when setting a
        // property its type does not have.
        map.put(name, value);
    }

    /** The value as text; an id path ("id", "x.id") of an unset record or reference gives "". */
    public String getString(String name) {
        Object value = get(name);
        if (value == null && ("id".equals(name) || name.endsWith(".id"))) {
            return "";
        }
        if (value instanceof DynamicObject) {
            Object pk = ((DynamicObject) value).getPkValue();
            return pk == null ? null : pk.toString();
        }
        if (value instanceof Date) {
            return Values.formatDate((Date) value);
        }
        return value == null ? null : value.toString();
    }

    public long getLong(String name) {
        return Values.toLong(get(name));
    }

    public int getInt(String name) {
        return (int) Values.toLong(get(name));
    }

    public boolean getBoolean(String name) {
        return Values.toBoolean(get(name));
    }

    public BigDecimal getBigDecimal(String name) {
        BigDecimal value = Values.toDecimal(get(name));
        return value == null ? BigDecimal.ZERO : value;
    }

    public Date getDate(String name) {
        return Values.toDate(get(name));
    }

    public LocaleString getLocaleString(String name) {
        Object value = get(name);
        if (value == null || value instanceof LocaleString) {
            return (LocaleString) value;
        }
        return new LocaleString(value.toString());
    }

    public DynamicObject getDynamicObject(String name) {
        Object value = get(name);
        if (value instanceof DynamicObject) {
            return (DynamicObject) value;
        }
        String target = name.indexOf('.') < 0 ? type.getRefEntity(name) : null;
        if (target != null && Values.toLong(value) != 0L) {
            return Store.reference(target, Values.toLong(value));
        }
        return null;
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        Object value = name.indexOf('.') < 0 ? values().get(name) : get(name);
        if (value instanceof DynamicObjectCollection) {
            return (DynamicObjectCollection) value;
        }
        DynamicObjectType rowType = type.getEntryType(name);
        DynamicObjectCollection rows = new DynamicObjectCollection(rowType == null ? new DynamicObjectType(name) : rowType, this);
        if (name.indexOf('.') < 0) {
            values().put(name, rows);
        }
        return rows;
    }

    @Override
    public String toString() {
        return type.getName() + values;
    }
}
