/*
 * Checks the exam-schedule application service against review data that is reloaded before each
 * test. The tests cover terminating schedules by assessment plan, formatting the review-time text,
 * and sending review messages and examiner tasks. Each test resets the store and loads the same
 * fixture, so tests share no state and can run in any order. Results are read back from the store
 * rather than from return values.
 */
package kd.tdc.tjga.business.application.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.tdc.tjga.business.ServiceFactory;
import kd.tdc.tjga.business.TestData;
import kd.tdc.tjga.business.domain.examarrange.ExamArrangeRepository;
import standin.Store;
import standin.Values;

class ExamArrangeApplicationServiceTest {

    /**
     * The service is looked up by name through the factory and cast to its class. If the name maps
     * to another class, the cast fails when the test class is instantiated.
     */
    private final ExamArrangeApplicationService service =
            (ExamArrangeApplicationService) ServiceFactory.getService("ExamArrangeApplicationService");

    @BeforeEach
    void setUp() {
        // The store is reset before loading so that records saved by an earlier test do not sit
        // next to the fixture rows.
        Store.reset();
        TestData.load("exam-review.json");
    }

    /**
     * Reloads the schedule from the store so that status changes made by the service are visible.
     */
    private static String status(long id) {
        return Store.load("tjga_examschedule", id).getString("examinestatus");
    }

    /**
     * Lists the message mappings of one entity; the null and -1 arguments are passed through to
     * the query unchanged.
     */
    private static List<DynamicObject> mappings(String entity) {
        return Store.query("tjga_msgmaintain", new QFilter[]{new QFilter("entityname", "=", entity)}, null, -1);
    }

    @Test
    void terminatesOnlyOpenSchedulesOfThePlans() {
        // Plan 11 owns schedules 201 to 204. Only the schedules not yet finished move to status
        // 30, while 204 at 40 and 205 of another plan keep their values.
        service.terminatedByAssessPlan(Arrays.asList(11L));
        assertEquals("30", status(201));
        assertEquals("30", status(202));
        assertEquals("30", status(203));
        assertEquals("40", status(204), "a finished schedule keeps its status");
        assertEquals("20", status(205), "another plan is untouched");
    }

    @Test
    void countsReviewTime() {
        // The empty object has neither a start time nor a duration, so the text is a single space
        // rather than null or empty.
        DynamicObject dy = ExamArrangeRepository.generateEmptyDynamicObject();
        ExamArrangeApplicationService.countReviewTime(dy);
        assertEquals(" ", dy.getString("reviewtime"));
        dy.set("reviewstarttime", Values.parseDate("2026-06-10 09:00"));
        ExamArrangeApplicationService.countReviewTime(dy);
        assertEquals("2026-06-10 09:00", dy.getString("reviewtime"));
        // With a 90 minute duration the end is 09:00 + 90 min = 10:30. It is shown as a time only
        // because it falls on the same day.
        dy.set("reviewduration", 90);
        ExamArrangeApplicationService.countReviewTime(dy);
        assertEquals("2026-06-10 09:00~10:30", dy.getString("reviewtime"));
        // Starting at 23:30, 90 minutes end at 01:00 on the next day, so the end carries its full
        // date.
        dy.set("reviewstarttime", Values.parseDate("2026-06-10 23:30"));
        ExamArrangeApplicationService.countReviewTime(dy);
        assertEquals("2026-06-10 23:30~2026-06-11 01:00", dy.getString("reviewtime"));
    }

    @Test
    void messagesEmployeesWithUsersAndTasksEveryExaminer() {
        service.startSendMessage(ExamArrangeRepository.load(new Object[]{201L, 202L, 203L}));

        List<DynamicObject> messages = Store.all("wf_msg_message");
        assertEquals(1, messages.size(), "202's employee has no user, 203 has no times");
        assertEquals("901", messages.get(0).getString("userids"));
        assertEquals(201L, messages.get(0).getLong("bizdataid"));
        // Each sent message gets one schedule mapping whose msgid is the message's primary key and
        // whose status starts at 10.
        List<DynamicObject> msgMaps = mappings("tjga_examschedule");
        assertEquals(1, msgMaps.size());
        assertEquals(messages.get(0).getPkValue(), msgMaps.get(0).get("msgid"));
        assertEquals("10", msgMaps.get(0).getString("status"));

        // Only mappings with status 10 and an id above 1000 count as created by this call. The
        // assertions expect exactly assessments 301 to 303, one task per examiner.
        List<DynamicObject> taskMaps = mappings("tjga_examineassess").stream()
                .filter(m -> "10".equals(m.getString("status")) && m.getLong("id") > 1000).collect(Collectors.toList());
        assertEquals(Arrays.asList(301L, 302L, 303L), taskMaps.stream().map(m -> m.getLong("billid")).sorted().collect(Collectors.toList()));
        for (DynamicObject map : taskMaps) {
            // The mapping's msgid is the task's primary key, and the task's business key is the
            // assessment id as text.
            DynamicObject task = Store.load("wf_task", map.get("msgid"));
            assertEquals(map.getString("billid"), task.getString("businesskey"));
        }
        // Only the first task's subject is checked, and it must not be empty.
        assertTrue(Store.load("wf_task", taskMaps.get(0).get("msgid")).getString("subject").length() > 0);
    }
}
