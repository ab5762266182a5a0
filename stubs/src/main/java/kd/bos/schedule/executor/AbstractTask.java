/*
 * Stand-in for the host scheduler's task. The scheduler (kd.bos.schedule.server.JobDispatcher)
 * calls execute with the job's custom parameters; a sharded job runs once per sharding
 * parameter, which it finds in the parameters under SHARDING_PARAM.
 */
package kd.bos.schedule.executor;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDException;

public abstract class AbstractTask {
    /** The key of this run's kd.bos.schedule.api.ShardingParam in the parameters of a sharded job. */
    public static final String SHARDING_PARAM = "shardingParam";

    public abstract void execute(RequestContext requestContext, Map<String, Object> params) throws KDException;
}
