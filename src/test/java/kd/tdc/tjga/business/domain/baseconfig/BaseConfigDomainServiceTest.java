/*
 * Checks lookups of the base-config domain services against baseconfig.json: apply-material
 * attachments, review forms, eligibility records and rank standards. The services come both from
 * ServiceFactory.getService and from each interface's getInstance, and each test starts again from
 * Store.reset and a fresh load.
 */
package kd.tdc.tjga.business.domain.baseconfig;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;
import java.util.Map;
import java.util.TreeSet;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.tdc.tjga.business.ServiceFactory;
import kd.tdc.tjga.business.TestData;
import kd.tdc.tjga.business.domain.baseconfig.service.IApplyMaterialDomainService;
import kd.tdc.tjga.business.domain.baseconfig.service.IEligibilityDomainService;
import kd.tdc.tjga.business.domain.baseconfig.service.IRankStandardDomainService;
import kd.tdc.tjga.business.domain.baseconfig.service.IReviewFormDomainService;
import standin.Store;

/** Base-config lookups. */
class BaseConfigDomainServiceTest {

    @BeforeEach
    void setUp() {
        Store.reset();
        TestData.load("baseconfig.json");
    }

    @Test
    void applyMaterialAttachmentAndReviewForm() {
        IApplyMaterialDomainService material = ServiceFactory.getService(IApplyMaterialDomainService.class);
        // Material 61 leads both to its attachment URL and to its attachment record, 62.
        assertEquals("/files/m1.pdf", material.getAttachUrl(61L));
        assertEquals(62L, material.getAttachDy(61L).getLong("id"));
        IReviewFormDomainService reviewForm = ServiceFactory.getService(IReviewFormDomainService.class);
        assertEquals("评审表", reviewForm.queryReviewFormById("id,name", 71L).getString("name"));
        // An unknown review form id, 79, gives null instead of an exception.
        assertNull(reviewForm.queryReviewFormById("id,name", 79L));
    }

    @Test
    void eligibilityLookups() {
        IEligibilityDomainService service = IEligibilityDomainService.getInstance();
        // The lookup goes by boid 51 and returns the record that is current for it; that record's
        // sourcevid is 53.
        assertEquals(53L, service.queryEligibilityByBoId("", 51L).getLong("sourcevid"), "the current record of the boid");
        assertEquals(51L, service.queryEligibilityById("", 52L).getLong("boid"));
        // Id 59 matches no record, so it is left out of the map instead of being mapped to null.
        assertEquals(new TreeSet<>(Arrays.asList(52L, 53L)), service.queryEligibilitysById("", Arrays.asList(52L, 53L, 59L)).keySet());
        // The filter on id 51 yields four entry rows.
        assertEquals(4, service.queryEligibilityEntryDys("", new QFilter[]{new QFilter("id", "=", 51L)}).length);
    }

    @Test
    void rankStandardLookups() {
        IRankStandardDomainService service = IRankStandardDomainService.getInstance();
        assertEquals("RS-A", service.queryRankStandardById("", 101L).getString("number"));
        assertEquals(31L, service.queryRankStandardByJobId("", 31L).getLong("job.id"));
        // Job 33 has no current rank standard, so the lookup gives null.
        assertNull(service.queryRankStandardByJobId("", 33L));
        // Job 33 has no standard and is left out of the map, which is why the map holds one key
        // even though two jobs were asked for.
        Map<Long, DynamicObject> byJob = service.queryRankStandardByJobIds("", Arrays.asList(32L, 33L));
        assertEquals("RS-H", byJob.get(32L).getString("number"), "the last current standard of the job");
        assertEquals(1, byJob.size());
        // The same number, RS-A, is found when the third argument is 1 and gives null when it is
        // 2.
        assertEquals(101L, service.queryRankStandardByNumber("", "RS-A", 1L).getLong("id"));
        assertNull(service.queryRankStandardByNumber("", "RS-A", 2L));
    }
}
