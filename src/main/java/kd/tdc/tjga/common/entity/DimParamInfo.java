/*
 * Mutable holder for one capability dimension: its id, number, path, display name and the id of
 * its first-level dimension. Every field starts null and is set through setters, and
 * ItemRefParamInfo attaches an instance to an item.
 */
package kd.tdc.tjga.common.entity;

/**
 * 能力素质维度参数
 */
public class DimParamInfo {
    private Long dimId;
    private String dimNumber;
    /**
     * Kept as plain text; nothing here checks its format.
     */
    private String dimPath;
    private String showCapacityDimName;
    private Long firstLevelDimId;

    public Long getDimId() {
        return dimId;
    }

    public void setDimId(Long dimId) {
        this.dimId = dimId;
    }

    public void setDimNumber(String dimNumber) {
        this.dimNumber = dimNumber;
    }

    public void setDimPath(String dimPath) {
        this.dimPath = dimPath;
    }

    public String getDimPath() {
        return dimPath;
    }

    public String getShowCapacityDimName() {
        return showCapacityDimName;
    }

    public void setShowCapacityDimName(String showCapacityDimName) {
        this.showCapacityDimName = showCapacityDimName;
    }

    public Long getFirstLevelDimId() {
        return firstLevelDimId;
    }

    public void setFirstLevelDimId(Long firstLevelDimId) {
        this.firstLevelDimId = firstLevelDimId;
    }
}
