/*
 * Checks the application-bill services by reading each bill back from Store after a service call,
 * so the asserts test saved state and not returned objects. Each test resets Store and reloads
 * apply.json. The tests cover swapping an examiner or the decider, arranging examiners, bulk
 * status, node and result updates, adjusting decider records, and running the quick-review
 * operations.
 */
package kd.tdc.tjga.business.application.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.google.common.collect.ImmutableMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.query.QFilter;
import kd.tdc.tjga.business.ServiceFactory;
import kd.tdc.tjga.business.TestData;
import kd.tdc.tjga.common.enums.AssessNodeEnum;
import kd.tdc.tjga.common.enums.AssessResultEnum;
import kd.tdc.tjga.common.enums.AssessStatusEnum;
import standin.Store;

class ApplyBillServicesTest {

    @BeforeEach
    void setUp() {
        // Store must be reset before loading, or records saved by an earlier test would still be
        // there when the same ids are read.
        Store.reset();
        TestData.load("apply.json");
    }

    private static DynamicObject bill(long id) {
        return Store.load("tjga_rankapplybasebill", id);
    }

    /**
     * Joins a review row's employee, system user and member ids as "employee/user/member", so one
     * equality check covers all three references. The row index is the row's position in
     * reviewevaluateentry.
     */
    private static String examiner(long billId, int row) {
        DynamicObject r = bill(billId).getDynamicObjectCollection("reviewevaluateentry").get(row);
        return r.getLong("employeeid.id") + "/" + r.getLong("examsysuser.id") + "/" + r.getLong("exammem.id");
    }

    @Test
    void changesExaminerByUserMemberOrPersonAndChangesDecider() {
        JobAssessApplicationService service = ServiceFactory.getService(JobAssessApplicationService.class);
        // With type "userId", id 5 is matched against each row's system user. Row 0 gets all three
        // new references, and row 1, user 7, keeps "22/7/8".
        service.changeExaminer(101L, 5L, "userId", 0L, 60L, 61L, 62L);
        assertEquals("60/61/62", examiner(101L, 0));
        assertEquals("22/7/8", examiner(101L, 1));
        // The calls are chained, so order matters: "memId" 8 now finds row 1 through its member
        // reference "8" in "22/7/8".
        service.changeExaminer(101L, 8L, "memId", 0L, 70L, 71L, 72L);
        assertEquals("70/71/72", examiner(101L, 1));
        // "perId" matches employee 60, which row 0 only holds because of the first call. Moving
        // this call earlier would match nothing.
        service.changeExaminer(101L, 60L, "perId", 0L, 80L, 81L, 82L);
        assertEquals("80/81/82", examiner(101L, 0));
        service.changeExaminer(101L, 80L, "other", 0L, 90L, 91L, 92L);
        assertEquals("80/81/82", examiner(101L, 0), "an unknown id type matches no row");

        // The arguments fill resoluteperson, resoluteuser and resolutemem in that order: 33, 34
        // and 35.
        service.changeDecider(101L, 33L, 34L, 35L);
        DynamicObject bill = bill(101L);
        assertEquals(33L, bill.getLong("resoluteperson.id"));
        assertEquals(34L, bill.getLong("resoluteuser.id"));
        assertEquals(35L, bill.getLong("resolutemem.id"));
    }

    @Test
    void arrangesExaminersAndStartsArrangement() {
        JobAssessApplicationService service = ServiceFactory.getService(JobAssessApplicationService.class);
        // The map keys are the bill's decider field names, and each examiner map uses the review
        // row's field names.
        Map<String, Long> decider = ImmutableMap.of("resoluteperson", 33L, "resoluteuser", 34L, "resolutemem", 35L);
        List<Map<String, Long>> examiners = Collections.singletonList(ImmutableMap.of("employeeid", 40L, "examsysuser", 41L, "exammem", 42L));
        // REVIEW_ARRANGE is expected to move both bills to node "30", store the decider and
        // replace the review rows with the single examiner given.
        service.examArranged(Arrays.asList(101L, 102L), decider, examiners, AssessNodeEnum.REVIEW_ARRANGE);
        for (long id : new long[]{101L, 102L}) {
            DynamicObject bill = bill(id);
            assertEquals("30", bill.getString("assessnode"));
            assertEquals(34L, bill.getLong("resoluteuser.id"));
            DynamicObjectCollection rows = bill.getDynamicObjectCollection("reviewevaluateentry");
            assertEquals(1, rows.size(), "rows are replaced");
            // A row created by arranging starts with examstatus "10".
            assertEquals("10", rows.get(0).getString("examstatus"));
            assertEquals("40/41/42", examiner(id, 0));
        }
        // Starting the arrangement moves bill 103 on to node "40".
        service.startExamArrange(Collections.singletonList(103L));
        assertEquals("40", bill(103L).getString("assessnode"));
    }

    @Test
    void updatesStatusNodeAndResultOfSeveralApplications() {
        // A null node clears assessnode rather than keeping it. COMPLETED is stored as "30" and
        // PASS as "1".
        IJobRankApplyApplicationService.getInstance().updateAssessStatusNodeResult(Arrays.asList(101L, 103L),
                AssessStatusEnum.COMPLETED, null, AssessResultEnum.PASS);
        for (long id : new long[]{101L, 103L}) {
            assertEquals("30", bill(id).getString("assessstatus"));
            assertNull(bill(id).get("assessnode"));
            assertEquals("1", bill(id).getString("assessresult"));
        }
        // Bill 102 is not in the list, so its node "50" must survive. Only the ids passed in are
        // touched.
        assertEquals("30", bill(102L).getString("assessstatus"));
        assertEquals("50", bill(102L).getString("assessnode"));
    }

    @Test
    void adjustsResolutionResultOfEveryDeciderRecord() {
        DeciderAssessApplicationService service = ServiceFactory.getService(DeciderAssessApplicationService.class);
        // One application id is passed, yet both decider records 951 and 952 change, so the
        // adjustment reaches every decider record of that application.
        service.adjustResolutionResult(Collections.singletonList(101L), "调整", "2");
        for (long id : new long[]{951L, 952L}) {
            DynamicObject decider = Store.load("tjga_deciderassess", id);
            assertEquals("2", decider.getString("deciderresult"));
            assertEquals("调整", decider.getString("resoluteresjudge"));
        }
    }

    @Test
    void quickReviewRunsTheOperationOfTheResult() {
        DataReviewApplicationService service = ServiceFactory.getService(DataReviewApplicationService.class);
        Map<String, String> keys = new HashMap<>();
        keys.put("10", "consent");
        keys.put("20", "terminate");
        keys.put("30", "reject");
        // Each review result code must run its own operation. The judgement text reaches the
        // logged operation as the recheckjudge variable, for example result "20" gives
        // {"recheckjudge":"判断20"} under opkey terminate.
        keys.forEach((result, opKey) -> {
            OperationResult operation = service.quickReviewSubmitBill(Collections.singletonList(501L), result, "判断" + result);
            assertTrue(operation.isSuccess());
            assertEquals(Collections.singletonList(501L), operation.getSuccessPkIds());
            DynamicObject log = Store.query("bos_operation", new QFilter[]{new QFilter("opkey", "=", opKey)}, null, -1).get(0);
            assertEquals("tjga_datareview", log.getString("entity"));
            assertEquals("{\"recheckjudge\":\"判断" + result + "\"}", log.getString("variables"));
        });
    }
}
