package kd.tdc.tjga.business;

import com.alibaba.fastjson.JSON;

import standin.Store;

/**
 * Loads a data file of src/test/resources/data into the store.
 */
public final class TestData {

    private TestData() {
    }

    public static void load(String file) {
        Store.loadData(JSON.parseObject(Store.readResource("data/" + file)));
    }
}
