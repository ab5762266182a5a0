/*
 * Builds MessageInfo objects and hands each one to MessageCenterServiceHelper.sendMessage,
 * returning the message id that call yields. The two sendMessage overloads read entity number and
 * type from a message template looked up by number. The two template senders instead fix the type
 * to MsgTypeEnum.MESSAGE. The two ...ToEmp methods compose their own title and multi-line body
 * from a loaded notice record and its review plan. Every path sets the current user as sender, the
 * current time as send time and the same localized tag, and buildURL is the shared helper that
 * turns a parameter map into a content link; all methods are static and share no mutable state.
 */
package kd.tdc.tjga.business.application.service;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.property.ComboProp;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.url.UrlService;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.bos.workflow.message.api.MsgTypeEnum;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.tjga.business.domain.baseconfig.MsgTemplateRepository;

public class SendMessageService {

    /**
     * Passed as the title by both sendMessage overloads and both template senders; the ...ToEmp
     * methods build their own title and never use it.
     */
    private static final String TITLE = "title";  //固定通知标题

    private static final String CONTENT = "content";

    private static final String MSGTYPE = "msgtype";

    private static final String MSGCHANNEL = "msgchannel";

    /**
     * 发送消息
     */
    public static long sendMessage(long pkId, String templateNumber, List<Long> userIds, Map<String, Object> urlParams) {
        // 通过templateNumber 调用存储层的 方法获取模板相关信息
        DynamicObject msgTemplate = MsgTemplateRepository.queryMsgTemplateByNumber(templateNumber);
        // If the template lookup returns null, the getString calls below throw
        // NullPointerException and nothing is sent, so the template number must match an existing
        // template.
        MessageInfo messageInfo = new MessageInfo();

        // 设置消息标题
        messageInfo.setTitle(TITLE);

        // 设置消息的业务id
        messageInfo.setBizDataId(pkId);

        // 设置消息的业务实体
        messageInfo.setEntityNumber(msgTemplate.getString("msgentity_id"));

        // 设置消息模板
        messageInfo.setTemplateNumber(templateNumber);

        // 设置消息的类型
        messageInfo.setType(msgTemplate.getString("msgtype"));

        // 设置接收人的id
        messageInfo.setUserIds(userIds);

        // 设置消息的发送人id
        Long senderId = RequestContext.get().getCurrUserId();
        // Sender is the user of the current request context, so the call must run inside a request
        // that has one.
        messageInfo.setSenderId(senderId);

        // 设置消息的发送时间
        messageInfo.setSendTime(new Date());

        // 设置消息tag
        messageInfo.setMessageTag(ResManager.getLocaleString(
                ResManager.loadKDString("通知","SendMessageService_0", "tdc-tjga-business"), "SendMessageService_0", "tdc-tjga-business"));

        // urlParams must not be null because isEmpty is called on it; an empty map leaves the
        // message without a content URL, while a non-empty one becomes a link through buildURL.
        if(!urlParams.isEmpty()) {
            String contentUrl = buildURL(urlParams);

            messageInfo.setContentUrl(contentUrl);
        }

        // Exceptions from the message center are not caught here and reach the caller.
        return MessageCenterServiceHelper.sendMessage(messageInfo);
    }


    /**
     * Same steps as the four-argument overload, plus busParams stored on the message through
     * setParams; the template must likewise exist and urlParams must be non-null.
     */
    public static long sendMessage(long pkId, String templateNumber, List<Long> userIds, Map<String, Object> urlParams, Map<String, Object> busParams) {
        // 通过templateNumber 调用存储层的 方法获取模板相关信息
        DynamicObject msgTemplate = MsgTemplateRepository.queryMsgTemplateByNumber(templateNumber);
        MessageInfo messageInfo = new MessageInfo();

        // 设置消息标题
        messageInfo.setTitle(TITLE);
        // 设置消息的业务id
        messageInfo.setBizDataId(pkId);
        // 设置消息参数
        messageInfo.setParams(busParams);
        // 设置消息的业务实体
        messageInfo.setEntityNumber(msgTemplate.getString("msgentity_id"));
        // 设置消息模板
        messageInfo.setTemplateNumber(templateNumber);
        // 设置消息的类型
        messageInfo.setType(msgTemplate.getString("msgtype"));
        // 设置接收人的id
        messageInfo.setUserIds(userIds);
        // 设置消息的发送人id
        Long senderId = RequestContext.get().getCurrUserId();
        messageInfo.setSenderId(senderId);

        // 设置消息的发送时间
        messageInfo.setSendTime(new Date());

        // 设置消息tag
        messageInfo.setMessageTag(ResManager.getLocaleString(
                ResManager.loadKDString("通知","SendMessageService_0", "tdc-tjga-business"), "SendMessageService_0", "tdc-tjga-business"));

        // As in the other overload, only a non-empty urlParams produces a content URL.
        if(!urlParams.isEmpty()) {
            String contentUrl = buildURL(urlParams);

            messageInfo.setContentUrl(contentUrl);
        }
        //消息的发送，调用MessageCenterServiceHelper的sendMessage方法
        return MessageCenterServiceHelper.sendMessage(messageInfo);
    }

    /**
     * Joins every map entry as key=value with & and puts the result after the domain context URL
     * and "/?". Keys and values go through %s, so they appear as their plain toString text, in the
     * map's iteration order. Example: entries formId=abc and pkId=42 give
     * <domain>/?formId=abc&pkId=42, and an empty map gives <domain>/? with nothing after it.
     */
    private static String buildURL(Map<String, Object> params) {
        String contentUrl = UrlService.getDomainContextUrl();
        final String paramString = params.entrySet().stream()
                .map(entry -> String.format(Locale.ROOT, "%s=%s", entry.getKey(), entry.getValue()))
                .collect(Collectors.joining("&"));
        return String.format(Locale.ROOT, "%s/?%s", contentUrl, paramString);
    }


    /**
     * 发送模板消息
     *
     * @param templateBizPkId     模板业务数据id，用于查询模板消息
     * @param templateNumber      模板编号，获取唯一模板
     * @param targetBizPkId       跳转的目标业务数据id，为0时不加入URL参数
     * @param targetEntityNumber 跳转的目标业务实体id，构造URL参数用
     * @param userIds            消息接收人的id
     * @param customParams       自定义消息参数
     * @return 消息id
     */
    public static long sendTemplateMessage(long templateBizPkId, String templateNumber, long targetBizPkId, String targetEntityNumber,
                                           List<Long> userIds, Map<String, Object> customParams) {
        // No template row is read here: the entity number comes from targetEntityNumber and the
        // type is always MsgTypeEnum.MESSAGE.
        MessageInfo messageInfo = new MessageInfo();
        messageInfo.setTitle(TITLE);
        // templateBizPkId, not targetBizPkId, becomes the message's business data id;
        // targetBizPkId only travels in the URL.
        messageInfo.setBizDataId(templateBizPkId);
        messageInfo.setEntityNumber(targetEntityNumber);
        messageInfo.setTemplateNumber(templateNumber);
        messageInfo.setType(MsgTypeEnum.MESSAGE.getNumber());
        messageInfo.setUserIds(userIds);
        messageInfo.setSenderId(RequestContext.getOrCreate().getCurrUserId());
        messageInfo.setSendTime(new Date());
        // 设置消息tag
        messageInfo.setMessageTag(ResManager.getLocaleString(
                ResManager.loadKDString("通知","SendMessageService_0", "tdc-tjga-business"), "SendMessageService_0", "tdc-tjga-business"));

        // A null or empty map is replaced by a new HashMap. A non-empty map is the caller's own
        // object and gets formId and pkId written into it, overwriting any entries already under
        // those keys.
        if (CollectionUtils.isEmpty(customParams)) {
            customParams = new HashMap<>(4);
        }

        customParams.put("formId", targetEntityNumber);
        // A target id of 0 means no record to open, so only formId goes into the link. Example:
        // entity x with id 0 gives <domain>/?formId=x, while id 7 adds pkId=7 as well.
        if (targetBizPkId != 0L) {
            customParams.put("pkId", targetBizPkId);
        }
        // The content URL is always set on this path because formId keeps the map non-empty.
        String contentUrl = buildURL(customParams);
        messageInfo.setContentUrl(contentUrl);

        return MessageCenterServiceHelper.sendMessage(messageInfo);
    }

    /**
     * 发送模板消息（不带跳转URL）
     *
     * @param templateBizPkId     模板业务数据id，用于查询模板消息
     * @param templateNumber      模板编号，获取唯一模板
     * @param targetEntityNumber 消息的业务实体
     * @param userIds            消息接收人的id
     * @return 消息id
     */
    public static long sendTemplateMessageNoUrl(long templateBizPkId, String templateNumber, String targetEntityNumber,
                                           List<Long> userIds) {
        // Same fields as sendTemplateMessage, but no content URL is built, so the message carries
        // no link.
        MessageInfo messageInfo = new MessageInfo();
        messageInfo.setTitle(TITLE);
        messageInfo.setBizDataId(templateBizPkId);
        messageInfo.setEntityNumber(targetEntityNumber);
        messageInfo.setTemplateNumber(templateNumber);
        messageInfo.setType(MsgTypeEnum.MESSAGE.getNumber());
        messageInfo.setUserIds(userIds);
        messageInfo.setSenderId(RequestContext.getOrCreate().getCurrUserId());
        messageInfo.setSendTime(new Date());
        // 设置消息tag
        messageInfo.setMessageTag(ResManager.getLocaleString(
                ResManager.loadKDString("通知","SendMessageService_0", "tdc-tjga-business"), "SendMessageService_0", "tdc-tjga-business"));

        return MessageCenterServiceHelper.sendMessage(messageInfo);
    }


    /**
     * 发送评审通知消息给员工--自定义消息
     *
     * @param templateBizPkId    通知单业务数据id
     * @param targetEntityNumber 通知单业务实体
     * @param userIds            消息接收人的id
     * @return 消息id
     */
    public static long sendMessageToEmp(long templateBizPkId, String targetEntityNumber,
                                           List<Long> userIds) {
        // Title and content are filled only when both the notice record and its review plan load;
        // otherwise the message is sent with neither of them.
        MessageInfo messageInfo = new MessageInfo();
        //组织消息标题和内容--和模板无关
        //获取通知单的信息
        DynamicObject entity = BusinessDataServiceHelper.loadSingle(templateBizPkId, targetEntityNumber);
        if(!Objects.isNull(entity)){
            //评审计划
            DynamicObject assessPlan = entity.getDynamicObject("assessplan");
            // A notice without a review plan skips the whole title and body block, just like a
            // missing record.
            if(!Objects.isNull(assessPlan)){
                //评审计划年份
                int planYear = HRDateTimeUtils.getYear(assessPlan.getDate("assessyear"));
                // Year text for the title and the opening line, taken from the plan's assessyear
                // date.
                String planYearStr = String.valueOf(planYear);  //年份
                //评审计划期间
                String planPeriod = assessPlan.getString("assessperiod");
                // Finds the assessperiod combo item whose value equals the stored value and takes
                // its name in the current locale; when no item matches, the period shows as an
                // empty string in the title and the opening line.
                String planPeriodNameStr = ((ComboProp) assessPlan.getDataEntityType().getProperties().get("assessperiod")).getComboItems().stream().filter(row -> HRStringUtils.equals(row.getValue(),planPeriod)).map(row -> row.getName().getLocaleValue()).findAny().orElse("");
                //消息标题
                String msgTitle =ResManager.loadKDString("{0}年{1}职级认证评审通知","SendMessageService_1","tdc-tjga-business",new Object[]{planYearStr,planPeriodNameStr});

                //评审方式
                String reviewModeName = entity.getString("reviewmode.name");
                // A missing review mode name is shown as a single space, so the placeholder is
                // never filled with null.
                if(Objects.isNull(reviewModeName)){
                    reviewModeName = " ";
                }
                //评审流程
                String reviewProcess = entity.getString("reviewmode.reviewprocess");
                // The review process gets the same single-space default when the mode or its
                // process is empty.
                if(Objects.isNull(reviewProcess)){
                    reviewProcess = " ";
                }
                // The body ends up as eight lines: the greeting, a blank line, time, venue, mode
                // and process, another blank line, then the closing reminder.
                StringBuilder contentBuilder = new StringBuilder();
                // CRLF separator, appended twice after the greeting and twice before the closing
                // line to leave the two blank lines.
                final String STR_WRAP  ="\r\n";

                //组织消息内容
                //第一行
                //  你好，你的{0}年{1}职级认证评审安排如下：
                String firstContent =
                        ResManager.loadKDString("你好，你的{0}年{1}职级认证评审安排如下：","SendMessageService_3","tdc-tjga-business",
                                new Object[]{planYearStr,planPeriodNameStr}
                        );
                //  评审时间：{0}
                String timeContent =
                        ResManager.loadKDString("评审时间：{0}","SendMessageService_4","tdc-tjga-business",
                                new Object[]{entity.getString("reviewtime")});
                //  评审地点：{0}
                String venueContent =
                        ResManager.loadKDString("评审地点：{0}","SendMessageService_5","tdc-tjga-business",
                                new Object[]{entity.getString("reviewvenue")});
                //  评审方式：{0}
                String reviewModeContent =
                        ResManager.loadKDString("评审方式：{0}","SendMessageService_6","tdc-tjga-business",
                                new Object[]{reviewModeName});
                //  评审流程：{0}
                String processContent =
                        ResManager.loadKDString("评审流程：{0}","SendMessageService_7","tdc-tjga-business",
                                new Object[]{reviewProcess});
                //  请准时参加并做好相应准备。
                String lastContent =
                        ResManager.loadKDString("请准时参加并做好相应准备。","SendMessageService_8","tdc-tjga-business",
                                new Object[]{reviewProcess});
                //组织消息内容
                contentBuilder
                        .append(firstContent)
                        .append(STR_WRAP)
                        .append(STR_WRAP)
                        .append(timeContent)
                        .append(STR_WRAP)
                        .append(venueContent)
                        .append(STR_WRAP)
                        .append(reviewModeContent)
                        .append(STR_WRAP)
                        .append(processContent)
                        .append(STR_WRAP)
                        .append(STR_WRAP)
                        .append(lastContent);

                // 设置消息标题
                messageInfo.setTitle(msgTitle);
                // 设置消息内容
                messageInfo.setContent(contentBuilder.toString());
            }
        }
        // 设置消息的业务id
        messageInfo.setBizDataId(templateBizPkId);
        // 设置消息的业务实体
        messageInfo.setEntityNumber(targetEntityNumber);
        // 设置消息的类型
        messageInfo.setType(MsgTypeEnum.MESSAGE.getNumber());
        // 设置接收人的id
        messageInfo.setUserIds(userIds);
        // 设置消息的发送人id
        messageInfo.setSenderId(RequestContext.getOrCreate().getCurrUserId());
        // 设置消息的发送时间
        messageInfo.setSendTime(new Date());
        // 设置消息tag
        messageInfo.setMessageTag(ResManager.getLocaleString(
                ResManager.loadKDString("通知","SendMessageService_0", "tdc-tjga-business"), "SendMessageService_0", "tdc-tjga-business"));


        // These common fields were set after the if blocks, so they are present whether or not a
        // title and body were built; a missing record still sends a message with no title or
        // content.
        return MessageCenterServiceHelper.sendMessage(messageInfo);
    }


    /**
     * 发送评审安排调整消息给员工--自定义消息
     *
     * @param templateBizPkId    通知单业务数据id
     * @param targetEntityNumber 通知单业务实体
     * @param userIds            消息接收人的id
     * @return 消息id
     */
    public static long sendAdjustMessageToEmp(long templateBizPkId, String targetEntityNumber,
                                           List<Long> userIds) {
        // Same construction as sendMessageToEmp. Only the title key, the opening sentence and the
        // closing line differ, so changes to the shared lines need to be made in both methods.
        MessageInfo messageInfo = new MessageInfo();
        //组织消息标题和内容--和模板无关
        //获取通知单的信息
        DynamicObject entity = BusinessDataServiceHelper.loadSingle(templateBizPkId, targetEntityNumber);
        if(!Objects.isNull(entity)){
            //评审计划
            DynamicObject assessPlan = entity.getDynamicObject("assessplan");
            // The review plan must be present for the adjustment title and body to be built.
            if(!Objects.isNull(assessPlan)){
                //评审计划年份
                int planYear = HRDateTimeUtils.getYear(assessPlan.getDate("assessyear"));
                String planYearStr = String.valueOf(planYear);  //年份
                //评审计划期间
                String planPeriod = assessPlan.getString("assessperiod");
                // Same combo lookup as in sendMessageToEmp, with an empty period name when the
                // stored value matches no item.
                String planPeriodNameStr = ((ComboProp) assessPlan.getDataEntityType().getProperties().get("assessperiod")).getComboItems().stream().filter(row -> HRStringUtils.equals(row.getValue(),planPeriod)).map(row -> row.getName().getLocaleValue()).findAny().orElse("");
                //消息标题
                String msgTitle =ResManager.loadKDString("{0}年{1}职级认证评审安排调整通知","SendMessageService_2","tdc-tjga-business",new Object[]{planYearStr,planPeriodNameStr});

                //评审方式
                String reviewModeName = entity.getString("reviewmode.name");
                // A missing mode name or process falls back to a single space, as in the other
                // notice.
                if(Objects.isNull(reviewModeName)){
                    reviewModeName = " ";
                }
                //评审流程
                String reviewProcess = entity.getString("reviewmode.reviewprocess");
                if(Objects.isNull(reviewProcess)){
                    reviewProcess = " ";
                }
                // Same eight-line layout as sendMessageToEmp, but the adjustment greeting replaces
                // the first line and a short acknowledgement replaces the closing reminder.
                StringBuilder contentBuilder = new StringBuilder();
                final String STR_WRAP  ="\r\n";

                //组织消息内容
                //第一行
                //  你好，你的{0}年{1}职级认证评审安排信息发生调整，调整如下：
                String firstContent =
                        ResManager.loadKDString("你好，你的{0}年{1}职级认证评审安排信息发生调整，调整如下：","SendMessageService_9","tdc-tjga-business",
                                new Object[]{planYearStr,planPeriodNameStr}
                                );
                //  评审时间：{0}
                String timeContent =
                        ResManager.loadKDString("评审时间：{0}","SendMessageService_4","tdc-tjga-business",
                                new Object[]{entity.getString("reviewtime")});
                //  评审地点：{0}
                String venueContent =
                        ResManager.loadKDString("评审地点：{0}","SendMessageService_5","tdc-tjga-business",
                                new Object[]{entity.getString("reviewvenue")});
                //  评审方式：{0}
                String reviewModeContent =
                        ResManager.loadKDString("评审方式：{0}","SendMessageService_6","tdc-tjga-business",
                                new Object[]{reviewModeName});
                //  评审流程：{0}
                String processContent =
                        ResManager.loadKDString("评审流程：{0}","SendMessageService_7","tdc-tjga-business",
                                new Object[]{reviewProcess});
                //  请知悉。
                String lastContent =
                        ResManager.loadKDString("请知悉。","SendMessageService_10","tdc-tjga-business",
                                new Object[]{reviewProcess});
                //组织消息内容
                contentBuilder
                        .append(firstContent)
                        .append(STR_WRAP)
                        .append(STR_WRAP)
                        .append(timeContent)
                        .append(STR_WRAP)
                        .append(venueContent)
                        .append(STR_WRAP)
                        .append(reviewModeContent)
                        .append(STR_WRAP)
                        .append(processContent)
                        .append(STR_WRAP)
                        .append(STR_WRAP)
                        .append(lastContent);

                // 设置消息标题
                messageInfo.setTitle(msgTitle);
                // 设置消息内容
                messageInfo.setContent(contentBuilder.toString());
            }
        }
        // 设置消息的业务id
        messageInfo.setBizDataId(templateBizPkId);
        // 设置消息的业务实体
        messageInfo.setEntityNumber(targetEntityNumber);
        // 设置消息的类型
        messageInfo.setType(MsgTypeEnum.MESSAGE.getNumber());
        // 设置接收人的id
        messageInfo.setUserIds(userIds);
        // 设置消息的发送人id
        messageInfo.setSenderId(RequestContext.getOrCreate().getCurrUserId());
        // 设置消息的发送时间
        messageInfo.setSendTime(new Date());
        // 设置消息tag
        messageInfo.setMessageTag(ResManager.getLocaleString(
                ResManager.loadKDString("通知","SendMessageService_0", "tdc-tjga-business"), "SendMessageService_0", "tdc-tjga-business"));


        // Returns the id from the message center, and exceptions from the send call reach the
        // caller.
        return MessageCenterServiceHelper.sendMessage(messageInfo);
    }
}
