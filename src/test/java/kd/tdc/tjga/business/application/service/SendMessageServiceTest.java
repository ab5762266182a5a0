/*
 * Tests the static message helpers on review data: plain and template messages with or without a
 * link, and review notices built from the plan and the schedule. Each send returns the id of the
 * saved message, and the test reloads that message to inspect its entity, type, recipients, link,
 * parameters, title and content.
 */
package kd.tdc.tjga.business.application.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tdc.tjga.business.TestData;
import standin.Store;

class SendMessageServiceTest {

    /**
     * Every expected link is this prefix followed by the query string built from the URL
     * parameters.
     */
    private static final String URL = "http://localhost:8080/ierp/?";

    @BeforeEach
    void setUp() {
        Store.reset();
        TestData.load("exam-review.json");
    }

    private static DynamicObject message(long id) {
        return Store.load("wf_msg_message", id);
    }

    @Test
    void sendsTemplateMessagesWithTheirLinks() {
        // A LinkedHashMap keeps formId before pkId, so the query string comes out in the order the
        // assertion spells.
        Map<String, Object> urlParams = new LinkedHashMap<>();
        urlParams.put("formId", "tjga_examschedule");
        urlParams.put("pkId", 201L);
        // Recipients 901 and 903 become the comma-joined text 901,903, and the entity comes from
        // formId.
        DynamicObject msg = message(SendMessageService.sendMessage(201L, "tjga_notice", Arrays.asList(901L, 903L), urlParams));
        assertEquals("tjga_examschedule", msg.getString("entitynumber"));
        assertEquals("notice", msg.getString("type"));
        assertEquals("901,903", msg.getString("userids"));
        assertEquals(URL + "formId=tjga_examschedule&pkId=201", msg.getString("contenturl"));

        // With an empty parameter map no link is stored, and the extra map is saved as JSON.
        msg = message(SendMessageService.sendMessage(201L, "tjga_notice", Arrays.asList(901L), new HashMap<>(),
                Collections.singletonMap("year", "2026")));
        assertNull(msg.get("contenturl"), "no params, no link");
        assertEquals("{\"year\":\"2026\"}", msg.getString("params"));

        // A pk of 0 leaves pkId out of the link, while 7 adds it. Template sends use the type
        // message rather than notice.
        msg = message(SendMessageService.sendTemplateMessage(1L, "t", 0L, "tjga_promotion", Arrays.asList(901L), null));
        assertEquals(URL + "formId=tjga_promotion", msg.getString("contenturl"));
        assertEquals("message", msg.getString("type"));
        msg = message(SendMessageService.sendTemplateMessage(1L, "t", 7L, "tjga_promotion", Arrays.asList(901L), null));
        assertTrue(msg.getString("contenturl").contains("pkId=7"));
        // The no-url variant stores no link but still records 1 as the bizdataid.
        msg = message(SendMessageService.sendTemplateMessageNoUrl(1L, "t", "tjga_promotion", Arrays.asList(901L)));
        assertNull(msg.get("contenturl"));
        assertEquals(1L, msg.getLong("bizdataid"));
    }

    @Test
    void buildsReviewNoticesFromPlanAndSchedule() {
        DynamicObject msg = message(SendMessageService.sendMessageToEmp(201L, "tjga_examschedule", Arrays.asList(901L)));
        assertEquals("2026年下半年职级认证评审通知", msg.getString("title"));
        String[] lines = msg.getString("content").split("\r\n");
        assertEquals("你好，你的2026年下半年职级认证评审安排如下：", lines[0]);
        assertEquals(Arrays.asList("评审时间：2026-06-10 14:00~15:30", "评审地点：301室", "评审方式：面试", "评审流程：述职答辩"),
                Arrays.asList(lines).subList(2, 6));

        msg = message(SendMessageService.sendAdjustMessageToEmp(201L, "tjga_examschedule", Arrays.asList(901L)));
        assertEquals("2026年下半年职级认证评审安排调整通知", msg.getString("title"));
        // The adjust notice ends with 请知悉。 after its last newline.
        assertEquals("请知悉。", msg.getString("content").substring(msg.getString("content").lastIndexOf('\n') + 1));

        msg = message(SendMessageService.sendMessageToEmp(999L, "tjga_examschedule", Arrays.asList(901L)));
        assertNull(msg.get("title"), "a missing record still sends, without title");
        assertEquals("901", msg.getString("userids"));
    }
}
