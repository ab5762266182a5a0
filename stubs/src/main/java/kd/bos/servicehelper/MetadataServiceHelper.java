/*
 * Stand-in for the host platform's metadata service: entity types from the JSON metadata files.
 */
package kd.bos.servicehelper;

import kd.bos.entity.MainEntityType;
import standin.Store;

public class MetadataServiceHelper {

    public static MainEntityType getDataEntityType(String entity) {
        return Store.type(entity);
    }
}
