/*
 * Stand-in for the host's scheduler. A dispatch of a schedule (sch_schedule, whose job is a
 * sch_job with the task class, custom params and sharding params as JSON) is recorded as a
 * sch_jobrun record; runDispatched runs each waiting run's task class in process, once per
 * sharding parameter, until none waits, and marks it done ("1") or failed ("2").
 */
package kd.bos.schedule.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.api.ShardingParam;
import kd.bos.schedule.executor.AbstractTask;
import standin.Store;

public class JobDispatcher {

    /** Records a run of the schedule's job with the job's current parameters; returns the run's id. */
    public static long dispatch(String scheduleNumber, boolean serial) {
        List<DynamicObject> schedules = Store.query("sch_schedule", new QFilter[]{new QFilter("number", "=", scheduleNumber)}, null, 1);
        if (schedules.isEmpty()) {
            throw new IllegalArgumentException("no schedule " + scheduleNumber);
        }
        DynamicObject job = schedules.get(0).getDynamicObject("job");
        DynamicObject run = Store.newObject("sch_jobrun");
        run.set("schedule", schedules.get(0));
        run.set("job", job);
        run.set("taskclassname", job.getString("taskclassname"));
        run.set("params", job.getString("params"));
        run.set("shardingparams", job.getString("shardingparams"));
        run.set("serial", serial);
        run.set("status", "0");
        return Store.save(run);
    }

    /** Runs every waiting run, also those dispatched meanwhile; returns how many ran. */
    public static int runDispatched() {
        int count = 0;
        List<DynamicObject> waiting;
        while (!(waiting = Store.query("sch_jobrun", new QFilter[]{new QFilter("status", "=", "0")}, "id asc", 1)).isEmpty()) {
            DynamicObject run = waiting.get(0);
            run.set("status", "1");
            Store.save(run);
            try {
                for (Map<String, Object> params : runParams(run)) {
                    AbstractTask task = (AbstractTask) Class.forName(run.getString("taskclassname")).getDeclaredConstructor().newInstance();
                    task.execute(RequestContext.getOrCreate(), params);
                }
            } catch (Exception e) {
                run.set("status", "2");
                run.set("error", String.valueOf(e));
                Store.save(run);
                e.printStackTrace();
            }
            count++;
        }
        return count;
    }

    private static List<Map<String, Object>> runParams(DynamicObject run) {
        Map<String, Object> custom = new HashMap<>();
        if (run.getString("params") != null) {
            custom.putAll(JSON.parseObject(run.getString("params")));
        }
        List<Map<String, Object>> all = new ArrayList<>();
        JSONArray shards = run.getString("shardingparams") == null ? new JSONArray() : JSON.parseArray(run.getString("shardingparams"));
        for (Object shard : shards) {
            Map<String, Object> params = new HashMap<>(custom);
            params.put(AbstractTask.SHARDING_PARAM, new ShardingParam(((JSONObject) shard).getString("name"), ((JSONObject) shard).getString("value")));
            all.add(params);
        }
        if (all.isEmpty()) {
            all.add(custom);
        }
        return all;
    }
}
