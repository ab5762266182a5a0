/*
 * Checks how the plan service fills applicant counts, pass counts and pass rates, and how user
 * permissions become org lists and data-rule filters. Setup resets Store, makes user 1 current and
 * loads assessplan.json. The permission answers depend on which user is current.
 */
package kd.tdc.tjga.business.application.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.tdc.tjga.business.ServiceFactory;
import kd.tdc.tjga.business.TestData;
import kd.tdc.tjga.business.application.formservice.PermissionFormService;
import standin.Store;

class AssessPlanApplicationServiceTest {
    private final AssessPlanApplicationService service = ServiceFactory.getService(AssessPlanApplicationService.class);

    @BeforeEach
    void setUp() {
        Store.reset();
        // The current user has to be set before any permission lookup, since the expected orgs
        // differ between user 1 and user 2.
        RequestContext.get().setCurrUserId(1L);
        TestData.load("assessplan.json");
    }

    /**
     * Reads a plan's statistics as "applynum/passnum/passrate". The rate is a one-decimal
     * percentage, so 2 passes out of 3 counted gives 66.7.
     */
    private static String counts(long planId) {
        DynamicObject plan = Store.load("tjga_assessplan", planId);
        return plan.getInt("applynum") + "/" + plan.getInt("passnum") + "/" + plan.getBigDecimal("passrate");
    }

    @Test
    void countsApplicantsAndPassesByPlanIds() {
        // Only the ids passed in are updated. Plan 12, with no applicants, gets 0/0/0.0 and no
        // division error, and plan 13, not listed, keeps a null applynum.
        service.updateAssessAndPassNumByPlanIds(Arrays.asList(11L, 12L));
        assertEquals("3/2/66.7", counts(11L), "the waiting application is not counted");
        assertEquals("0/0/0.0", counts(12L));
        assertNull(Store.load("tjga_assessplan", 13L).get("applynum"));
    }

    @Test
    void countsAssessingPlansAndCompletedOnesNotYetEffective() {
        // Setting effecttime to now is what makes plan 13 qualify for the update that takes no ids
        // below.
        DynamicObject plan = Store.load("tjga_assessplan", 13L);
        plan.set("effecttime", new Date());
        Store.save(plan);
        service.updateAssessAndPassNum();
        assertEquals("3/2/66.7", counts(11L));
        assertEquals("1/1/100.0", counts(13L), "completed, effective today");
        assertNull(Store.load("tjga_assessplan", 14L).get("applynum"), "completed, effective in the past");
        assertNull(Store.load("tjga_assessplan", 15L).get("applynum"), "draft");
    }

    @Test
    void userAdminOrgsFromStoredPermissions() {
        // User 1 gets exactly orgs 601 and 602 for "view". For "edit" the result is null, not an
        // empty list.
        AuthorizedOrgResult orgs = service.getUserAdminOrgs("tjga_assessplan", "view", "org", new HashMap<>());
        assertFalse(orgs.isHasAllOrgPerm());
        assertEquals(Arrays.asList(601L, 602L), orgs.getHasPermOrgs());
        assertNull(service.getUserAdminOrgs("tjga_assessplan", "edit", "org", new HashMap<>()));
        // The same call for user 2 reports permission over all orgs, so the answer depends on the
        // current user.
        RequestContext.get().setCurrUserId(2L);
        assertTrue(service.getUserAdminOrgs("tjga_assessplan", "view", "org", new HashMap<>()).isHasAllOrgPerm());
    }

    @Test
    void dataRulesComeBackOrAllowAll() {
        PermissionFormService permission = new PermissionFormService();
        // The two org objects differ only in id and adminorg, so the filters below are tested on
        // that one value: 601 is inside the rule and 603 outside.
        DynamicObject org601 = Store.newObject("haos_adminorghr");
        org601.set("id", 601L);
        org601.set("adminorg", 601L);
        DynamicObject org603 = Store.newObject("haos_adminorghr");
        org603.set("id", 603L);
        org603.set("adminorg", 603L);

        QFilter byDimension = permission.getDataRuleByBizDimension("4715a0df000000ac", "dim1");
        assertTrue(byDimension.test(org601));
        assertFalse(byDimension.test(org603));
        QFilter byProp = permission.getDataRuleForBdProp("haos_adminorghr", "adminorg");
        assertTrue(byProp.test(org601));
        assertFalse(byProp.test(org603));

        // When no rule exists, the filter returned is the always-true "1 = 1", not null, so
        // callers can apply it without a check.
        QFilter none = permission.getDataRuleByBizDimension("4715a0df000000ac", "dim2");
        assertEquals("1 = 1", none.getProperty() + " " + none.getCP() + " " + none.getValue());
        assertEquals("1", permission.getDataRuleForBdProp("bos_org", "org").getProperty());
    }
}
