/*
 * Part of the host stand-in: the one in-memory database. Every entity's records live here as
 * entity number -> id -> record. Loads hand out copies, saves store copies; a reference is kept
 * as the target's entity and id and is read again when a loaded copy first uses it. Entity
 * metadata comes from metadata/<entity>.json on the classpath; preset data from preset/*.json.
 */
package standin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicLong;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;

public final class Store {
    private static final Map<String, MainEntityType> TYPES = new HashMap<>();
    private static Map<String, LinkedHashMap<Long, DynamicObject>> data = new HashMap<>();
    private static final AtomicLong IDS = new AtomicLong(2000000000000000000L);

    static {
        reset();
    }

    private Store() {
    }

    /** A stored reference: the target's entity and id. */
    static final class Ref {
        final String entity;
        final long id;

        Ref(String entity, long id) {
            this.entity = entity;
            this.id = id;
        }
    }

    /** Empties the store and loads the preset data again. */
    public static synchronized void reset() {
        data = new HashMap<>();
        for (String preset : presetFiles()) {
            loadData(JSON.parseObject(readResource("preset/" + preset)));
        }
    }

    public static synchronized MainEntityType type(String entity) {
        return TYPES.computeIfAbsent(entity, name -> {
            MainEntityType type = new MainEntityType(name);
            String text = readResource("metadata/" + name + ".json");
            if (text != null) {
                type.declare(JSON.parseObject(text));
            }
            return type;
        });
    }

    public static long newId() {
        return IDS.incrementAndGet();
    }

    public static DynamicObject newObject(String entity) {
        return new DynamicObject(type(entity));
    }

    /** A reference to a record of the entity, read from the store when first used. */
    public static DynamicObject reference(String entity, long id) {
        return DynamicObject.lazyReference(type(entity), id);
    }

    /** A copy of the stored record, or null. */
    public static synchronized DynamicObject load(String entity, Object pk) {
        Map<Long, DynamicObject> records = data.get(entity);
        DynamicObject stored = records == null ? null : records.get(Values.toLong(pk));
        return stored == null ? null : toLive(stored);
    }

    /** Copies of the records that pass every filter, in the given order, at most top rows (top < 0: all). */
    public static List<DynamicObject> query(String entity, QFilter[] filters, String orderBy, int top) {
        List<DynamicObject> result = new ArrayList<>();
        for (DynamicObject record : all(entity)) {
            if (filters == null || Arrays.stream(filters).allMatch(f -> f == null || f.test(record))) {
                result.add(record);
            }
        }
        if (orderBy != null && !orderBy.trim().isEmpty()) {
            result.sort(order(orderBy));
        }
        return top >= 0 && result.size() > top ? new ArrayList<>(result.subList(0, top)) : result;
    }

    private static Comparator<DynamicObject> order(String orderBy) {
        Comparator<DynamicObject> comparator = (a, b) -> 0;
        for (String part : orderBy.split(",")) {
            String[] words = part.trim().split("\\s+");
            String field = words[0];
            boolean desc = words.length > 1 && "desc".equalsIgnoreCase(words[1]);
            Comparator<DynamicObject> next = (a, b) -> Values.compare(a.get(field), b.get(field));
            comparator = comparator.thenComparing(desc ? next.reversed() : next);
        }
        return comparator;
    }

    public static synchronized List<DynamicObject> all(String entity) {
        List<DynamicObject> copies = new ArrayList<>();
        Map<Long, DynamicObject> records = data.get(entity);
        if (records != null) {
            records.values().forEach(stored -> copies.add(toLive(stored)));
        }
        return copies;
    }

    /** Stores a copy of the record (a new id when it has none, also on each new entry row) and returns its id. */
    public static synchronized long save(DynamicObject record) {
        long id = Values.toLong(record.getPkValue());
        if (id == 0L) {
            id = newId();
            record.set("id", id);
        }
        data.computeIfAbsent(record.getDynamicObjectType().getName(), k -> new LinkedHashMap<>()).put(id, toStored(record));
        return id;
    }

    public static synchronized boolean delete(String entity, Object pk) {
        Map<Long, DynamicObject> records = data.get(entity);
        return records != null && records.remove(Values.toLong(pk)) != null;
    }

    /** A deep copy of the whole store, for a rollback. */
    public static synchronized Map<String, LinkedHashMap<Long, DynamicObject>> snapshot() {
        Map<String, LinkedHashMap<Long, DynamicObject>> copy = new HashMap<>();
        data.forEach((entity, records) -> {
            LinkedHashMap<Long, DynamicObject> rows = new LinkedHashMap<>();
            records.forEach((id, stored) -> rows.put(id, copyStored(stored)));
            copy.put(entity, rows);
        });
        return copy;
    }

    public static synchronized void restore(Map<String, LinkedHashMap<Long, DynamicObject>> snapshot) {
        data = snapshot;
    }

    public static synchronized Set<String> entities() {
        return new TreeSet<>(data.keySet());
    }

    private static DynamicObject toLive(DynamicObject stored) {
        DynamicObject live = new DynamicObject(stored.getDynamicObjectType());
        stored.values().forEach((key, value) -> live.values().put(key, toLiveValue(value, live)));
        return live;
    }

    private static Object toLiveValue(Object value, DynamicObject parent) {
        if (value instanceof Ref) {
            return reference(((Ref) value).entity, ((Ref) value).id);
        }
        if (value instanceof DynamicObjectCollection) {
            DynamicObjectCollection rows = (DynamicObjectCollection) value;
            DynamicObjectCollection copy = new DynamicObjectCollection(rows.getDynamicObjectType(), parent);
            rows.forEach(row -> copy.add(toLive(row)));
            return copy;
        }
        return copyValue(value);
    }

    private static DynamicObject toStored(DynamicObject live) {
        DynamicObject stored = new DynamicObject(live.getDynamicObjectType());
        live.values().forEach((key, value) -> stored.values().put(key, toStoredValue(value)));
        return stored;
    }

    private static Object toStoredValue(Object value) {
        if (value instanceof DynamicObject) {
            DynamicObject ref = (DynamicObject) value;
            long id = Values.toLong(ref.getPkValue());
            return id == 0L ? null : new Ref(ref.getDynamicObjectType().getName(), id);
        }
        if (value instanceof DynamicObjectCollection) {
            DynamicObjectCollection rows = (DynamicObjectCollection) value;
            DynamicObjectCollection copy = new DynamicObjectCollection(rows.getDynamicObjectType(), null);
            for (DynamicObject row : rows) {
                if (Values.toLong(row.getPkValue()) == 0L) {
                    row.set("id", newId());
                }
                copy.add(toStored(row));
            }
            return copy;
        }
        return copyValue(value);
    }

    private static DynamicObject copyStored(DynamicObject stored) {
        DynamicObject copy = new DynamicObject(stored.getDynamicObjectType());
        stored.values().forEach((key, value) -> {
            if (value instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = new DynamicObjectCollection(((DynamicObjectCollection) value).getDynamicObjectType(), null);
                ((DynamicObjectCollection) value).forEach(row -> rows.add(copyStored(row)));
                value = rows;
            }
            copy.values().put(key, copyValue(value));
        });
        return copy;
    }

    private static Object copyValue(Object value) {
        if (value instanceof LocaleString) {
            return ((LocaleString) value).copy();
        }
        if (value instanceof Date) {
            return new Date(((Date) value).getTime());
        }
        return value;
    }

    // ---- JSON data files -------------------------------------------------------------------

    /** Loads records from JSON: {"entity": [{field: value, ...}, ...], ...} (README: data file format). */
    public static synchronized void loadData(JSONObject json) {
        json.forEach((entity, rows) -> {
            for (Object row : (JSONArray) rows) {
                DynamicObject record = fromJson(type(entity), (JSONObject) row);
                save(record);
            }
        });
    }

    private static DynamicObject fromJson(DynamicObjectType type, JSONObject json) {
        DynamicObject record = new DynamicObject(type);
        json.forEach((field, value) -> record.values().put(field, fromJsonValue(type, field, value)));
        if (json.containsKey("id")) {
            record.values().put("id", Values.toLong(json.get("id")));
        }
        return record;
    }

    private static Object fromJsonValue(DynamicObjectType type, String field, Object value) {
        String target = type.getRefEntity(field);
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            if (object.containsKey("id")) {
                String entity = target != null ? target : object.getString("entity");
                return entity == null ? (Object) object.getLong("id") : reference(entity, object.getLongValue("id"));
            }
            LocaleString text = new LocaleString();
            object.forEach((lang, t) -> text.put(lang, String.valueOf(t)));
            return text;
        }
        if (value instanceof JSONArray && !((JSONArray) value).isEmpty() && ((JSONArray) value).get(0) instanceof JSONObject) {
            DynamicObjectType rowType = type.getEntryType(field);
            DynamicObjectCollection rows = new DynamicObjectCollection(rowType == null ? new DynamicObjectType(field) : rowType, null);
            ((JSONArray) value).forEach(row -> rows.add(fromJson(rows.getDynamicObjectType(), (JSONObject) row)));
            return rows;
        }
        if (target != null && value != null && Values.toLong(value) != 0L) {
            return reference(target, Values.toLong(value));
        }
        if (value instanceof String && Values.isDateText((String) value)) {
            return Values.parseDate((String) value);
        }
        return value;
    }

    /** The entity's records as JSON: references by id, entries as arrays, dates as text. */
    public static String toJson(String entity) {
        JSONArray rows = new JSONArray();
        all(entity).forEach(record -> rows.add(toJson(record)));
        return JSON.toJSONString(rows, SerializerFeature.PrettyFormat, SerializerFeature.WriteMapNullValue);
    }

    public static JSONObject toJson(DynamicObject record) {
        JSONObject json = new JSONObject(true);
        record.values().forEach((key, value) -> {
            if (value instanceof DynamicObject) {
                value = ((DynamicObject) value).getPkValue();
            } else if (value instanceof DynamicObjectCollection) {
                JSONArray rows = new JSONArray();
                ((DynamicObjectCollection) value).forEach(row -> rows.add(toJson(row)));
                value = rows;
            } else if (value instanceof Date) {
                value = Values.formatDate((Date) value);
            }
            json.put(key, value);
        });
        return json;
    }

    // ---- class path resources --------------------------------------------------------------

    public static String readResource(String path) {
        try (InputStream in = Store.class.getClassLoader().getResourceAsStream(path)) {
            if (in == null) {
                return null;
            }
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException(path, e);
        }
    }

    private static List<String> presetFiles() {
        Set<String> names = new TreeSet<>();
        try {
            Enumeration<URL> dirs = Store.class.getClassLoader().getResources("preset");
            while (dirs.hasMoreElements()) {
                URL dir = dirs.nextElement();
                if ("file".equals(dir.getProtocol())) {
                    String[] files = new File(dir.toURI()).list((d, name) -> name.endsWith(".json"));
                    names.addAll(files == null ? Collections.emptyList() : Arrays.asList(files));
                }
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return new ArrayList<>(names);
    }
}
