/*
 * Stand-in for the HR platform's history model result: the ids of the version records written.
 */
package kd.hr.hbp.common.model.history.param;

import java.util.ArrayList;
import java.util.List;

public class HisCreateVersionReturnData {
    private final List<Long> versionIds = new ArrayList<>();

    public List<Long> getVersionIds() {
        return versionIds;
    }
}
