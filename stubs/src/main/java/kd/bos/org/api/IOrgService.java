/*
 * Stand-in for the host platform's organization service (kd.bos.service.ServiceFactory hands out
 * its implementation, standin.OrgService).
 */
package kd.bos.org.api;

import java.util.List;

public interface IOrgService {

    /** The orgs below the given ones in the view's structure, at any depth; with includeSelf also the given ones. */
    List<Long> getAllSubordinateOrgs(long viewId, List<Long> orgIds, boolean includeSelf);
}
