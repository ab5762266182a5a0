/*
 * Stand-in for the HR platform's Excel export column: the key of the row-map values it shows and
 * its title.
 */
package kd.hr.hbp.business.servicehelper;

public class HRExportHeadObject {
    private final String key;
    private final String name;

    public HRExportHeadObject(String key, String name) {
        this.key = key;
        this.name = name;
    }

    public String getKey() {
        return key;
    }
}
