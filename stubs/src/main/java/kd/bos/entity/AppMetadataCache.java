/*
 * Stand-in for the host platform's app metadata cache: an app is a bos_devportal_bizapp record
 * found by its number; null when none is stored.
 */
package kd.bos.entity;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import standin.Store;

public class AppMetadataCache {

    public static AppInfo getAppInfo(String appNumber) {
        List<DynamicObject> apps = Store.query("bos_devportal_bizapp", new QFilter[]{new QFilter("number", "=", appNumber)}, null, 1);
        return apps.isEmpty() ? null : new AppInfo(apps.get(0).getString("id"));
    }
}
