/*
 * Part of the host stand-in: the organization service (kd.bos.org.api.IOrgService). An org's
 * place in a view is a bos_org_structure record: org, parent, view (the view's id).
 */
package standin;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.orm.query.QFilter;
import kd.bos.org.api.IOrgService;

public class OrgService implements IOrgService {

    @Override
    public List<Long> getAllSubordinateOrgs(long viewId, List<Long> orgIds, boolean includeSelf) {
        Set<Long> found = new LinkedHashSet<>();
        List<Long> level = new ArrayList<>(orgIds);
        while (!level.isEmpty()) {
            QFilter[] filters = {new QFilter("view", "=", viewId), new QFilter("parent", "in", level)};
            level = new ArrayList<>();
            for (long child : Store.query("bos_org_structure", filters, "org asc", -1).stream().map(s -> s.getLong("org.id")).toArray(Long[]::new)) {
                if (found.add(child)) {
                    level.add(child);
                }
            }
        }
        List<Long> result = new ArrayList<>(includeSelf ? orgIds : new ArrayList<>());
        found.stream().filter(id -> !result.contains(id)).forEach(result::add);
        return result;
    }
}
