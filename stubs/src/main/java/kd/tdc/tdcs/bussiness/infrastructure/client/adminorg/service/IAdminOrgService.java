/*
 * Stand-in for the talent platform's admin org service, over the in-memory store: admin orgs are
 * haos_adminorghr records (boid, parentorg); an org without a boid is its own boid.
 */
package kd.tdc.tdcs.bussiness.infrastructure.client.adminorg.service;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import standin.Store;

public interface IAdminOrgService {

    static IAdminOrgService getInstance() {
        return new IAdminOrgService() {
        };
    }

    /** The given orgs and every org below them, at any depth (boids). */
    default List<Long> batchGetAllSubOrg(List<Long> orgBoIds) {
        Set<Long> all = new LinkedHashSet<>(orgBoIds);
        List<Long> level = new ArrayList<>(orgBoIds);
        while (!level.isEmpty()) {
            List<DynamicObject> children = Store.query("haos_adminorghr", new QFilter[]{new QFilter("parentorg", "in", level)}, "id asc", -1);
            level = new ArrayList<>();
            for (DynamicObject child : children) {
                long boid = child.getLong("boid") != 0L ? child.getLong("boid") : child.getLong("id");
                if (all.add(boid)) {
                    level.add(boid);
                }
            }
        }
        return new ArrayList<>(all);
    }
}
