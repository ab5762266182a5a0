/*
 * Links a capability item id to the DimParamInfo of its dimension; both fields start null and are
 * set separately.
 */
package kd.tdc.tjga.common.entity;

/**
 * 能力素质项与维度的关联参数
 */
public class ItemRefParamInfo {
    private Long itemId;
    private DimParamInfo dimParamInfo;

    public void setItemId(Long itemId) {
        this.itemId = itemId;
    }

    public DimParamInfo getDimParamInfo() {
        return dimParamInfo;
    }

    public void setDimParamInfo(DimParamInfo dimParamInfo) {
        this.dimParamInfo = dimParamInfo;
    }
}
