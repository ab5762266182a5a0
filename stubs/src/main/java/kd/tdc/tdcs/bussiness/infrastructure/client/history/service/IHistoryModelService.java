/*
 * Stand-in for the talent platform's client of the history model. A versioned entity keeps one
 * current record per business object (id = boid, iscurrentversion "1") whose sourcevid points to
 * its latest version record (iscurrentversion "0", same boid). createDataVersions writes each
 * object as a new version record (new id, sourcevid = the version it came from) and makes it the
 * current data of its boid: the current record takes its values and points to it. An object whose
 * boid has no current record fails the whole call, and nothing is written.
 */
package kd.tdc.tdcs.bussiness.infrastructure.client.history.service;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.api.HrApiResponse;
import kd.hr.hbp.common.model.history.param.HisCreateVersionParam;
import kd.hr.hbp.common.model.history.param.HisCreateVersionReturnData;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import standin.Store;

public interface IHistoryModelService {

    static IHistoryModelService getInstance() {
        return new HistoryModelService();
    }

    HrApiResponse<HisCreateVersionReturnData> createDataVersions(HisCreateVersionParam param);

    final class HistoryModelService implements IHistoryModelService {
        @Override
        public HrApiResponse<HisCreateVersionReturnData> createDataVersions(HisCreateVersionParam param) {
            String entity = param.getEntityNumber();
            if (entity == null || entity.isEmpty() || param.getDataList() == null) {
                return HrApiResponse.fail("entityNumber and dataList are required");
            }
            List<Long> missing = param.getDataList().stream().map(data -> data.getLong("boid"))
                    .filter(boid -> Store.load(entity, boid) == null).collect(Collectors.toList());
            if (!missing.isEmpty()) {
                return HrApiResponse.fail("no current data of " + entity + " for boid " + missing);
            }
            HisCreateVersionReturnData returnData = new HisCreateVersionReturnData();
            for (DynamicObject data : param.getDataList()) {
                long boid = data.getLong("boid");
                DynamicObject current = Store.load(entity, boid);
                DynamicObject version = Store.newObject(entity);
                HRDynamicObjectUtils.copy(data, version, new HashSet<>(Arrays.asList("id")));
                version.set("boid", boid);
                version.set("iscurrentversion", "0");
                version.set("sourcevid", current.getLong("sourcevid"));
                long versionId = Store.save(version);
                HRDynamicObjectUtils.copy(data, current, new HashSet<>(Arrays.asList("id", "boid", "iscurrentversion")));
                current.set("sourcevid", versionId);
                Store.save(current);
                returnData.getVersionIds().add(versionId);
            }
            return HrApiResponse.success(returnData);
        }
    }
}
