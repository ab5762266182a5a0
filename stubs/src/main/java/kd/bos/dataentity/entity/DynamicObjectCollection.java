/*
 * Stand-in for the host platform's entry rows: a list of DynamicObjects of one row type.
 */
package kd.bos.dataentity.entity;

import java.util.ArrayList;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {
    private DynamicObjectType rowType;
    private DynamicObject parent;

    public DynamicObjectCollection() {
    }

    public DynamicObjectCollection(DynamicObjectType rowType, DynamicObject parent) {
        this.rowType = rowType;
        this.parent = parent;
    }

    public DynamicObjectType getDynamicObjectType() {
        return rowType;
    }

    /** Appends a new empty row and returns it. */
    public DynamicObject addNew() {
        DynamicObject row = new DynamicObject(rowType == null ? new DynamicObjectType("entry") : rowType);
        add(row);
        return row;
    }
}
