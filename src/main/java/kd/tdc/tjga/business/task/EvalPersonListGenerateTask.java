/*
 * Each run of the scheduled task takes the plan id from its parameters and its shard index from
 * the sharding parameter, logs both, and hands them to EvalPersonListService.
 */
package kd.tdc.tjga.business.task;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.schedule.api.ShardingParam;
import kd.bos.schedule.executor.AbstractTask;
import kd.tdc.tjga.common.util.TjgaObjectUtils;

/**
 * 评定名单生成的动态分片任务：每个分片按分片序号生成该分片内的提名名单
 */
public class EvalPersonListGenerateTask extends AbstractTask {
    private static final Log LOGGER = LogFactory.getLog(EvalPersonListGenerateTask.class);

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> params) throws KDException {
        // A missing or non-numeric plan id becomes 0 through getLongValOfObject instead of
        // failing.
        long assessPlanDyId = TjgaObjectUtils.getLongValOfObject(params.get("assessPlanDyId"));
        ShardingParam shardingParam = (ShardingParam) params.get(SHARDING_PARAM);
        // The shard's name must be a decimal integer string: a name of "3" gives index 3, while a
        // non-numeric name throws.
        int shardingIndex = Integer.parseInt(shardingParam.getName());
        LOGGER.info("EvalPersonListGenerateTask, assessPlanDyId:{}, shardingIndex:{}", assessPlanDyId, shardingIndex);
        EvalPersonListService.doSomthingForGenerate(assessPlanDyId, shardingIndex);
    }
}
