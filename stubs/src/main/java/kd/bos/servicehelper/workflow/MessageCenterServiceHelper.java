/*
 * Stand-in for the host's message centre. A sent message is kept as a wf_msg_message record and a
 * business to-do as a wf_task record in the store (standin.Store), so callers read them back with
 * queries. Creating a to-do without a participant user fails; transferring, completing or
 * deleting a to-do that the centre does not hold fails too (KDBizException).
 */
package kd.bos.servicehelper.workflow;

import java.util.List;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.bos.workflow.engine.msg.info.ParticipantInfo;
import kd.bos.workflow.engine.msg.info.TaskEntityInfo;
import kd.bos.workflow.engine.task.BatchOperateResult;
import kd.bos.workflow.engine.task.TaskInfo;
import kd.bos.workflow.engine.task.operation.CompleteOperationParam;
import kd.bos.workflow.engine.task.operation.DeleteOperationParam;
import kd.bos.workflow.engine.task.operation.TransferOperationParam;
import standin.Store;

/**
 * Turns message and to-do requests into store records, saving recipient and participant ids as one
 * comma-joined string. The to-do operations look up every given id before changing any record, so
 * a missing id fails before anything is saved.
 */
public class MessageCenterServiceHelper {
    public static final String MESSAGE_ENTITY = "wf_msg_message";
    public static final String TASK_ENTITY = "wf_task";

    public static long sendMessage(MessageInfo info) {
        DynamicObject msg = Store.newObject(MESSAGE_ENTITY);
        msg.set("title", info.getTitle());
        msg.set("content", info.getContent());
        msg.set("bizdataid", info.getBizDataId());
        msg.set("entitynumber", info.getEntityNumber());
        msg.set("templatenumber", info.getTemplateNumber());
        msg.set("type", info.getType());
        msg.set("userids", joinIds(info.getUserIds()));
        msg.set("senderid", info.getSenderId());
        msg.set("sendtime", info.getSendTime());
        msg.set("messagetag", info.getMessageTag());
        msg.set("contenturl", info.getContentUrl());
        msg.set("params", info.getParams() == null ? null : JSON.toJSONString(info.getParams()));
        return Store.save(msg);
    }

    public static TaskInfo createBizTask(TaskEntityInfo info) {
        List<ParticipantInfo> participants = info.getParticipantInfos();
        if (participants == null || participants.isEmpty() || participants.stream().anyMatch(p -> p.getUserId() <= 0L)) {
            throw new KDBizException("a to-do needs participant users");
        }
        DynamicObject task = Store.newObject(TASK_ENTITY);
        task.set("category", info.getCategory());
        task.set("number", info.getNumber());
        task.set("name", info.getName());
        task.set("subject", info.getSubject());
        task.set("description", info.getDescription());
        task.set("source", info.getSource());
        task.set("sourcename", info.getSourceName());
        task.set("billno", info.getBillNo());
        task.set("biztype", info.getBizType() == null ? null : info.getBizType().getNumber());
        task.set("display", info.getDisplay());
        task.set("starterid", info.getStarterId());
        task.set("formkey", info.getFormKey());
        task.set("entitynumber", info.getEntityNumber());
        task.set("businesskey", info.getBusinessKey());
        task.set("endtype", info.getEndType());
        task.set("userids", joinIds(participants.stream().map(ParticipantInfo::getUserId).collect(Collectors.toList())));
        task.set("status", "open");
        return new TaskInfo(Store.save(task));
    }

    public static BatchOperateResult transferBizTask(TransferOperationParam param) {
        for (DynamicObject task : tasks(param.getTaskIds())) {
            String from = String.valueOf(param.getOperaterId());
            // Commas are added on both ends so that only a whole id is swapped: with userids
            // "12,3", operator 3 and transferee 7, ",12,3," becomes ",12,7," and then "12,7".
            String users = ("," + task.getString("userids") + ",").replace("," + from + ",", "," + param.getTransfererId() + ",");
            task.set("userids", users.substring(1, users.length() - 1));
            task.set("operator", param.getOperaterId());
            Store.save(task);
        }
        return new BatchOperateResult(param.getTaskIds());
    }

    public static BatchOperateResult completeBizTask(CompleteOperationParam param) {
        for (DynamicObject task : tasks(param.getTaskIds())) {
            task.set("status", "completed");
            task.set("operator", param.getOperaterId());
            task.set("decoption", param.getDecOptionNumber());
            task.set("auditmessage", param.getAuditMessage());
            Store.save(task);
        }
        return new BatchOperateResult(param.getTaskIds());
    }

    public static BatchOperateResult deleteBizTask(DeleteOperationParam param) {
        tasks(param.getTaskIds()).forEach(task -> Store.delete(TASK_ENTITY, task.getPkValue()));
        return new BatchOperateResult(param.getTaskIds());
    }

    private static List<DynamicObject> tasks(List<Long> taskIds) {
        return taskIds.stream().map(id -> {
            DynamicObject task = Store.load(TASK_ENTITY, id);
            if (task == null) {
                throw new KDBizException("no to-do " + id);
            }
            return task;
        }).collect(Collectors.toList());
    }

    private static String joinIds(List<Long> ids) {
        return ids == null ? null : ids.stream().map(String::valueOf).collect(Collectors.joining(","));
    }
}
