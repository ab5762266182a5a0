/*
 * Stand-in for the host's parameters of a to-do completion.
 */
package kd.bos.workflow.engine.task.operation;

import java.util.List;
import java.util.Map;

/**
 * Holds the completion fields in plain getters and setters; the variables map can be set but has
 * no getter here.
 */
public class CompleteOperationParam {
    private List<Long> taskIds;
    private long operaterId;
    private String decOptionNumber;
    private String auditMessage;
    private Map<String, Object> variables;

    public List<Long> getTaskIds() {
        return taskIds;
    }

    public void setTaskIds(List<Long> taskIds) {
        this.taskIds = taskIds;
    }

    public long getOperaterId() {
        return operaterId;
    }

    public void setOperaterId(long operaterId) {
        this.operaterId = operaterId;
    }

    public String getDecOptionNumber() {
        return decOptionNumber;
    }

    public void setDecOptionNumber(String decOptionNumber) {
        this.decOptionNumber = decOptionNumber;
    }

    public String getAuditMessage() {
        return auditMessage;
    }

    public void setAuditMessage(String auditMessage) {
        this.auditMessage = auditMessage;
    }

    public void setVariables(Map<String, Object> variables) {
        this.variables = variables;
    }
}
