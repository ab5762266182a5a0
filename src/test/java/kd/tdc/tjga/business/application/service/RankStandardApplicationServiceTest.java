/*
 * Tests the rank-standard service over base-configuration data. It covers duplicate detection,
 * per-session caching of preview parameters, lookup of the next job grade or level, and the job
 * that flags standards and eligibility rows whose configuration no longer matches. The flagging
 * job is checked through versioning: each changed current row gets a history copy with
 * iscurrentversion 0. Counting those copies therefore shows whether anything changed, and a second
 * run must add none. A failing history call must leave no versions and surface one generic error.
 */
package kd.tdc.tjga.business.application.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.tdc.tjga.business.ServiceFactory;
import kd.tdc.tjga.business.TestData;
import standin.Store;

/** Duplicate checks, preview parameters, next grade/level, exception flags of standards and eligibility. */
class RankStandardApplicationServiceTest {
    private final IRankStandardApplicationService service = IRankStandardApplicationService.getInstance();

    @BeforeEach
    void setUp() {
        Store.reset();
        TestData.load("baseconfig.json");
    }

    /**
     * Builds an unsaved standard holding only number, createorg, boid and job, the fields that the
     * duplicate cases vary.
     */
    private static DynamicObject standard(String number, long org, long boid, long job) {
        DynamicObject dy = Store.newObject("tjga_rankstandardinfo");
        dy.set("number", number);
        dy.set("createorg", org);
        dy.set("boid", boid);
        dy.set("job", job);
        return dy;
    }

    /**
     * History rows are those with iscurrentversion 0. Their boid values, sorted, identify which
     * current standards got a new version.
     */
    private static List<Long> versionsOf(String entity) {
        return Store.query(entity, new QFilter[]{new QFilter("iscurrentversion", "=", "0")}, null, -1).stream()
                .map(dy -> dy.getLong("boid")).sorted().collect(Collectors.toList());
    }

    /**
     * Reads the stored flag; it is null when the job never wrote it.
     */
    private static String flag(long id) {
        return Store.load("tjga_rankstandardinfo", id).getString("isexistexception");
    }

    @Test
    void duplicateByNumberWithinOrgAndByJobAcrossOrgs() {
        // Number RS-A in org 1 with another boid is a duplicate. The same boid 101 counts as the
        // record itself, and org 2 has no RS-A.
        assertTrue(service.checkIfDuplicateByNumber(standard("RS-A", 1, 999, 0)));
        assertFalse(service.checkIfDuplicateByNumber(standard("RS-A", 1, 101, 0)), "same boid");
        assertFalse(service.checkIfDuplicateByNumber(standard("RS-A", 2, 999, 0)), "other org");
        // The job check spans orgs: job 31 is already used by a standard of another org, while job
        // 33 is free in org 1.
        assertTrue(service.checkIfDuplicateByJob(standard("X", 2, 999, 31)));
        assertFalse(service.checkIfDuplicateByJob(standard("X", 1, 999, 33)));
    }

    @Test
    void previewParamsArePerSession() {
        service.putCacheForPreviewEvalScm("{\"a\":1}");
        assertEquals("{\"a\":1}", service.getParamsStrForPreviewEvalScm());
        // After switching the global session id the cached value is not found, so the cache
        // depends on the session. The finally block restores session-1 for the later assertions
        // and tests.
        RequestContext.get().setGlobalSessionId("session-2");
        try {
            assertNull(service.getParamsStrForPreviewEvalScm());
        } finally {
            RequestContext.get().setGlobalSessionId("session-1");
        }
        service.clearCacheForPreviewEvalScm();
        assertNull(service.getParamsStrForPreviewEvalScm());
    }

    @Test
    void nextGradeAndLevelBySequence() {
        // For the first argument 101, grade 12 leads to 13 and the top grade returns itself. An
        // unknown grade, or 0 as the first argument, gives null.
        assertEquals(13L, service.getNextJobGrade(101, 12).getLong("id"));
        assertEquals(13L, service.getNextJobGrade(101, 13).getLong("id"), "the highest returns itself");
        assertNull(service.getNextJobGrade(101, 99));
        assertNull(service.getNextJobGrade(0, 12));
        assertEquals(22L, service.getNextJobLevel(101, 21).getLong("id"));
        assertEquals(22L, service.getNextJobLevel(101, 22).getLong("id"));
        // A level of 0 gives null in the same way as an unknown grade.
        assertNull(service.getNextJobLevel(101, 0));
    }

    @Test
    void exceptionFlagsSetAndClearedThroughNewVersions() {
        service.updateRankStandardIsExistException();
        // grade range size (102), newer capability item (103), old (104) or missing (105) eligibility
        // version, grade not in the job's range (106): flagged; 107 matches again: cleared
        assertEquals(Arrays.asList(102L, 103L, 104L, 105L, 106L, 107L), versionsOf("tjga_rankstandardinfo"));
        // Standard 108 must end flagged even though it gets no new version.
        for (long id : new long[]{102, 103, 104, 105, 106, 108}) {
            assertEquals("1", flag(id), "standard " + id);
        }
        assertEquals("0", flag(107));
        assertEquals("0", flag(101));
        // Standard 109 has no job and is skipped, so its flag is never written and reads null.
        assertNull(flag(109), "no job: skipped");
        // The current row's sourcevid points to its history version. That version carries the new
        // flag and capability item version 42 in its first entry.
        DynamicObject current = Store.load("tjga_rankstandardinfo", 103L);
        DynamicObject version = Store.load("tjga_rankstandardinfo", current.getLong("sourcevid"));
        assertEquals("1", version.getString("isexistexception"));
        assertEquals(42L, version.getDynamicObjectCollection("rankstdablentry").get(0).getLong("capitemv.id"));

        service.updateRankStandardIsExistException();
        assertEquals(6, versionsOf("tjga_rankstandardinfo").size(), "nothing changed: no new versions");
    }

    @Test
    void failingHistoryServiceEndsInGenericError() {
        // Saves a current row with status C, enable 1 and boid 998. The assertions show that the
        // run then throws and writes no version at all, so a failure leaves nothing half done.
        DynamicObject orphan = standard("RS-X", 1, 998, 31);
        orphan.set("status", "C");
        orphan.set("enable", "1");
        orphan.set("iscurrentversion", "1");
        Store.save(orphan);
        KDBizException error = assertThrows(KDBizException.class, service::updateRankStandardIsExistException);
        // Whatever fails underneath, the caller sees only this fixed message.
        assertEquals("检查是否存在异常失败，请处理", error.getMessage());
        assertTrue(versionsOf("tjga_rankstandardinfo").isEmpty());
    }

    @Test
    void eligibilityFlagsFollowTheGradesOfTheScheme() {
        // Eligibility uses its own service. Boid 51 appears twice, so two history rows carry it
        // after one run.
        ServiceFactory.getService(EligibilityApplicationService.class).updateEligibilityIsExistException();
        assertEquals(Arrays.asList(51L, 51L, 54L, 55L), versionsOf("tjga_eligibility"));
        assertEquals("0", Store.load("tjga_eligibility", 54L).getString("isexistexception"));
        assertEquals("1", Store.load("tjga_eligibility", 55L).getString("isexistexception"));
        assertEquals("0", Store.load("tjga_eligibility", 51L).getString("isexistexception"));
        // Eligibility 56 has no scheme and is skipped, so its flag stays 1.
        assertEquals("1", Store.load("tjga_eligibility", 56L).getString("isexistexception"), "no scheme: skipped");
        ServiceFactory.getService(EligibilityApplicationService.class).updateEligibilityIsExistException();
        assertEquals(4, versionsOf("tjga_eligibility").size(), "rows of a new version still match: nothing changed");
    }
}
