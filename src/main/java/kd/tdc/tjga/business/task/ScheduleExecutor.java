/*
 * Sets the parameters of the module's schedule jobs (sch_job, preset in preset/schedule.json),
 * dispatches their schedules to the host's scheduler and disables one-off tasks. Custom and
 * sharding parameters are kept on the job as JSON; a dispatch runs the job with the parameters
 * it has at that moment.
 */
package kd.tdc.tjga.business.task;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.api.ShardingParam;
import kd.bos.schedule.server.JobDispatcher;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class ScheduleExecutor {

    private static final HRBaseServiceHelper JOB_HELPER = new HRBaseServiceHelper("sch_job");

    private static final HRBaseServiceHelper TASK_HELPER = new HRBaseServiceHelper("sch_task");

    /**
     * 设置调度作业的自定义参数
     */
    public void setJobCustomParams(String jobNumber, Map<String, Object> params) {
        DynamicObject job = queryByNumber(JOB_HELPER, jobNumber);
        job.set("params", JSON.toJSONString(params));
        JOB_HELPER.saveOne(job);
    }

    /**
     * 设置调度作业的分片参数
     */
    public void setJobShareCustomParams(String jobNumber, List<ShardingParam> params) {
        DynamicObject job = queryByNumber(JOB_HELPER, jobNumber);
        job.set("shardingparams", JSON.toJSONString(params.stream().map(param -> {
            JSONObject shard = new JSONObject(true);
            shard.put("name", param.getName());
            shard.put("value", param.getValue());
            return shard;
        }).collect(Collectors.toList())));
        JOB_HELPER.saveOne(job);
    }

    /**
     * 分发调度计划
     */
    public void dispatch(String number, boolean serial) {
        JobDispatcher.dispatch(number, serial);
    }

    /**
     * 调度作业是否串行执行
     */
    public static boolean isSerialWithJobTask(String jobNumber) {
        return queryByNumber(JOB_HELPER, jobNumber).getBoolean("isserial");
    }

    /**
     * 禁用调度任务
     */
    public static void disableTask(String taskNumber) {
        DynamicObject task = queryByNumber(TASK_HELPER, taskNumber);
        task.set("enable", "0");
        TASK_HELPER.saveOne(task);
    }

    private static DynamicObject queryByNumber(HRBaseServiceHelper helper, String number) {
        DynamicObject found = helper.queryOne("", new QFilter[]{new QFilter("number", "=", number)});
        if (found == null) {
            throw new IllegalStateException(helper.getEntityName() + " " + number);
        }
        return found;
    }
}
