/*
 * Stand-in for the host's business to-do description, handed to the message centre stand-in
 * (MessageCenterServiceHelper.createBizTask), which keeps it as a task record in the store.
 */
package kd.bos.workflow.engine.msg.info;

import java.util.List;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.workflow.engine.task.BizType;

/**
 * Holds a to-do's fields in plain getters and setters with no checks; the participant list is kept
 * as passed, not copied, and display stays null until set.
 */
public class TaskEntityInfo {
    private String category;
    private String number;
    private LocaleString name;
    private LocaleString subject;
    private LocaleString description;
    private String source;
    private LocaleString sourceName;
    private String billNo;
    private BizType bizType;
    private Boolean display;
    private long starterId;
    private String formKey;
    private String entityNumber;
    private String businessKey;
    private String endType;
    private List<ParticipantInfo> participantInfos;

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public LocaleString getName() {
        return name;
    }

    public void setName(LocaleString name) {
        this.name = name;
    }

    public LocaleString getSubject() {
        return subject;
    }

    public void setSubject(LocaleString subject) {
        this.subject = subject;
    }

    public LocaleString getDescription() {
        return description;
    }

    public void setDescription(LocaleString description) {
        this.description = description;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public LocaleString getSourceName() {
        return sourceName;
    }

    public void setSourceName(LocaleString sourceName) {
        this.sourceName = sourceName;
    }

    public String getBillNo() {
        return billNo;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    public BizType getBizType() {
        return bizType;
    }

    public void setBizType(BizType bizType) {
        this.bizType = bizType;
    }

    public Boolean getDisplay() {
        return display;
    }

    public void setDisplay(Boolean display) {
        this.display = display;
    }

    public long getStarterId() {
        return starterId;
    }

    public void setStarterId(long starterId) {
        this.starterId = starterId;
    }

    public String getFormKey() {
        return formKey;
    }

    public void setFormKey(String formKey) {
        this.formKey = formKey;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public String getBusinessKey() {
        return businessKey;
    }

    public void setBusinessKey(String businessKey) {
        this.businessKey = businessKey;
    }

    public String getEndType() {
        return endType;
    }

    public void setEndType(String endType) {
        this.endType = endType;
    }

    public List<ParticipantInfo> getParticipantInfos() {
        return participantInfos;
    }

    public void setParticipantInfos(List<ParticipantInfo> participantInfos) {
        this.participantInfos = participantInfos;
    }
}
