/*
 * Stand-in for the HR platform's remote service call. A call is dispatched by
 * "cloud.service.method" to a handler that answers from records in the store; add a service by
 * registering its handler in SERVICES.
 * - hrcs IHRCSDataPermissionService.getDataRule / getDataRuleForBdProp: the rows of hrcs_datarule
 *   for the user and app (user, app, permitem with bizdimension, or entitynumber with fieldname and
 *   the permission item id), each row a filter (property, cp, value), and-ed; null when none. A
 *   list value comes as a Set (numbers as Long).
 * - hrcs IHRCSBizDataPermissionService.getUserAdminOrgs: the rows of hrcs_orgperm for the user,
 *   app, entitynumber and permitem (adminorg, or allorg true); null when none.
 * - hrpi IHRPIEmpSupRelService.queryMainChargeInfoByOrg: the charge persons of the orgs on a date,
 *   from hrpi_chargeperson (adminorg, employee, postype, startdate, enddate; an open end is open),
 *   as maps with adminorg, employee and postype.id.
 */
package kd.hr.hbp.business.servicehelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import standin.Store;

public class HRMServiceHelper {
    private static final Map<String, Function<Object[], Object>> SERVICES = new HashMap<>();

    static {
        SERVICES.put("hrcs.IHRCSDataPermissionService.getDataRule", args -> dataRule(
                new QFilter("permitem", "=", args[2]).and("bizdimension", "=", args[3]), args));
        SERVICES.put("hrcs.IHRCSDataPermissionService.getDataRuleForBdProp", args -> dataRule(
                new QFilter("entitynumber", "=", args[2]).and("fieldname", "=", args[3]).and("permitem", "=", args[4]), args));
        SERVICES.put("hrcs.IHRCSBizDataPermissionService.getUserAdminOrgs", HRMServiceHelper::userAdminOrgs);
        SERVICES.put("hrpi.IHRPIEmpSupRelService.queryMainChargeInfoByOrg", HRMServiceHelper::mainChargeInfoByOrg);
    }

    public static Object invokeHRMPService(String cloud, String service, String method, Object[] args) {
        Function<Object[], Object> handler = SERVICES.get(cloud + "." + service + "." + method);
        if (handler == null) {
            throw new KDBizException("No such service: " + cloud + "." + service + "." + method);
        }
        return handler.apply(args);
    }

    /** args: user id, app id, then the keys the filter holds. */
    private static Object dataRule(QFilter keys, Object[] args) {
        QFilter owner = new QFilter("user", "=", args[0]).and("app", "=", args[1]);
        List<DynamicObject> rules = Store.query("hrcs_datarule", new QFilter[]{owner, keys}, "id asc", -1);
        QFilter rule = null;
        for (DynamicObject row : rules) {
            Object value = row.get("value");
            if (value instanceof Collection) {
                // the host hands a rule's list of ids as a Set<Long>
                value = ((Collection<?>) value).stream().map(v -> v instanceof Number ? (Object) ((Number) v).longValue() : v)
                        .collect(Collectors.toCollection(LinkedHashSet::new));
            }
            QFilter filter = new QFilter(row.getString("property"), row.getString("cp"), value);
            rule = rule == null ? filter : rule.and(filter);
        }
        return rule;
    }

    /** args: user id, app id, entity number, permission item id, property key, custom params. */
    private static Object userAdminOrgs(Object[] args) {
        QFilter filter = new QFilter("user", "=", args[0]).and("app", "=", args[1])
                .and("entitynumber", "=", args[2]).and("permitem", "=", args[3]);
        List<DynamicObject> rows = Store.query("hrcs_orgperm", new QFilter[]{filter}, "id asc", -1);
        if (rows.isEmpty()) {
            return null;
        }
        AuthorizedOrgResult result = new AuthorizedOrgResult();
        result.setHasAllOrgPerm(rows.stream().anyMatch(row -> row.getBoolean("allorg")));
        result.setHasPermOrgs(rows.stream().filter(row -> !row.getBoolean("allorg"))
                .map(row -> row.getLong("adminorg")).distinct().collect(Collectors.toList()));
        return result;
    }

    /** args: admin org ids, query date. */
    private static Object mainChargeInfoByOrg(Object[] args) {
        QFilter filter = new QFilter("adminorg", "in", args[0]).and("startdate", "<=", args[1])
                .and(new QFilter("enddate", ">=", args[1]).or("enddate", "is null", null));
        List<Map<String, Object>> result = new ArrayList<>();
        for (DynamicObject row : Store.query("hrpi_chargeperson", new QFilter[]{filter}, "id asc", -1)) {
            Map<String, Object> info = new HashMap<>();
            info.put("adminorg", row.getLong("adminorg.id"));
            info.put("employee", row.getLong("employee.id"));
            info.put("postype.id", row.getLong("postype.id"));
            result.add(info);
        }
        return result;
    }
}
