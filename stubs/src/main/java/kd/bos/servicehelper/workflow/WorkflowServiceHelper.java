/*
 * Stand-in for the host platform's workflow service. Workflow instances are wf_processinstance
 * records of the store (businesskey, state). "running" and "suspended" instances are in process;
 * abandoning sets a running instance's state to "abandoned" (with the time and user) and fails
 * with WFEngineException on a suspended one, as the engine refuses to abandon a suspended process.
 */
package kd.bos.servicehelper.workflow;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.workflow.exception.WFEngineException;
import standin.Store;

public class WorkflowServiceHelper {
    public static final String ENTITY = "wf_processinstance";

    private static final List<String> IN_PROCESS = Arrays.asList("running", "suspended");

    public static boolean inProcess(String businessKey) {
        return !instances(businessKey).isEmpty();
    }

    public static void abandonByBusienssKey(String businessKey) {
        List<DynamicObject> instances = instances(businessKey);
        for (DynamicObject instance : instances) {
            if ("suspended".equals(instance.getString("state"))) {
                throw new WFEngineException(String.format("流程实例%s已挂起，不能废弃", instance.getPkValue()));
            }
        }
        for (DynamicObject instance : instances) {
            instance.set("state", "abandoned");
            instance.set("endtime", new Date());
            instance.set("abandoner", RequestContext.get().getCurrUserId());
            Store.save(instance);
        }
    }

    private static List<DynamicObject> instances(String businessKey) {
        return Store.query(ENTITY, new QFilter[]{new QFilter("businesskey", "=", businessKey),
                new QFilter("state", "in", IN_PROCESS)}, null, -1);
    }
}
