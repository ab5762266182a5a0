/*
 * Checks how AIConfigService turns a tdcs_cfgparam entry into a process id through the Store. A
 * missing entry is created once and yields 0. An entry whose value is a gai_process number yields
 * that process's id.
 */
package kd.tdc.tjga.business.application.external;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import standin.Store;

class AIConfigServiceTest {

    @BeforeEach
    void setUp() {
        // Clearing the Store keeps a config created by one test from reaching the other.
        Store.reset();
    }

    @Test
    void missingConfigIsCreatedAndGivesZero() {
        assertEquals(0L, new AIConfigService().getSummarizeProcessId());
        // The first lookup must have saved the missing entry under its number, so exactly one
        // matching row exists.
        List<DynamicObject> created = Store.query("tdcs_cfgparam", new QFilter[]{new QFilter("number", "=", "tjga_summarize_process_number")}, null, -1);
        assertEquals(1, created.size());
        // The second lookup reuses the created entry, which names no process, so it still yields
        // 0.
        assertEquals(0L, new AIConfigService().getSummarizeProcessId(), "a config without a process stays 0");
        // No duplicate is added: the whole table still holds one row.
        assertEquals(1, Store.query("tdcs_cfgparam", null, null, -1).size());
    }

    @Test
    void configNamingAProcessGivesItsId() {
        DynamicObject process = Store.newObject("gai_process");
        process.set("number", "resolution-flow");
        // The id the save returns is the id the config lookup must resolve to.
        long processId = Store.save(process);
        DynamicObject config = Store.newObject("tdcs_cfgparam");
        config.set("number", "tjga_resolution_process_number");
        // The config's value is the process's number, not its id.
        config.set("value", "resolution-flow");
        Store.save(config);
        assertEquals(processId, new AIConfigService().getResolutionProcessId());
    }
}
