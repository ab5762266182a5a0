/*
 * Stand-in for the host platform's entity type. It is built from the entity's JSON metadata file
 * (see standin.Store): reference fields with their target entity, entries with their own fields,
 * combo fields with their items, and plain declared fields. Undeclared fields are free-form.
 */
package kd.bos.dataentity.metadata.dynamicobject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.property.ComboProp;

public class DynamicObjectType {
    private final String name;
    private final DataEntityPropertyCollection properties = new DataEntityPropertyCollection();
    private final Map<String, String> refs = new HashMap<>();
    private final Map<String, DynamicObjectType> entries = new HashMap<>();
    private final List<String> required = new ArrayList<>();

    public DynamicObjectType(String name) {
        this.name = name;
    }

    /** Reads the declarations of a metadata file (or of one entry inside it). */
    public void declare(JSONObject meta) {
        if (meta == null) {
            return;
        }
        JSONObject refMeta = meta.getJSONObject("refs");
        if (refMeta != null) {
            refMeta.forEach((field, target) -> {
                refs.put(field, String.valueOf(target));
                properties.put(field, new DynamicProperty(field));
            });
        }
        JSONObject combos = meta.getJSONObject("combos");
        if (combos != null) {
            combos.forEach((field, items) -> {
                ComboProp prop = new ComboProp(field);
                ((JSONObject) items).forEach((value, text) ->
                        prop.getComboItems().add(new ValueMapItem(value, new LocaleString(String.valueOf(text)))));
                properties.put(field, prop);
            });
        }
        JSONObject entryMeta = meta.getJSONObject("entries");
        if (entryMeta != null) {
            entryMeta.forEach((entry, sub) -> {
                DynamicObjectType rowType = new DynamicObjectType(entry);
                rowType.declare((JSONObject) sub);
                entries.put(entry, rowType);
                properties.put(entry, new DynamicProperty(entry));
            });
        }
        if (meta.getJSONArray("required") != null) {
            meta.getJSONArray("required").forEach(field -> required.add(String.valueOf(field)));
        }
        if (meta.getJSONArray("fields") != null) {
            meta.getJSONArray("fields").forEach(field -> properties.putIfAbsent(String.valueOf(field), new DynamicProperty(String.valueOf(field))));
        }
    }

    public String getName() {
        return name;
    }

    public DataEntityPropertyCollection getProperties() {
        return properties;
    }

    /** The target entity of a declared reference field, or null. */
    public String getRefEntity(String field) {
        return refs.get(field);
    }

    /** The fields that the save operation requires (metadata "required"). */
    public List<String> getRequired() {
        return required;
    }

    /** The row type of a declared entry, or null. */
    public DynamicObjectType getEntryType(String entry) {
        return entries.get(entry);
    }
}
