/*
 * Scheduled job that turns nominations into evaluation lists for assessment plans. When
 * assessPlanDyId is passed in the params it handles only that plan. Otherwise it walks every
 * nomination that is not complete: it recomputes the list first for those in the temporary state
 * and goes straight to generation for the rest. Generation runs inline for fewer than 100 people.
 * Above that, the people are split into id ranges of up to 1000, cached, and handed to a
 * dispatched job as sharding parameters.
 */
package kd.tdc.tjga.business.task;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.exception.KDException;
import kd.bos.lang.Lang;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.api.ShardingParam;
import kd.bos.schedule.executor.AbstractTask;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.tjga.business.domain.assessplan.service.IAssessPlanDomainService;
import kd.tdc.tjga.business.domain.assessplan.service.INominationDomainService;
import kd.tdc.tjga.business.domain.assessplan.service.INominationMidDomainService;
import kd.tdc.tjga.common.enums.NominationStatusEnum;
import kd.tdc.tjga.common.util.TjgaObjectUtils;

/**
 * 计算所有评定方案的评定名单，并分派动态任务，将查询到的评定名单落表到动态任务中进行
 *
 * @Description: 定时任务，计算所有评定方案的评定名单，并分派动态任务，将查询到的评定名单落表到动态任务中进行
 */
@SuppressWarnings("unused")
public class EvalPersonListConfirmTask extends AbstractTask {
    private static final Log LOGGER = LogFactory.getLog(EvalPersonListConfirmTask.class);

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> params) throws KDException {
        // Fixes the request language to Simplified Chinese for everything run in this execution.
        requestContext.setLang(Lang.zh_CN);
        //方案id
        long assessPlanDyId = TjgaObjectUtils.getLongValOfObject(params.get("assessPlanDyId"));
        //提名名单id
        long nominationId = TjgaObjectUtils.getLongValOfObject(params.get("nominationId"));
        LOGGER.info("assessPlanDyId:{}, nominationId:{}", assessPlanDyId, nominationId);
        // A plan id of 0 means none was passed, and the task falls back to scanning all
        // nominations.
        if (assessPlanDyId != 0) {
            executeWithAssessPlanDy(assessPlanDyId, nominationId);
            return;
        }
        //《提名名单主表》数据库状态不等于“生成完成”的方案才进行生成
        QFilter qFilter = new QFilter("status", "!=", NominationStatusEnum.COMPLETE.getValue());
        String properties = "id,assessplan,status";
        DynamicObject[] nominations = INominationDomainService.getInstance().queryNominations(properties, qFilter);
        for (DynamicObject nomination : nominations) {
            if (HRStringUtils.equals(nomination.getString("status"), NominationStatusEnum.TEMP.getValue())) {
                executeWithAssessPlanDy(nomination.getLong("assessplan.id"), nomination.getLong("id"));
            } else {
                dispatchGenerateTask(nomination.getLong("assessplan.id"), nomination.getLong("id"));
            }
        }
        LOGGER.info("End EvalPersonListConfirmTask execute, nominations.length:{}", nominations.length);
    }

    private void executeWithAssessPlanDy(long assessPlanDyId, long nominationId) {
        LOGGER.info("Start findPersonsByAssessPlan, assessPlanDyId:{}", assessPlanDyId);
        // Nominations whose plan reference is empty land here as 0 and are only logged.
        if (assessPlanDyId == 0) {
            LOGGER.info("Cannot deal with empty assessPlanDyId, nominationId:{}", nominationId);
            return;
        }
        //获取评定方案详情
        DynamicObject assessPlanDy = IAssessPlanDomainService.getInstance().queryAssessPlanById("", assessPlanDyId);
        // When list computation reports false, the status update and dispatch are skipped, leaving
        // the nomination for a later run.
        if (!EvalPersonListService.findPersonsByAssessPlan(assessPlanDy)) {
            return;
        }
        LOGGER.info("End findPersonsByAssessPlan, assessPlanDyId:{}", assessPlanDyId);
        //计算完成后，更新状态为“名单已确认”，表示可以做生成操作
        EvalPersonListService.updateNominationMainStatus(assessPlanDyId, NominationStatusEnum.LIST_CONFIRMED);
        dispatchGenerateTask(assessPlanDyId, nominationId);
        LOGGER.info("End EvalPersonListConfirmTask, assessPlanDyId:{}", assessPlanDyId);
    }

    private void dispatchGenerateTask(long assessPlanDyId, long nominationId) {
        //所有提名名单：根据assessplan过滤
        int personNum = INominationMidDomainService.getInstance().count(assessPlanDyId);
        LOGGER.info("assessPlanDyId:{}, personNum:{}", assessPlanDyId, personNum);
        // Example: 99 people run inline, while 100 or more go to the dispatched job. With 0 people
        // generation is skipped, but the nomination is still marked complete.
        if (personNum < 100) {
            //数据量少时，一次可以处理完，直接走同步流程
            if (personNum != 0) {
                EvalPersonListService.doSomthingForGenerateAll(assessPlanDyId);
            }
            //更新提名名单状态为“生成完成”，表示生成已完成
            EvalPersonListService.updateNominationMain(assessPlanDyId);
        } else {
            //数据量大时，分派动态任务进行处理
            List<ShardingParam> shardingParamList = getShardingParamList(assessPlanDyId);
            // The sharding list is cached under the plan id before the job is dispatched.
            EvalPersonListService.putCacheWithShardingInfo(assessPlanDyId, shardingParamList);
            ScheduleExecutor scheduleExecutor = new ScheduleExecutor();
            Map<String, Object> customParam = new HashMap<>(16);
            customParam.put("assessPlanDyId", assessPlanDyId);
            customParam.put("nominationId", nominationId);
            // Custom params and sharding params are set under one job number, and dispatch goes to
            // another, with serial mode read from the first.
            scheduleExecutor.setJobCustomParams("37WF7A=MOJM0", customParam);
            scheduleExecutor.setJobShareCustomParams("37WF7A=MOJM0", shardingParamList);
            scheduleExecutor.dispatch("37WFM6UJDKOI", ScheduleExecutor.isSerialWithJobTask("37WF7A=MOJM0"));
        }
    }

    /**
     * Each sharding param pairs a sequence number with the id its range starts after. Example with
     * 1500 rows: shard 1 starts after 0, a full first page adds shard 2 after its largest id, and
     * the 500-row second page adds shard 3 after its largest id and ends the loop.
     */
    private List<ShardingParam> getShardingParamList(long assessPlanDyId) {
        int pageSize = 1000;
        List<ShardingParam> shardingParamList = new ArrayList<>(16);
        shardingParamList.add(new ShardingParam("1", "0"));
        int shardingSeq = 1;
        long startId = 0L;
        long oldStartId;
        //根据评定方案过滤条件
        QFilter planFilter = new QFilter("assessol", "=", assessPlanDyId);
        DynamicObject[] nominationMidDys;
        do {
            oldStartId = startId;
            // Each page asks for up to pageSize ids above the largest id of the previous page.
            QFilter qFilter = new QFilter("id", ">", startId);
            qFilter.and(planFilter);
            nominationMidDys = INominationMidDomainService.getInstance()
                    .queryNominationMids("id", new QFilter[]{qFilter}, pageSize);
            // An empty page returns at once; on the first pass this leaves only the initial shard.
            if (ArrayUtils.isEmpty(nominationMidDys)) {
                return shardingParamList;
            }
            shardingSeq++;
            startId = Stream.of(nominationMidDys)
                    .map(nominationMidDy -> nominationMidDy.getLong("id"))
                    .max(Comparator.naturalOrder())
                    .orElse(0L);
            shardingParamList.add(new ShardingParam(String.valueOf(shardingSeq), String.valueOf(startId)));
            LOGGER.info("shardingSeq:{}, startId:{}", shardingSeq, startId);
        } while (!(startId == 0 || startId == oldStartId || nominationMidDys.length < pageSize));
        LOGGER.info("nominationMidDys.length:{}", nominationMidDys.length);
        return shardingParamList;
    }
}
