/*
 * Tests the result-approval service under current user 1. The tests cover simple queries, counts
 * and updates, termination, permission checks for operations opened from a list, and header
 * parameters per status; the last test covers the result-notice service on the same apply data.
 * Permission checks report refusals as notifications on the view, so the tests read both the
 * boolean and the notification text. The request context is cleared after each test because setUp
 * sets the current user and one test switches it to user 2.
 */
package kd.tdc.tjga.business.application.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.tdc.tjga.business.ServiceFactory;
import kd.tdc.tjga.business.TestData;
import standin.Store;

class ResultApprovalApplicationServiceTest {
    private ResultApprovalApplicationService service;

    @BeforeEach
    void setUp() {
        Store.reset();
        TestData.load("apply.json");
        RequestContext.get().setCurrUserId(1L);
        service = ServiceFactory.getService(ResultApprovalApplicationService.class);
    }

    @AfterEach
    void tearDown() {
        // Setting the context to null drops the user id set in setUp, so it does not carry over
        // into other test classes.
        RequestContext.set(null);
    }

    /**
     * Builds a form under a list for the given bill form and checks rights against app tjga. The
     * tests below show that the list's bill form decides whose rights and which name appear in the
     * message.
     */
    private static FormView viewUnderList(String billFormId) {
        ListView list = new ListView();
        list.setBillFormId(billFormId);
        FormView view = new FormView();
        view.setParentView(list);
        view.getFormShowParameter().setCheckRightAppId("tjga");
        return view;
    }

    @Test
    void queriesCountsUpdatesAndDiscards() {
        assertEquals("R401", service.querySimpleDynamicObject(401L).getString("billno"));
        assertEquals(402L, service.querySimpleDataByBillNo("R402").getLong("id"));
        // The count is 1 for an existing id and 0 for an unknown one.
        assertEquals(1, service.count(401L));
        assertEquals(0, service.count(9L));
        DynamicObject approval = service.querySimpleDynamicObject(402L);
        approval.set("billstatus", "D");
        service.updateSimpleData(new DynamicObject[]{approval});
        assertEquals("D", Store.load("tjga_resultapproval", 402L).getString("billstatus"));

        // Both bills end in status F whatever they held before, including 402, which was just set
        // to D. An empty list is accepted without error.
        service.terminatedByApproval(Arrays.asList(401L, 402L));
        assertEquals("F", Store.load("tjga_resultapproval", 401L).getString("billstatus"));
        assertEquals("F", Store.load("tjga_resultapproval", 402L).getString("billstatus"));
        service.terminatedByApproval(Collections.emptyList());
    }

    @Test
    void checksPermissionForSubmitAndSaveUnderTheList() {
        FormView view = viewUnderList("tjga_initapproval");
        // User 1 has no rights yet, so submit and save are refused and each adds one notification.
        // Audit is not among the checked operations and passes.
        assertFalse(service.checkPermission("submit", view));
        assertFalse(service.checkPermission("save", view));
        assertTrue(service.checkPermission("audit", view));
        assertEquals(Arrays.asList("无\"结果报批\"的“提交”权限，请联系管理员。", "无\"结果报批\"的“修改”权限，请联系管理员。"),
                view.getNotifications());
        FormView other = viewUnderList("tjga_approvalmanage");
        assertFalse(service.checkPermission("save", other));
        assertEquals("无\"报批管理\"的“修改”权限，请联系管理员。", other.getNotifications().get(0));
        // A view without a list parent skips the check.
        assertTrue(service.checkPermission("submit", new FormView()), "no list parent passes");

        // Giving user 1 a permission row for tjga_initapproval in app tjga makes the same submit
        // pass.
        Store.loadData(JSON.parseObject("{\"perm_userperm\": [{\"user\": 1, \"app\": \"tjga\", \"entity\": \"tjga_initapproval\", \"permitem\": \"3A+XAK=0Y+9X\"}]}"));
        assertTrue(service.checkPermission("submit", viewUnderList("tjga_initapproval")));
        RequestContext.get().setCurrUserId(2L);
        assertTrue(service.checkPermission("save", viewUnderList("tjga_initapproval")), "a super user passes");
    }

    @Test
    void buildsHeaderParametersFromApprovalStatus() {
        // Each known status maps to a tip and a colour, and every result also carries operatorkey.
        String[][] cases = {{"10", "未报批", "#FF991C"}, {"20", "已报批", "#1BA854"}, {"30", "已终止", "#666666"}};
        for (String[] c : cases) {
            Map<String, Object> params = service.buildCustomParams(new HashMap<>(), c[0]);
            assertEquals(c[1], params.get("statustip"));
            assertEquals(c[2], params.get("fc"));
            assertEquals("提交人", params.get("operatorkey"));
        }
        // An unknown status gives only the two key entries, and an empty status gives an empty
        // map.
        Map<String, Object> other = service.buildCustomParams(new HashMap<>(), "99");
        assertEquals(2, other.size());
        assertTrue(other.containsKey("operatorkey") && other.containsKey("operationtimekey"));
        assertTrue(service.buildCustomParams(new HashMap<>(), "").isEmpty());
    }

    @Test
    void noticesByIdsAndByPlan() {
        ResultNoticeApplicationService notices = ServiceFactory.getService(ResultNoticeApplicationService.class);
        // Only found ids are returned. For plan 11 the rows come back as 1201 and then 1202, which
        // the index-based check relies on.
        assertEquals(2, notices.getApplyDatas(Arrays.asList(1201L, 1203L)).length);
        DynamicObject[] byPlan = notices.getApplyDatasByPlanId(11L);
        assertEquals(Arrays.asList(1201L, 1202L), Arrays.asList(byPlan[0].getLong("id"), byPlan[1].getLong("id")));
    }
}
