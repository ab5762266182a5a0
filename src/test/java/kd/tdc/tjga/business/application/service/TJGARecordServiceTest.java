/*
 * Tests the service that keeps one HR record per application bill in step with the bill. Sync
 * creates missing records and overwrites existing ones, while upgrade sync copies the bill fields
 * but keeps modifier, modify time and sync status. Two queries build per-job rows for an employee.
 * Their inputs are maps of applyjob, applygrade or applylevel, enabledate and empjobrelid, and a
 * row comes back only when the job, the grade or level and the enable day match a bill. Current
 * user 1 is set before each test so that creator and modifier can be checked.
 */
package kd.tdc.tjga.business.application.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.tdc.tjga.business.ServiceFactory;
import kd.tdc.tjga.business.TestData;
import standin.Store;

class TJGARecordServiceTest {
    private TJGARecordService service;

    @BeforeEach
    void setUp() {
        Store.reset();
        TestData.load("apply.json");
        RequestContext.get().setCurrUserId(1L);
        service = ServiceFactory.getService(TJGARecordService.class);
    }

    /**
     * Reads the first record whose applybillid is the bill id; if there is none, get(0) throws.
     */
    private static DynamicObject record(long applyId) {
        return Store.query("hrti_tjgarecord", new QFilter[]{new QFilter("applybillid", "=", applyId)}, null, -1).get(0);
    }

    /**
     * Times are fixed at 10:00 and compared with dayEquals, so only the day matters.
     */
    private static Date day(String text) {
        return Timestamp.valueOf(text + " 10:00:00");
    }

    /**
     * The grade argument is the key name, applygrade or applylevel, so one helper builds both
     * kinds of input.
     */
    private static Map<String, Object> param(long job, String grade, long id, String enableDate, long relId) {
        Map<String, Object> param = new HashMap<>();
        param.put("applyjob", job);
        param.put(grade, id);
        param.put("enabledate", day(enableDate));
        param.put("empjobrelid", relId);
        return param;
    }

    @Test
    void syncCreatesMissingRecordsAndUpdatesExistingOnes() {
        // Bill 102 already has record 1101, which is updated; bill 101 has none, so a record is
        // created for it.
        service.sync(Arrays.asList(101L, 102L));
        // The updated record takes category, action, enable day and sync status 0, modifier 1,
        // grades 41 and 42, and basedon 2 for a grade-based bill.
        DynamicObject passed = record(102L);
        assertEquals(1101L, passed.getLong("id"));
        assertEquals(102030L, passed.getLong("chgcategory.id"));
        assertEquals(201370L, passed.getLong("chgaction.id"));
        assertTrue(HRDateTimeUtils.dayEquals(day("2026-07-01"), passed.getDate("enabledate")));
        assertEquals("0", passed.getString("syncstatus"));
        assertEquals(1L, passed.getLong("modifier.id"));
        assertEquals(41L, passed.getLong("grade.id"));
        assertEquals(42L, passed.getLong("applygrade.id"));
        assertEquals("2", passed.getString("basedon"));
        assertEquals("P11", passed.getString("assessplannumber"));

        // The created record gets a creator and an employee, but every change field stays null.
        DynamicObject created = record(101L);
        assertEquals(1L, created.getLong("creator.id"));
        assertEquals(21L, created.getLong("employee.id"));
        assertNull(created.get("chgcategory"));
        assertNull(created.get("chgaction"));
        assertNull(created.get("enabledate"));
        assertNull(created.get("syncstatus"));

        // The single-id overload on level-based bill 103 fills level and applylevel and sets
        // basedon to 1.
        service.sync(103L);
        DynamicObject byLevel = record(103L);
        assertEquals(1102L, byLevel.getLong("id"));
        assertEquals(51L, byLevel.getLong("level.id"));
        assertEquals(52L, byLevel.getLong("applylevel.id"));
        assertEquals("1", byLevel.getString("basedon"));
    }

    @Test
    void upgradeSyncKeepsModifierTimesAndSyncStatus() {
        // Modifier 99, the modify day and sync status 1 keep their earlier values, while grade,
        // applygrade and category are still copied from the bill.
        service.upGradeSync(Arrays.asList(102L));
        DynamicObject record = record(102L);
        assertEquals(99L, record.getLong("modifier.id"));
        assertTrue(HRDateTimeUtils.dayEquals(day("2025-01-01"), record.getDate("modifytime")));
        assertEquals("1", record.getString("syncstatus"));
        assertEquals(42L, record.getLong("applygrade.id"));
        assertEquals(41L, record.getLong("grade.id"), "the bill's fields are still copied");
        assertEquals(102030L, record.getLong("chgcategory.id"));
    }

    @Test
    void queriesApplyInfoByJobAndEnableDay() {
        // Of the four inputs only two match: job 33 and the day 2026-09-01 find nothing. The rows
        // for 102 and then 103 are read by index.
        List<Map<String, Object>> rows = service.queryApplyInfoByEmployeeId(22L, Arrays.asList(
                param(32L, "applygrade", 42L, "2026-07-01", 0L), param(33L, "applygrade", 42L, "2026-07-01", 0L),
                param(32L, "applygrade", 42L, "2026-09-01", 0L), param(32L, "applylevel", 52L, "2026-08-01", 0L)));
        assertEquals(2, rows.size());
        Map<String, Object> byGrade = rows.get(0);
        assertEquals("A102", byGrade.get("applyBillNo"));
        assertEquals("P11", byGrade.get("planNumber"));
        assertEquals("2026年评定", byGrade.get("planName"));
        assertEquals("10", byGrade.get("applyType"));
        // For the grade bill, applyType 10 is resolved to a type name. The level row has no
        // applyTypeName key at all.
        assertEquals("常规通道", byGrade.get("applyTypeName"));
        assertEquals("工程师", byGrade.get("jobName"));
        assertEquals("P5", byGrade.get("jobGradeName"));
        assertEquals(102L, byGrade.get("applyBillId"));
        Map<String, Object> byLevel = rows.get(1);
        assertEquals("A103", byLevel.get("applyBillNo"));
        assertEquals("L3", byLevel.get("jobLevelName"));
        assertFalse(byLevel.containsKey("applyTypeName"));
    }

    @Test
    void queriesResolutionResultByGradeOrLevel() {
        // Level 53 matches no record, and grade 99 in the third input matches none either.
        Map<String, Object> otherLevel = param(32L, "applylevel", 53L, "2026-08-01", 7004L);
        otherLevel.put("applygrade", 0L); // the record of level 52 has no grade either: no match on 0
        List<Map<String, Object>> rows = service.queryTjgaRecordByEmployeeId(22L, Arrays.asList(
                param(32L, "applygrade", 42L, "2026-07-01", 7001L), param(32L, "applylevel", 52L, "2026-08-01", 7002L),
                param(32L, "applygrade", 99L, "2026-07-01", 7003L), otherLevel));
        // Only inputs 7001 and 7002 match. Each row echoes its empjobrelid, with resoluteResJudge
        // 1 and 2 for these two records.
        assertEquals(2, rows.size());
        assertEquals(7001L, rows.get(0).get("empjobrelid"));
        assertEquals("1", rows.get(0).get("resoluteResJudge"));
        assertEquals(7002L, rows.get(1).get("empjobrelid"));
        assertEquals("2", rows.get(1).get("resoluteResJudge"));
        // A null list yields a non-null result rather than an exception.
        assertNotNull(service.queryTjgaRecordByEmployeeId(22L, null));
    }
}
