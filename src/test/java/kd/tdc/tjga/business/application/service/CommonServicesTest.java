/*
 * Checks bill numbers issued by a code rule, singly and in batches, and the record of open detail
 * pages. Setup resets Store and clears RequestContext, so no session id carries over from another
 * test.
 */
package kd.tdc.tjga.business.application.service;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import standin.Store;

/**
 * Bill numbers, open detail pages.
 */
class CommonServicesTest {

    @BeforeEach
    void setUp() {
        Store.reset();
        RequestContext.set(null);
    }

    @Test
    void billNumbersFromCodeRuleAreDistinctAndIncreasing() {
        ICommonApplicationService service = ICommonApplicationService.getInstance();
        // One single number and then a batch of three must all differ, and the batch must sort in
        // issue order after the single number.
        String one = service.getNumberByCodeRule("tjga_batchjob", "1", Store.newObject("tjga_batchjob"));
        String[] batch = service.getBatchNumberByCodeRule("tjga_batchjob", "1", 3, new DynamicObject[0]);
        assertEquals(3, batch.length);
        String[] sorted = batch.clone();
        Arrays.sort(sorted);
        assertArrayEquals(sorted, batch);
        assertTrue(one.compareTo(batch[0]) < 0);
        assertEquals(4, Arrays.stream(new String[]{one, batch[0], batch[1], batch[2]}).distinct().count());
    }

    @Test
    void detailPagesAreRecordedPerRecordAndSession() {
        IApprovalManageApplicationService service = IApprovalManageApplicationService.getInstance();
        // Two pages are open on record 5. Record 6 has none.
        service.addDetailPageRecord("tjga_initapproval", 5L, "page-1");
        service.addDetailPageRecord("tjga_initapproval", 5L, "page-2");
        assertTrue(service.isOpenDetailPage("tjga_initapproval", 5L));
        assertFalse(service.isOpenDetailPage("tjga_initapproval", 6L));

        // The page records depend on the session: under "session-2" record 5 shows as closed.
        // Setting "session-1" again makes them visible for the deletes below.
        RequestContext.getOrCreate().setGlobalSessionId("session-2");
        assertFalse(service.isOpenDetailPage("tjga_initapproval", 5L));
        RequestContext.getOrCreate().setGlobalSessionId("session-1");

        // The record stays open while any page remains, and only removing page-2, the last one,
        // closes it.
        service.deleteDetailPageRecord("tjga_initapproval", 5L, "page-1");
        assertTrue(service.isOpenDetailPage("tjga_initapproval", 5L));
        service.deleteDetailPageRecord("tjga_initapproval", 5L, "page-2");
        assertFalse(service.isOpenDetailPage("tjga_initapproval", 5L));
    }
}
