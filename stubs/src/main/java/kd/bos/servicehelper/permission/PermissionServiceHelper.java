/*
 * Stand-in for the host platform's permission service, from records of the store: a super user
 * is a bos_user record with issuperuser true; a granted permission item is a perm_userperm record
 * (user, app, entity, permitem).
 */
package kd.bos.servicehelper.permission;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import standin.Store;

public class PermissionServiceHelper {

    public static boolean isSuperUser(long userId) {
        DynamicObject user = Store.load("bos_user", userId);
        return user != null && user.getBoolean("issuperuser");
    }

    public static boolean checkPermission(long userId, String appId, String entity, String permItemId) {
        List<DynamicObject> grants = Store.query("perm_userperm", new QFilter[]{new QFilter("user", "=", userId),
                new QFilter("app", "=", appId), new QFilter("entity", "=", entity),
                new QFilter("permitem", "=", permItemId)}, null, 1);
        return !grants.isEmpty();
    }
}
