/*
 * Stand-in for the host's workflow message: what a message to users carries. The message centre
 * stand-in (MessageCenterServiceHelper) keeps each sent one as a record in the store.
 */
package kd.bos.workflow.engine.msg.info;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;

/**
 * Holds a message's fields in plain getters and setters with no checks; the user id list and the
 * params map are kept as passed, not copied.
 */
public class MessageInfo {
    private String title;
    private String content;
    private long bizDataId;
    private String entityNumber;
    private String templateNumber;
    private String type;
    private List<Long> userIds;
    private Long senderId;
    private Date sendTime;
    private LocaleString messageTag;
    private String contentUrl;
    private Map<String, Object> params;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getBizDataId() {
        return bizDataId;
    }

    public void setBizDataId(long bizDataId) {
        this.bizDataId = bizDataId;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public String getTemplateNumber() {
        return templateNumber;
    }

    public void setTemplateNumber(String templateNumber) {
        this.templateNumber = templateNumber;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<Long> getUserIds() {
        return userIds;
    }

    public void setUserIds(List<Long> userIds) {
        this.userIds = userIds;
    }

    public Long getSenderId() {
        return senderId;
    }

    public void setSenderId(Long senderId) {
        this.senderId = senderId;
    }

    public Date getSendTime() {
        return sendTime;
    }

    public void setSendTime(Date sendTime) {
        this.sendTime = sendTime;
    }

    public LocaleString getMessageTag() {
        return messageTag;
    }

    public void setMessageTag(LocaleString messageTag) {
        this.messageTag = messageTag;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public void setParams(Map<String, Object> params) {
        this.params = params;
    }
}
