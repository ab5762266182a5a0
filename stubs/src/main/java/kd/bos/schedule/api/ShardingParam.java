/*
 * Stand-in for the host scheduler's sharding parameter: one shard's name and value.
 */
package kd.bos.schedule.api;

public class ShardingParam {
    private final String name;
    private final String value;

    public ShardingParam(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
