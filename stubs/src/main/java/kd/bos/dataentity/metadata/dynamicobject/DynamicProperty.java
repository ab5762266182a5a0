/*
 * Stand-in for the host platform's entity property: a declared field of an entity.
 */
package kd.bos.dataentity.metadata.dynamicobject;

public class DynamicProperty {
    private final String name;

    public DynamicProperty(String name) {
        this.name = name;
    }
}
