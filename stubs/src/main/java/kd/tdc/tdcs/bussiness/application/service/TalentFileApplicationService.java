/*
 * Stand-in for the talent platform's talent file service, over the in-memory store: talent files
 * are tdcs_talentfile records (employee, org = business org, affiliateadminorg = admin org). An
 * empty org list does not narrow the files.
 */
package kd.tdc.tdcs.bussiness.application.service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import standin.Store;
import standin.Values;

public class TalentFileApplicationService {

    public int countTalentFileInfo(List<Long> bizOrgIds, List<Long> adminOrgIds) {
        return Store.query("tdcs_talentfile", filters(bizOrgIds, adminOrgIds, null), null, -1).size();
    }

    /** The files in scope ordered by id; params: size (row limit) and, optionally, lastId (id > lastId). */
    public List<Map<String, Object>> queryTalentFileInfo(List<Long> bizOrgIds, List<Long> adminOrgIds, Map<String, Object> params) {
        Object lastId = params.get("lastId");
        int size = params.get("size") == null ? -1 : (int) Values.toLong(params.get("size"));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (DynamicObject file : Store.query("tdcs_talentfile", filters(bizOrgIds, adminOrgIds, lastId), "id asc", size)) {
            Map<String, Object> row = new HashMap<>();
            row.put("id", file.getLong("id"));
            row.put("employee", file.getLong("employee.id"));
            row.put("org", file.getLong("org.id"));
            row.put("affiliateadminorg", file.getLong("affiliateadminorg.id"));
            rows.add(row);
        }
        return rows;
    }

    private static QFilter[] filters(List<Long> bizOrgIds, List<Long> adminOrgIds, Object lastId) {
        return new QFilter[]{
                bizOrgIds == null || bizOrgIds.isEmpty() ? null : new QFilter("org", "in", bizOrgIds),
                adminOrgIds == null || adminOrgIds.isEmpty() ? null : new QFilter("affiliateadminorg", "in", adminOrgIds),
                lastId == null ? null : new QFilter("id", ">", lastId)};
    }
}
