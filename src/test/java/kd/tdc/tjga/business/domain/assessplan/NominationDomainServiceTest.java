/*
 * Pushes nomination entries into promotion lists and checks what the nomination domain services
 * write, working on records that Store.reset and TestData.load set up before each test. The first
 * test runs queryNominations, savePromotionDys and sendMessageToProhandlers in that order. It then
 * reads back the tjga_promotion and tjga_promotionentry rows, the updated tjga_nomination rows and
 * the wf_msg_message rows. The other two tests cover the lookup and save calls of
 * INominationDomainService and the count, paging, person, delete and save calls of
 * INominationMidDomainService.
 */
package kd.tdc.tjga.business.domain.assessplan;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.tdc.tjga.business.TestData;
import kd.tdc.tjga.business.domain.assessplan.service.INominationDomainService;
import kd.tdc.tjga.business.domain.assessplan.service.INominationMidDomainService;
import kd.tdc.tjga.business.domain.assessplan.service.IPromotionDomainService;
import standin.Store;

class NominationDomainServiceTest {
    /**
     * Obtained through getInstance; JUnit's default lifecycle builds a new test instance, and so a
     * new field value, for each test method.
     */
    private final INominationDomainService nominations = INominationDomainService.getInstance();

    @BeforeEach
    void setUp() {
        Store.reset();
        TestData.load("nomination.json");
    }

    /**
     * The size check fails the test at once if the push made no list, or more than one, for this
     * nomination, handler and org, instead of silently reading whichever row came first.
     */
    private static DynamicObject promotion(long nomination, long handler, long org) {
        QFilter filter = new QFilter("nomination", "=", nomination).and("handler", "=", handler).and("org", "=", org);
        List<DynamicObject> found = Store.query("tjga_promotion", new QFilter[]{filter}, null, -1);
        assertEquals(1, found.size());
        return found.get(0);
    }

    /**
     * The limit of 1 goes to Store.query; get(0) throws when the employee has no entry in that
     * list, so a missing entry also fails the test.
     */
    private static DynamicObject promotionEntry(DynamicObject promotion, long employee) {
        QFilter filter = new QFilter("promotion", "=", promotion.getPkValue()).and("employee", "=", employee);
        return Store.query("tjga_promotionentry", new QFilter[]{filter}, null, 1).get(0);
    }

    @Test
    void pushedEntriesBecomePromotionListsPerHandlerAndOrgAndHandlersAreMessaged() {
        DynamicObject[] dys = nominations.queryNominations("", new QFilter("id", "in", Arrays.asList(31L, 32L, 33L)));
        // The messages are sent after savePromotionDys, and the messages asserted below carry the
        // ids of the lists that call saved, so the two calls must stay in this order.
        nominations.savePromotionDys(dys);
        nominations.sendMessageToProhandlers(dys);

        DynamicObject sales = promotion(31, 701, 601);
        assertEquals("Plan G-Sales", sales.getLocaleString("name").get("zh_CN"));
        // Joins five values into one string so that a single assertion reports them all: personnum
        // 1, syspronum 1, suppronum 1, assessplan 21 and prostatus 10.
        assertEquals("1/1/1/21/10", sales.getInt("personnum") + "/" + sales.getInt("syspronum") + "/"
                + sales.getInt("suppronum") + "/" + sales.getLong("assessplan.id") + "/" + sales.getString("prostatus"));
        DynamicObject lab = promotion(31, 702, 602);
        // The list name is the plan name, "Plan G", then '-', then the org name; here the org name
        // "R-D-Lab" holds '-' itself.
        assertEquals("Plan G-R-D-Lab", lab.getLocaleString("name").get("zh_CN"), "an org name may hold '-'");
        assertEquals("1/0", lab.getInt("personnum") + "/" + lab.getInt("syspronum"));
        // Four lists in all: nomination 31 gives three (handler 701 with org 601, and handler 702
        // with orgs 602 and 601), nomination 32 gives one, and nomination 33 gives none.
        assertEquals(4, Store.query("tjga_promotion", null, null, -1).size());
        assertEquals(5, Store.query("tjga_promotionentry", null, null, -1).size(), "not pushed or removed entries stay out");

        DynamicObject stepUp = promotionEntry(sales, 901);
        // An advice of 10 carries the suggested job 801 and grade 812, while currjobgrade keeps
        // the employee's current grade 811.
        assertEquals("10/801/812/811", stepUp.getString("supadvice") + "/" + stepUp.getLong("supjob.id") + "/"
                + stepUp.getLong("supjobgrade.id") + "/" + stepUp.getLong("currjobgrade.id"));
        DynamicObject other = promotionEntry(sales, 902);
        // Employee 902 has no advice, so the supjob and supjobgrade fields on his entry stay
        // empty.
        assertNull(other.getString("supadvice"));
        assertNull(other.get("supjob"));
        assertNull(other.get("supjobgrade"), "cleared although the field map copied it");
        assertNull(promotionEntry(lab, 903).get("supjob"), "'-' is no advice");
        DynamicObject keep = promotionEntry(promotion(31, 702, 601), 906);
        // An advice of 20 still keeps its job 802 and grade 813 on the entry.
        assertEquals("20/802/813", keep.getString("supadvice") + "/" + keep.getLong("supjob.id") + "/" + keep.getLong("supjobgrade.id"));
        DynamicObject byLevel = promotionEntry(promotion(32, 701, 601), 907);
        // This entry of nomination 32 carries a job level, 822, and its supjobgrade is left null.
        assertEquals(822L, byLevel.getLong("supjoblevel.id"));
        assertNull(byLevel.get("supjobgrade"));

        DynamicObject nomination = Store.load("tjga_nomination", 31L);
        // conpronum counts the entries pushed for each nomination: 4 of the 5 entries belong to
        // nomination 31, 1 belongs to 32, and none belongs to 33.
        assertEquals("1/1/1/500/4", nomination.getString("dstributestatus") + "/" + nomination.getString("procondition") + "/"
                + nomination.getLong("issueperson.id") + "/" + nomination.getLong("talorg.id") + "/" + nomination.getInt("conpronum"));
        assertNotNull(nomination.getDate("pushtime"));
        assertEquals("501/1", Store.load("tjga_nomination", 32L).getLong("talorg.id") + "/"
                + Store.load("tjga_nomination", 32L).getInt("conpronum"));
        assertEquals(0, Store.load("tjga_nomination", 33L).getInt("conpronum"), "no pushed entry: no list, the others pushed");

        List<DynamicObject> messages = Store.query("wf_msg_message", null, null, -1);
        // One message for each of the four promotion lists.
        assertEquals(4, messages.size());
        long labId = (Long) lab.getPkValue();
        // Finds the message for the lab list by its bizdataid, which holds the list's primary key.
        DynamicObject toLab = messages.stream().filter(m -> m.getLong("bizdataid") == labId).findFirst().get();
        // userids holds the list's handler, 702, so each handler receives the message about his
        // own list.
        assertEquals("702/tjga_sendnomination/tjga_promotion", toLab.getString("userids") + "/"
                + toLab.getString("templatenumber") + "/" + toLab.getString("entitynumber"));
        assertTrue(toLab.getString("contenturl").contains("pkId=" + labId));

        IPromotionDomainService promotions = IPromotionDomainService.getInstance();
        // IPromotionDomainService reads the same stored lists back, both one by id and several by
        // an id list.
        assertEquals(702L, promotions.queryById(labId, "").getLong("handler.id"));
        assertEquals(2, promotions.queryByIds(Arrays.asList(labId, (Long) sales.getPkValue()), "id").length);
    }

    @Test
    void nominationLookupsAndSaves() {
        // Plan 21 maps to nomination 31; an unknown plan, 99, gives null instead of throwing.
        assertEquals(31L, nominations.queryNominationByAssessPlan(21L, "").getLong("id"));
        assertNull(nominations.queryNominationByAssessPlan(99L, "id"));
        assertEquals(new HashSet<>(Arrays.asList(31L, 32L)), nominations.queryNominationMainIds(Arrays.asList(21L, 22L)));
        // The result is a map keyed by employee id; employees 904 and 905 fall out because they
        // have no pushed, non-removed entry in nomination 31.
        assertEquals(new HashSet<>(Arrays.asList(901L, 903L)),
                nominations.queryEmployeeIdsInEntry(Arrays.asList(901L, 903L, 904L, 905L), Collections.singletonList(31L)).keySet(),
                "only pushed, non-removed entries");
        assertEquals(21L, nominations.queryNominationById("assessplan", 31L).getLong("assessplan.id"));

        DynamicObject nomination = Store.newObject("tjga_nomination");
        nomination.set("assessplan", 22L);
        // save returns the id of the new nomination, which is then used to load it back.
        long id = nominations.save(nomination);
        assertEquals(22L, Store.load("tjga_nomination", id).getLong("assessplan.id"));
        // Takes an entry of nomination 32, repoints it at the new nomination and saves it through
        // a collection; saveEntry returns the saved row ids, here only 47.
        DynamicObject[] entries = nominations.queryNominationsEntry(null, new QFilter("nomination", "=", 32L));
        entries[0].set("nomination", id);
        // The collection takes the entry's own type and no parent, which is all that saveEntry
        // needs here.
        DynamicObjectCollection rows = new DynamicObjectCollection(entries[0].getDynamicObjectType(), null);
        rows.add(entries[0]);
        assertArrayEquals(new Object[]{47L}, nominations.saveEntry(rows));
        assertEquals(id, Store.load("tjga_nominationentry", 47L).getLong("nomination.id"));
    }

    @Test
    void nominationMidCountsQueriesAndDelete() {
        INominationMidDomainService mids = INominationMidDomainService.getInstance();
        // For plan 21, the count of mid rows, of rows with advice up and of rows waiting to
        // complete comes to 3, 2 and 1.
        assertEquals("3/2/1", mids.count(21L) + "/" + mids.countWithAdviceUp(21L) + "/" + mids.countWaitComplete(21L));
        // With a limit of 2, the query returns the two lowest ids of plan 21.
        List<Long> page = Arrays.stream(mids.queryNominationMids("", new QFilter[]{new QFilter("assessol", "=", 21L)}, 2))
                .map(mid -> mid.getLong("id")).collect(Collectors.toList());
        assertEquals(Arrays.asList(51L, 52L), page, "a limited query is ordered by id");
        // Returns the set of employee ids, taken from the three given, that have a mid row with
        // status 3.
        assertEquals(new HashSet<>(Arrays.asList(902L, 903L)), mids.queryNominationMidPersonByQFilter("employee",
                Arrays.asList(901L, 902L, 903L), Collections.singletonList(new QFilter("status", "=", "3"))));
        assertEquals(3, mids.queryNominationMids(21L, "").length);
        // Among the rows of plan 22 for employees 901 and 907, the first match is row 54.
        assertEquals(54L, mids.queryNominationMids(Arrays.asList(901L, 907L), 22L, "")[0].getLong("id"));

        // delete returns the number of rows it removed, and it touches only plan 21: plan 22 still
        // has its one row.
        assertEquals(3, mids.delete(21L));
        assertEquals(0, mids.count(21L));
        assertEquals(1, mids.count(22L));
        DynamicObject mid = Store.newObject("tjga_nominationmid");
        mid.set("assessol", 21L);
        // save returns the ids of the saved rows in the order they were given.
        Object[] ids = mids.save(new DynamicObject[]{mid});
        assertEquals(21L, Store.load("tjga_nominationmid", ids[0]).getLong("assessol.id"));
    }
}
