/*
 * Stand-in for the talent platform's job service. A job (hbjm_jobhr) spans the grades of its
 * grade scheme (jobgradescm) from lowjobgrade to highjobgrade by jobgradeseq, both included; an
 * unset end is open. A job without a scheme has no grade ranges; an unknown job has no entry.
 */
package kd.tdc.tdcs.bussiness.infrastructure.client.job.service;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.tdc.tdcs.bussiness.dto.JobLevelGradeRangeInfo;
import kd.tdc.tdcs.bussiness.infrastructure.client.job.IJobRepository;
import standin.Store;

public interface IJobService {

    static IJobService getInstance() {
        return new JobService();
    }

    Map<Long, JobLevelGradeRangeInfo> getJobLevelGradeRangeInfoByJobIds(List<Long> jobIds);

    final class JobService implements IJobService {
        @Override
        public Map<Long, JobLevelGradeRangeInfo> getJobLevelGradeRangeInfoByJobIds(List<Long> jobIds) {
            Map<Long, JobLevelGradeRangeInfo> result = new HashMap<>();
            for (DynamicObject job : Store.query("hbjm_jobhr", new QFilter[]{new QFilter("id", "in", jobIds)}, null, -1)) {
                JobLevelGradeRangeInfo info = new JobLevelGradeRangeInfo();
                long scmId = job.getLong("jobgradescm.id");
                if (scmId != 0L) {
                    int low = job.getDynamicObject("lowjobgrade") == null ? Integer.MIN_VALUE : job.getInt("lowjobgrade.jobgradeseq");
                    int high = job.getDynamicObject("highjobgrade") == null ? Integer.MAX_VALUE : job.getInt("highjobgrade.jobgradeseq");
                    info.setJobgradeRanges(Arrays.stream(IJobRepository.queryJobGradeByScmId(scmId))
                            .filter(grade -> grade.getInt("jobgradeseq") >= low && grade.getInt("jobgradeseq") <= high)
                            .collect(Collectors.toList()));
                }
                result.put(job.getLong("id"), info);
            }
            return result;
        }
    }
}
