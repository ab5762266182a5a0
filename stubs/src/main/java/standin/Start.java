/*
 * The start, part of the host stand-in: plays the host's scheduler. It loads a JSON data file
 * into the store, sets the request context, runs the named scheduled task with key=value
 * parameters, runs what that task dispatched, and prints the records of the entities involved.
 *
 * Usage: Start <data.json> <task class> [key=value ...]
 */
package standin;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.context.RequestContext;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.schedule.server.JobDispatcher;

public class Start {

    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("usage: Start <data.json> <task class> [key=value ...]");
            System.exit(2);
        }
        JSONObject data = JSON.parseObject(new String(Files.readAllBytes(Paths.get(args[0])), StandardCharsets.UTF_8));
        Store.loadData(data);
        Map<String, String> before = new HashMap<>();
        Store.entities().forEach(entity -> before.put(entity, Store.toJson(entity)));

        Map<String, Object> params = new HashMap<>();
        for (int i = 2; i < args.length; i++) {
            String[] pair = args[i].split("=", 2);
            Object value = pair.length > 1 ? pair[1] : "";
            params.put(pair[0], Values.toDecimal(value) != null && !pair[1].contains(".") ? (Object) Values.toLong(value) : value);
        }
        RequestContext context = RequestContext.getOrCreate();
        AbstractTask task = (AbstractTask) Class.forName(args[1]).getDeclaredConstructor().newInstance();
        task.execute(context, params);
        int runs = JobDispatcher.runDispatched();
        System.err.println("ran " + args[1] + " and " + runs + " dispatched job run(s)");

        Set<String> involved = new LinkedHashSet<>(data.keySet());
        Store.entities().forEach(entity -> {
            if (!Store.toJson(entity).equals(before.get(entity))) {
                involved.add(entity);
            }
        });
        JSONObject out = new JSONObject(true);
        involved.forEach(entity -> out.put(entity, JSON.parseArray(Store.toJson(entity))));
        System.out.println(JSON.toJSONString(out, true));
    }
}
