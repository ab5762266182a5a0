/*
 * Stand-in for the talent platform's job range info: the grades a job spans, in sequence order.
 */
package kd.tdc.tdcs.bussiness.dto;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class JobLevelGradeRangeInfo {
    private List<DynamicObject> jobgradeRanges;

    public List<DynamicObject> getJobgradeRanges() {
        return jobgradeRanges;
    }

    public void setJobgradeRanges(List<DynamicObject> jobgradeRanges) {
        this.jobgradeRanges = jobgradeRanges;
    }
}
