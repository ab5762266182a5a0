/*
 * Stand-in for the talent platform's job repository: job grades (hbjm_jobgradehr, scheme
 * jobgradescm, order jobgradeseq) and job levels (hbjm_joblevelhr, scheme joblevelscm, order
 * joblevelseq) of a scheme, read from the store in sequence order.
 */
package kd.tdc.tdcs.bussiness.infrastructure.client.job;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import standin.Store;

public interface IJobRepository {

    /** Grades of the schemes, grouped by scheme id; a scheme without grades has no key. */
    static Map<Long, List<DynamicObject>> queryJobGradeByScmIds(List<Long> scmIds) {
        return Store.query("hbjm_jobgradehr", new QFilter[]{new QFilter("jobgradescm", "in", scmIds)}, "jobgradeseq asc", -1)
                .stream().collect(Collectors.groupingBy(grade -> grade.getLong("jobgradescm.id"), LinkedHashMap::new, Collectors.toList()));
    }

    static DynamicObject[] queryJobGradeByScmId(long scmId) {
        return Store.query("hbjm_jobgradehr", new QFilter[]{new QFilter("jobgradescm", "=", scmId)}, "jobgradeseq asc", -1)
                .toArray(new DynamicObject[0]);
    }

    static DynamicObject[] queryJobLevelByScmId(long scmId) {
        return Store.query("hbjm_joblevelhr", new QFilter[]{new QFilter("joblevelscm", "=", scmId)}, "joblevelseq asc", -1)
                .toArray(new DynamicObject[0]);
    }
}
