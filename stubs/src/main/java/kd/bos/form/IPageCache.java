/*
 * Stand-in for the host platform's page cache of a view: text values by key.
 */
package kd.bos.form;

public interface IPageCache {
    String get(String key);

    void put(String key, String value);
}
