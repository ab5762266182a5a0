/*
 * Builds the employee nomination list for a talent assessment plan in stages.
 * dosomethingsSynchPlanStart saves a TEMP nomination header and dispatches a scheduled job
 * carrying the plan and nomination ids. findPersonsByAssessPlan then works out the admin-org,
 * business-org and job grade (or level) scope, queries talent files in parallel batches, and
 * stores matching employees as TEMP rows in the nomination mid table. The generate methods fill in
 * personal data (INITED), derive promotion advice from rank standards and eligibility channel
 * rules (EVALUATED), and copy each row into a nomination entry (COMPLETE) inside one transaction.
 * updateNominationMain closes the header once countWaitComplete reaches zero, then deletes the mid
 * rows and the sharding cache entry that putCacheWithShardingInfo wrote.
 */
package kd.tdc.tjga.business.task;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.dlock.DLock;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.filter.FilterBuilder;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.org.api.IOrgService;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.schedule.api.ShardingParam;
import kd.bos.service.ServiceFactory;
import kd.bos.service.operation.OperationServiceImpl;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.cache.HRAppCache;
import kd.hr.hbp.common.cache.IHRAppCache;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRMapUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.tdcs.bussiness.application.external.ExternalService;
import kd.tdc.tdcs.bussiness.application.service.FieldMapMangerApplicationService;
import kd.tdc.tdcs.bussiness.application.service.TalentFileApplicationService;
import kd.tdc.tdcs.bussiness.infrastructure.client.adminorg.service.IAdminOrgService;
import kd.tdc.tdcs.bussiness.infrastructure.client.employee.service.IEmpJobRelService;
import kd.tdc.tdcs.bussiness.infrastructure.client.employee.service.IEmployeeService;
import kd.tdc.tjga.business.domain.assessplan.AssessPlanRepository;
import kd.tdc.tjga.business.domain.assessplan.service.IAssessPlanDomainService;
import kd.tdc.tjga.business.domain.assessplan.service.INominationDomainService;
import kd.tdc.tjga.business.domain.assessplan.service.INominationMidDomainService;
import kd.tdc.tjga.business.domain.baseconfig.service.IEligibilityDomainService;
import kd.tdc.tjga.business.domain.baseconfig.service.IRankStandardDomainService;
import kd.tdc.tjga.common.enums.BasedOnEnum;
import kd.tdc.tjga.common.enums.NominationMidStatusEnum;
import kd.tdc.tjga.common.enums.NominationStatusEnum;
import kd.tdc.tjga.common.enums.SysAdviceReasonEnum;
import kd.tdc.tjga.common.enums.SysProAdviceEnum;
import kd.tdc.tjga.common.util.DateTimeUtils;
import kd.tdc.tjga.common.util.TjgaObjectUtils;

/**
 * 人才评估计划-提名数据生成service
 */
public class EvalPersonListService {

    private static final Log LOGGER = LogFactory.getLog(EvalPersonListService.class);

    /**
     * Runs one findPersonsByOrgIdsAndJob task for each pair of admin-org and business-org
     * partitions, using between 1 and 12 threads; findPersonsByAssessPlan waits up to 3 hours on
     * each of these futures.
     */
    private static final ThreadPool THREAD_POOL = ThreadPools.
            newCachedThreadPool("EvalPersonListService", 1, 12);

    /**
     * Takes the 1000-row talent-file batches submitted from tasks already running on THREAD_POOL,
     * which then wait on them. Sending them to this separate pool, sized at twice the CPU count,
     * means they do not compete for the outer pool's 12 threads.
     */
    private static final ThreadPool UNIT_THREAD_POOL = ThreadPools.
            newFixedThreadPool("EvalPersonListServiceUnit", Runtime.getRuntime().availableProcessors() * 2);

    /**
     * Id of the field mapping that generateNominationEntries loads once and uses to copy
     * tjga_nominationmid values into tjga_nominationentry rows.
     */
    private static final long FIELD_MAP_ID = 1733373119659317248L;

    /**
     * 提名数据生成,提交后,调度发送job执行
     *
     * @param assessPlanDy
     */
    public static void dosomethingsSynchPlanStart(DynamicObject assessPlanDy) {
        // The header is built from entity metadata and exists only in memory until save below
        // returns its id.
        DynamicObject nominationDy = new DynamicObject(MetadataServiceHelper.getDataEntityType("tjga_nomination"));
        String assessPlanName = assessPlanDy.getLocaleString("name").getLocaleValue();

        // Loads the localized "%s-..." name template and returns it as a LocaleString holding one
        // template per language, so every language variant can be formatted.
        LocaleString nameLocaleString = ResManager.getLocaleString(ResManager.loadKDString(
                "%s-员工名单", "EvalPersonListService_0",
                "tdc-tjga-business"), "EvalPersonListService_0", "tdc-tjga-business");

        // The plan name in the current language is inserted into every language's template, and
        // Locale.ROOT keeps the formatting independent of the server locale. For example, a plan
        // named "Plan A" gives "Plan A-" followed by each language's suffix.
        nameLocaleString.keySet().forEach(key -> nameLocaleString.put(key,
                String.format(Locale.ROOT, nameLocaleString.get(key), assessPlanName)));

        nominationDy.set("name", nameLocaleString);
        nominationDy.set("assessplan", assessPlanDy);
        // The header starts as TEMP with zero counts. updateNominationMain later sets COMPLETE and
        // writes the real person and step-up counts.
        nominationDy.set("status", NominationStatusEnum.TEMP.getValue());
        nominationDy.set("dstributestatus", "0");
        nominationDy.set("personnum", 0);
        nominationDy.set("syspronum", 0);
        nominationDy.set("procondition", "0");
        nominationDy.set("talorg", assessPlanDy.getLong("org.id"));
        // The header must be saved before dispatch because the job's parameters carry the id
        // returned here.
        long nominationId = INominationDomainService.getInstance().save(nominationDy);

        ScheduleExecutor scheduleExecutor = new ScheduleExecutor();
        Map<String, Object> customParam = new HashMap<>(4);
        long assessPlanDyId = assessPlanDy.getLong("id");
        customParam.put("assessPlanDyId", assessPlanDyId);
        customParam.put("nominationId", nominationId);
        // The custom parameters must be attached to the job before dispatch so the run receives
        // assessPlanDyId and nominationId. Whether the dispatch runs serially is read from that
        // same job's configuration.
        scheduleExecutor.setJobCustomParams("37WF24A7LO=T", customParam);
        scheduleExecutor.dispatch("37WFJ4Q0SALF", ScheduleExecutor.isSerialWithJobTask("37WF24A7LO=T"));
        LOGGER.info("End dosomethingsSynchPlanStart, assessPlanDyId:{}", assessPlanDyId);
    }


    /**
     * 基于评估计划的组织与岗位范围圈定员工
     *
     * @param assessPlanDy
     */
    public static boolean findPersonsByAssessPlan(DynamicObject assessPlanDy) {
        // 圈定行政组织范围
        DynamicObjectCollection adminorgEntry = assessPlanDy.getDynamicObjectCollection("adminorgentry");
        // Admin-org rows flagged include-sub are collected into a set and expanded to all
        // subordinate orgs by batchGetAllSubOrg. Unflagged rows contribute only their own boid.
        Set<Long> adminOrgContainSub = adminorgEntry.stream()
                .filter(dy -> dy.getBoolean("adminorgisincludesub"))
                .map(dy -> dy.getLong("adminorgvid.boid")).collect(Collectors.toSet());
        List<Long> adminOrgAll = adminorgEntry.stream()
                .filter(dy -> !dy.getBoolean("adminorgisincludesub"))
                .map(dy -> dy.getLong("adminorgvid.boid")).collect(Collectors.toList());
        adminOrgAll.addAll(IAdminOrgService.getInstance().batchGetAllSubOrg(new ArrayList<>(adminOrgContainSub)));
        LOGGER.info("adminOrgAll.size():{}", adminOrgAll.size());

        //圈定业务组织范围
        DynamicObjectCollection businessorgEntry = assessPlanDy.getDynamicObjectCollection("businessorgentry");

        // Business orgs are scoped the same way, but they are keyed by businessorgvid.id rather
        // than boid, and flagged rows are expanded through getBosOrgIdsContainsSub.
        List<Long> businessOrgContainSub = businessorgEntry.stream()
                .filter(dy -> dy.getBoolean("businessorgisincludesub"))
                .map(dy -> dy.getLong("businessorgvid.id")).collect(Collectors.toList());

        List<Long> businessOrgAll = businessorgEntry.stream()
                .filter(dy -> !dy.getBoolean("businessorgisincludesub"))
                .map(dy -> dy.getLong("businessorgvid.id")).collect(Collectors.toList());

        businessOrgAll.addAll(getBosOrgIdsContainsSub(businessOrgContainSub));
        LOGGER.info("businessOrgAll.size():{}", businessOrgAll.size());

        //选择岗位
        DynamicObjectCollection assessrangeEntry = assessPlanDy.getDynamicObjectCollection("assessrangeentry");
        // Job boids of the plan's range rows. Their rank standards are loaded with just the grade
        // and level entry fields that getRangeFromPlan needs.
        List<Long> jobIds = assessrangeEntry.stream()
                .map(dy -> dy.getLong("jobid.boid"))
                .collect(Collectors.toList());
        Map<Long, DynamicObject> rankStandards = IRankStandardDomainService.getInstance()
                .queryRankStandardByJobIds("job,rankstdrentry,rankstdrentry.jobgradev,rankstdrentry.joblevelv", jobIds);
        // 基于职等或职级要求获取人才评估计划-rank-选择岗位(行)范围内最低到最高的职等id
        Map<Long, Set<Long>> jobGradesMap = getRangeFromPlanBasedOn(assessPlanDy, rankStandards, assessrangeEntry);

        // Both org lists are cut into chunks of 100 and every business chunk is paired with every
        // admin chunk. For example, 250 admin orgs and 30 business orgs give 3 × 1 = 3 tasks.
        int partitionLength = 100;
        List<List<Long>> adminOrgIdParts = orgIdPartition(adminOrgAll, partitionLength);
        List<List<Long>> businessOrgIdParts = orgIdPartition(businessOrgAll, partitionLength);

        //找人
        List<Future<Boolean>> futureList = new ArrayList<>(adminOrgIdParts.size() * businessOrgIdParts.size());
        for (List<Long> businessOrgIdPart : businessOrgIdParts) {
            for (List<Long> adminOrgIdPart : adminOrgIdParts) {
                try {
                    // Each task is given the current RequestContext so it runs under the caller's
                    // context. If submit throws a KDException, the error is logged and the same
                    // task is submitted once more; a second failure propagates to the caller.
                    futureList.add(THREAD_POOL.submit(() -> findPersonsByOrgIdsAndJob(businessOrgIdPart, adminOrgIdPart, assessPlanDy, jobGradesMap), RequestContext.getOrCreate()));
                } catch (KDException kdException) {
                    LOGGER.error(kdException);
                    futureList.add(THREAD_POOL.submit(() -> findPersonsByOrgIdsAndJob(businessOrgIdPart, adminOrgIdPart, assessPlanDy, jobGradesMap), RequestContext.getOrCreate()));
                }
            }
        }

        // Futures are awaited in order, up to 3 hours each. A FALSE result, an exception or a
        // timeout each counts as one failure, so the method returns true only when every org pair
        // finished successfully.
        long failCount = futureList.stream().filter(future -> {
            try {
                return !future.get(3, TimeUnit.HOURS);
            } catch (InterruptedException | ExecutionException | TimeoutException exception) {
                LOGGER.error(exception);
                return true;
            }
        }).count();
        LOGGER.info("futureList.size():{}, failCount:{}", futureList.size(), failCount);
        return failCount == 0;
    }

    /**
     * Picks the level or the grade field names from the plan's basedon value. Any other value
     * yields an empty map, which makes confirmPersonsByOrgIdsAndJob skip every job relation, so no
     * employee is selected.
     */
    private static Map<Long, Set<Long>> getRangeFromPlanBasedOn(DynamicObject assessPlanDy, Map<Long, DynamicObject> rankStandards, DynamicObjectCollection assessrangeEntry) {
        String basedOn = assessPlanDy.getString("basedon");

        if (HRStringUtils.equals(basedOn, BasedOnEnum.LEVEL.getCode())) {
            return getRangeFromPlan(rankStandards, assessrangeEntry, "joblevelv", "joblevelseq", "lowestjoblevel", "highestjoblevel");
        } else if (HRStringUtils.equals(basedOn, BasedOnEnum.GRADE.getCode())) {
            return getRangeFromPlan(rankStandards, assessrangeEntry, "jobgradev", "jobgradeseq", "lowestjobgrade", "highestjobgrade");
        } else {
            return Collections.emptyMap();
        }
    }

    // region 基于职等或职级要求获取人才评估计划-rank-选择岗位(行)范围内最低到最高的职等id

    private static Map<Long, Set<Long>> getRangeFromPlan(Map<Long, DynamicObject> rankStandards, DynamicObjectCollection assessrangeEntry, String rankGradeField, String seqField, String lowField, String highField) {


        // For each job, the grade (or level) objects referenced by its rank-standard entries, with
        // nulls dropped and sorted by ascending sequence. getJobGradeIds walks this list to find
        // the allowed range.
        Map<Long, List<DynamicObject>> jobGradeRangeMap;

        // 按岗位整理职级标准中按序号排序的职等(职级)列表
        jobGradeRangeMap = rankStandards.entrySet().stream().collect(Collectors.toMap(Map.Entry::getKey, entry -> entry.getValue()
                .getDynamicObjectCollection("rankstdrentry").stream()
                .map(rankStdAblDy -> rankStdAblDy.getDynamicObject(rankGradeField))
                .filter(Objects::nonNull)
                .sorted(Comparator.comparing(jobGrade -> jobGrade.getInt(seqField)))
                .collect(Collectors.toList()), (k1, k2) -> k1));

        Map<Long, Set<Long>> jobGradesMap = new HashMap<>(16);
        // Each range row maps its job to the allowed ids between its lowest and highest bound. If
        // a job appears in two rows, the later row's set replaces the earlier one.
        for (DynamicObject assessrange : assessrangeEntry) {
            DynamicObject lowestJobgrade = assessrange.getDynamicObject(lowField);
            DynamicObject highestJobgrade = assessrange.getDynamicObject(highField);
            long jobId = assessrange.getLong("jobid.boid");
            List<DynamicObject> jobGradeRange = jobGradeRangeMap.get(jobId);
            Set<Long> jobGradeIds = getJobGradeIds(lowestJobgrade, highestJobgrade, jobGradeRange, seqField);
            jobGradesMap.put(jobId, jobGradeIds);
        }
        return jobGradesMap;
    }
    // endregion

    // region 查询员工

    // region 分批查询员工

    /**
     * 基于机构id分区,查询员工,人才档案数据量大时执行分批查询
     *
     * @param adminOrgIdPart
     */
    private static Boolean findPersonsByOrgIdsAndJob(List<Long> businessOrgIdPart, List<Long> adminOrgIdPart, DynamicObject assessPlanDy, Map<Long, Set<Long>> jobGradesMap) {

        // Every Throwable is caught and turned into FALSE, so one failing org pair is counted by
        // findPersonsByAssessPlan instead of aborting the other tasks.
        try {
            TalentFileApplicationService talentFileApplicationService = new TalentFileApplicationService();

            //统计人才档案数据检索量
            int totalCount = talentFileApplicationService.countTalentFileInfo(businessOrgIdPart, adminOrgIdPart);

            // A pair with no talent files succeeds immediately without querying.
            if (totalCount == 0) {
                return Boolean.TRUE;
            }

            // Small result sets are fetched in one query without a start id and processed on the
            // current thread rather than through UNIT_THREAD_POOL.
            if (totalCount <= 1000) {
                List<Map<String, Object>> talentfileInfoMaps = queryTalentFileInfo(businessOrgIdPart, adminOrgIdPart, null, 1000);
                confirmPersonsByOrgIdsAndJob(assessPlanDy, talentfileInfoMaps, jobGradesMap);
                LOGGER.info("End findPersonsByOrgIdsAndJob, totalCount:{}", totalCount);
                return Boolean.TRUE;
            }

            LOGGER.info("totalCount:{}", totalCount);
            List<Future<Boolean>> futureList = new ArrayList<>(16);
            // Keyset paging: each query asks for up to 1000 rows after the previous page's largest
            // id. For example, 2500 rows give pages of 1000, 1000 and 500; the short third page
            // ends the loop after 3 submissions.
            long startId = 0;
            while (true) {
                long oldStartId = startId;
                List<Map<String, Object>> talentfileInfoMaps = queryTalentFileInfo(businessOrgIdPart, adminOrgIdPart, startId, 1000);
                if (CollectionUtils.isEmpty(talentfileInfoMaps)) {
                    LOGGER.info("talentfileInfoMaps isEmpty");
                    break;
                }
                // Each page is processed asynchronously while the next page is fetched. The lambda
                // captures this iteration's own list, so later pages do not affect it.
                futureList.add(UNIT_THREAD_POOL.submit(() -> confirmPersonsByOrgIdsAndJob(assessPlanDy, talentfileInfoMaps, jobGradesMap), RequestContext.getOrCreate()));
                // The next start id is the largest id in this page, with 0 when the page has none.
                startId = talentfileInfoMaps.stream().map(talentfileInfo -> TjgaObjectUtils.getLongValOfObject(talentfileInfo.get("id")))
                        .max(Comparator.naturalOrder())
                        .orElse(0L);
                // The loop stops on a zero or unchanged start id, which means paging cannot
                // advance, or on a page shorter than 1000, which means it was the last one.
                if (startId == 0 || startId == oldStartId || talentfileInfoMaps.size() < 1000) {
                    LOGGER.info("startId == 0L || startId == oldStartId, talentfileInfoMaps.size():{}", talentfileInfoMaps.size());
                    break;
                }
            }
            LOGGER.info("futureList.size():{}", futureList.size());
            // Batches are awaited for 120 seconds each, and a FALSE result, an exception or a
            // timeout counts as a failure.
            long failCount = futureList.stream().filter(future -> {
                try {
                    return !future.get(120L, TimeUnit.SECONDS);
                } catch (InterruptedException | ExecutionException | TimeoutException exception) {
                    LOGGER.error(exception);
                    return true;
                }
            }).count();
            LOGGER.info("failCount:{}", failCount);
            return failCount == 0;
        } catch (Throwable exception) {
            LOGGER.error(exception);
            LOGGER.error("Fail findPersonsByOrgIdsAndJob:{}", exception.getMessage());
            return Boolean.FALSE;
        }
    }

    /**
     * Decides which employees of one talent-file batch fall inside the plan's job and grade scope,
     * then passes them to putPersonListToMid. It always returns TRUE; failures surface as
     * exceptions instead.
     */
    private static Boolean confirmPersonsByOrgIdsAndJob(DynamicObject assessPlanDy, List<Map<String, Object>> talentfileInfoMaps, Map<Long, Set<Long>> jobGradesMap) {

        LOGGER.info("core cpu processor:{}", Runtime.getRuntime().availableProcessors());
        LOGGER.info("talentfileInfoMaps.size():{}", talentfileInfoMaps.size());
        IEmpJobRelService empJobRelService = IEmpJobRelService.getInstance();

        List<Long> employeeIds = talentfileInfoMaps.stream()
                .map(talentfileInfo -> TjgaObjectUtils.getLongValOfObject(talentfileInfo.get("employee"))).collect(Collectors.toList());
        // Job relations for the whole batch are fetched in a single call. When none come back, the
        // grouped map stays empty and every talent-file row is later skipped as having no
        // personInfo.
        DynamicObject[] empJobRelDys = empJobRelService.getEmpJobRelByEmpIds(employeeIds, null, null);
        Map<Long, List<DynamicObject>> empJobRelGroupMap = Maps.newHashMapWithExpectedSize(16);
        if (HRArrayUtils.isNotEmpty(empJobRelDys)) {
            empJobRelGroupMap = Arrays.stream(empJobRelDys).collect(Collectors.groupingBy(dy -> dy.getLong("employee.id")));
        }
        LOGGER.info("empJobRelGroupMap.size():{}", empJobRelGroupMap.size());

        //key:员工id, value: tjga_empjobrel的记录
        Map<Long, DynamicObject> fitPersonMap = new HashMap<>(16);

        //基于职等还是职级的开关
        String personInfoField = HRStringUtils.equals(assessPlanDy.getString("basedon"), BasedOnEnum.GRADE.getCode()) ? "jobgrade_id" : "joblevel_id";
        // The relation field compared is jobgrade_id when basedon is GRADE and joblevel_id
        // otherwise. For each employee, the first relation whose job has a non-empty allowed set
        // containing that id is kept, and the break ensures one relation per employee.
        for (Map.Entry<Long, List<DynamicObject>> entry : empJobRelGroupMap.entrySet()) {
            List<DynamicObject> empJobRelList = entry.getValue();
            for (DynamicObject empJobRelInfo : empJobRelList) {
                Long jobId = empJobRelInfo.getLong("job_id");
                Set<Long> jobGradeIds = jobGradesMap.get(jobId);
                if (CollectionUtils.isEmpty(jobGradeIds)) {
                    LOGGER.warn("confirmPersonsByOrgIdsAndJob.jobGradeIds.isempty,jobId:{}", jobId);
                    continue;
                }
                Long jobGradeId = empJobRelInfo.getLong(personInfoField);
                if (jobGradeIds.contains(jobGradeId)) {
                    fitPersonMap.put(entry.getKey(), empJobRelInfo);
                    break;
                }
                LOGGER.info("jobId:{}, jobGradeId:{}", jobId, jobGradeId);
            }
        }

        LOGGER.info("confirmPersonsByOrgIdsAndJob.beforePutPersonListToMid,fitPersonMap:{}", fitPersonMap.size());
        // Only employees found in fitPersonMap are written; the full talent-file list is passed so
        // each row can supply its talent file id.
        putPersonListToMid(assessPlanDy, fitPersonMap, talentfileInfoMaps);
        return Boolean.TRUE;
    }

    /**
     * 人员暂存到中间表
     *
     * @param assessPlanDy
     */
    private static void putPersonListToMid(DynamicObject assessPlanDy, Map<Long, DynamicObject> fitPersonMap, List<Map<String, Object>> talentfileInfoMaps) {
        // Writes TEMP mid rows for the employees selected in one batch, skipping any employee this
        // plan already has in the mid table so a repeated run does not insert them again.
        long assessPlanId = assessPlanDy.getLong("id");
        String basedOn = assessPlanDy.getString("basedon");

        List<Long> employeeIds = new ArrayList<>(fitPersonMap.keySet());
        //查询中间表中是否已存在
        INominationMidDomainService nominationMidDomainService = INominationMidDomainService.getInstance();
        // One query finds which of the selected employees this plan already has in the mid table.
        DynamicObject[] nominationMidDBs = nominationMidDomainService.queryNominationMids(employeeIds, assessPlanId, "");
        Set<Long> employeeIdDBs = ArrayUtils.isEmpty(nominationMidDBs) ? new HashSet<>() :
                Stream.of(nominationMidDBs).map(dy -> dy.getLong("employee.id")).collect(Collectors.toSet());
        DynamicObjectCollection nominationMids = new DynamicObjectCollection();

        for (Map<String, Object> talentfileInfo : talentfileInfoMaps) {
            long employeeId = TjgaObjectUtils.getLongValOfObject(talentfileInfo.get("employee"));
            DynamicObject personInfo = fitPersonMap.get(employeeId);
            if (personInfo == null) {
                LOGGER.warn("personInfo == null, employeeId：{}", employeeId);
                continue;
            }
            if (employeeIdDBs.contains(employeeId)) {
                LOGGER.info("employeeIdDBs contains, employeeId：{}", employeeId);
                continue;
            }

            // Current job, grade and level are copied from the matched relation; prepareData and
            // doEvaluating later read them back as currjob and currjobgrade or currjoblevel.
            DynamicObject nominationMidDy = new DynamicObject(MetadataServiceHelper.getDataEntityType("tjga_nominationmid"));
            nominationMidDy.set("employee", employeeId);
            nominationMidDy.set("assessol", assessPlanId);
            nominationMidDy.set("talentfile", talentfileInfo.get("id"));
            nominationMidDy.set("currjob", personInfo.get("job_id"));
            nominationMidDy.set("currjobgrade", personInfo.get("jobgrade_id"));
            nominationMidDy.set("currjoblevel", personInfo.get("joblevel_id"));

            Date gradeStartDate = TjgaObjectUtils.getDateValOfObject(personInfo.get("startdate"));
            Date deadlineDate = assessPlanDy.getDate("deadline");
            // A duration is stored only when the relation has a start date and
            // dayBefore(startDate, deadline) holds. The year difference goes to levelduration for
            // LEVEL plans and to positiongradeage otherwise.
            if (gradeStartDate != null && HRDateTimeUtils.dayBefore(gradeStartDate, deadlineDate)) {
                BigDecimal yearDiff = DateTimeUtils.getYearDiff(gradeStartDate, deadlineDate);
                String durationField = HRStringUtils.equals(basedOn, BasedOnEnum.LEVEL.getCode()) ? "levelduration" : "positiongradeage";
                nominationMidDy.set(durationField, yearDiff);
            }
            // TEMP marks a row as gathered but not yet prepared; prepareData moves it to INITED.
            nominationMidDy.set("status", NominationMidStatusEnum.TEMP.getValue());
            nominationMids.add(nominationMidDy);
        }

        nominationMidDomainService.save(nominationMids);
    }
    // endregion

    // endregion

    // region 通用操作
    private static Set<Long> getJobGradeIds(DynamicObject lowestJobgrade, DynamicObject highestJobgrade, List<DynamicObject> jobGradeRange, String seqField) {
        // Returns an empty set when the job has no rank standard or either bound is missing.
        // confirmPersonsByOrgIdsAndJob treats an empty set as "no employee on this job qualifies".
        if (jobGradeRange == null) {
            LOGGER.info("jobGradeRange == null");
            return new HashSet<>();
        }
        Set<Long> result = Sets.newHashSetWithExpectedSize(jobGradeRange.size());
        if (lowestJobgrade == null || highestJobgrade == null) {
            LOGGER.info("lowestJobgrade==null || highestJobgrade==null");
            return new HashSet<>();
        }

        // The range is inclusive by sequence, and ties are broken by id. A grade sharing the
        // lowest sequence is kept only if its id is at least the lower bound's id, and one sharing
        // the highest sequence only if its id is at most the upper bound's id.
        int lowestSeq = lowestJobgrade.getInt(seqField);
        int highestSeq = highestJobgrade.getInt(seqField);
        long lowestJobgradeId = lowestJobgrade.getLong("id");
        long highestJobgradeId = highestJobgrade.getLong("id");
        for (DynamicObject jobgrade : jobGradeRange) {
            int jobgradeseq = jobgrade.getInt(seqField);
            long jobgradeId = jobgrade.getLong("id");

            // Example with (seq, id) pairs (1,10), (2,20), (2,25), (3,30) and bounds (2,25) to
            // (3,30): 10 is dropped for its sequence, 20 for its id below 25, and the result is
            // {25, 30}.
            boolean skip = jobgradeseq < lowestSeq ||
                    jobgradeseq > highestSeq ||
                    (jobgradeseq == lowestSeq && jobgradeId < lowestJobgradeId) ||
                    (jobgradeseq == highestSeq && jobgradeId > highestJobgradeId);

            if (skip) {
                continue;
            }

            result.add(jobgrade.getLong("id"));
        }
        return result;
    }


    /**
     * Lists longer than partitionLength are split into consecutive sublists by Lists.partition.
     * Shorter lists, including an empty one, become a single part, so an empty org scope still
     * produces one part and therefore one task per part of the other dimension.
     */
    private static List<List<Long>> orgIdPartition(List<Long> orgIdAll, int partitionLength) {
        List<List<Long>> orgIdParts = new ArrayList<>(16);
        if (orgIdAll.size() > partitionLength) {
            orgIdParts = Lists.partition(orgIdAll, partitionLength);
        } else {
            orgIdParts.add(orgIdAll);
        }
        return orgIdParts;
    }


    public static List<Long> getBosOrgIdsContainsSub(List<Long> bosOrgIds) {
        // Expands business org ids through IOrgService.getAllSubordinateOrgs with the fixed first
        // and last arguments shown. The returned list is appended to the business scope in
        // findPersonsByAssessPlan.
        IOrgService orgService = ServiceFactory.getService(IOrgService.class);
        return orgService.getAllSubordinateOrgs(34L, bosOrgIds, true);
    }

    //endregion

    public static void doSomthingForGenerateAll(long assessPlanDyId) {
        // Non-sharded generation: every mid row of the plan is processed in one pass under a
        // per-plan distributed lock. If the lock is held elsewhere, it only logs and returns.
        // Unlike the sharded variant, it does not call updateNominationMain.
        LOGGER.info("Satrt doSomthingForGenerateAll, assessPlanDyId:{}", assessPlanDyId);
        String lockKey = "tjga_generate_" + assessPlanDyId;
        DLock dlock = DLock.create(lockKey);
        if (dlock.tryLock()) {
            try {
                // 根据人才评估计划过滤员工名单
                DynamicObject[] nominationMidDys = INominationMidDomainService.getInstance()
                        .queryNominationMids(assessPlanDyId, "");
                doSomthingForGenerate(assessPlanDyId, nominationMidDys);
            } catch (Throwable throwable) {
                LOGGER.error(throwable);
                // The failure is logged in full but rethrown as a KDBizException carrying only the
                // message. The finally block releases the lock in both cases.
                throw new KDBizException(throwable.getMessage());
            } finally {
                dlock.close();
            }
        } else {
            LOGGER.info("Fail to lock, assessPlanDyId:{}, lockKey:{}", assessPlanDyId, lockKey);
        }
        LOGGER.info("End doSomthingForGenerateAll, assessPlanDyId:{}", assessPlanDyId);
    }

    public static void doSomthingForGenerate(long assessPlanDyId, int shardingIndex) {
        // Sharded generation: the lock key includes the shard index, so different shards of one
        // plan can run concurrently while one shard cannot run twice at the same time.
        LOGGER.info("V1 Satrt doSomthingForGenerate, assessPlanDyId:{}, shardingIndex:{}", assessPlanDyId, shardingIndex);
        String lockKey = "tjga_generate_" + assessPlanDyId + "_" + shardingIndex;
        DLock dlock = DLock.create(lockKey);
        if (dlock.tryLock()) {
            try {
                JSONObject shardingInfo = getShardingInfo(assessPlanDyId, shardingIndex);
                // With no cache entry for the plan or for this shard, it returns early; the return
                // inside try still runs finally, so the lock is released.
                if (shardingInfo == null) {
                    LOGGER.info("shardingInfo==null,assessPlanDyId:{}, shardingIndex:{}", assessPlanDyId, shardingIndex);
                    return;
                }

                // Reads the shard's start id as stored by putCacheWithShardingInfo and loads up to
                // 1000 mid rows of this plan whose id is above it. For example, a shard stored
                // with startId 1000 reads rows with id greater than 1000.
                long startId = TjgaObjectUtils.getLongValOfObject(shardingInfo.getString("startId"));
                LOGGER.info("assessPlanDyId:{}, startId:{}", assessPlanDyId, startId);
                // 根据人才评估计划过滤员工名单
                QFilter planFilter = new QFilter("assessol", "=", assessPlanDyId);
                QFilter qFilter = new QFilter("id", ">", startId);
                DynamicObject[] nominationMidDys = INominationMidDomainService.getInstance().queryNominationMids("", new QFilter[]{planFilter, qFilter}, 1000);
                doSomthingForGenerate(assessPlanDyId, nominationMidDys);
                // Runs after every shard. The header is finalized only when no mid rows are left
                // waiting, so the last shard to finish its rows is the one that closes the
                // nomination.
                updateNominationMain(assessPlanDyId);
            } catch (Throwable throwable) {
                LOGGER.error(throwable);
                LOGGER.error("throwable.getMessage:{}", throwable.getMessage());
                throw new KDBizException(throwable.getMessage());
            } finally {
                dlock.close();
            }
        } else {
            LOGGER.info("V1 Fail to lock, assessPlanDyId:{}, shardingIndex:{}, lockKey:{}", assessPlanDyId, shardingIndex, lockKey);
        }
        LOGGER.info("V1 End doSomthingForGenerate, assessPlanDyId:{}, shardingIndex:{}", assessPlanDyId, shardingIndex);
    }

    public static void doSomthingForGenerate(long assessPlanDyId, DynamicObject[] nominationMidDys) {

        // An empty array returns before prepareData reads element 0 for the deadline.
        if (HRArrayUtils.isEmpty(nominationMidDys)) {
            LOGGER.info("nominationMidDys isEmpty");
            return;
        }
        // 数据准备
        prepareData(nominationMidDys);
        // 进行评估
        doEvaluating(assessPlanDyId, nominationMidDys);
        // 校验二次过滤
        generateNominationEntries(nominationMidDys);
    }

    private static void prepareData(DynamicObject[] nominationMidDys) {
        // All rows belong to one plan, because both callers query by plan id, so the first row's
        // deadline applies to every row.
        List<Long> employeeIds = Stream.of(nominationMidDys).map(dy -> dy.getLong("employee.id")).collect(Collectors.toList());
        Date deadlineDate = nominationMidDys[0].getDynamicObject("assessol").getDate("deadline");

        IEmpJobRelService empJobRelService = IEmpJobRelService.getInstance();
        Map<Long, Map<String, Object>> empCardFieldMap = IEmployeeService.getInstance().getCardField(employeeIds);
        // Only primary assignments are collected, so the position relations below describe each
        // employee's main job. The resulting map is keyed by employee id when it is read in the
        // loop.
        List<Long> assignmentIdList = Lists.newArrayListWithExpectedSize(10);
        if (HRMapUtils.isNotEmpty(empCardFieldMap)) {
            Collection<Map<String, Object>> empInfoList = empCardFieldMap.values();
            for (Map<String, Object> empInfo : empInfoList) {
                Long assignmentId = (Long) empInfo.get("assignment_id");
                Boolean isprimary = (Boolean) empInfo.get("assignment_isprimary");
                if (null != assignmentId && null != isprimary && isprimary) {
                    assignmentIdList.add(assignmentId);
                }
            }
        }
        //查找行政组织 主任职
        Map<Long, DynamicObject> mainEmpposorgrels = empJobRelService.getEmpposorgrelByEmployeeIds(assignmentIdList, "employee,adminorg,company");
        Map<Long, DynamicObject> diplomaMap = loadDiplomaMap(empCardFieldMap);

        for (DynamicObject nominationMidDy : nominationMidDys) {
            Long employeeId = nominationMidDy.getLong("employee.id");
            Map<String, Object> empInfo = empCardFieldMap.get(employeeId);
            //查找行政组织 主任职
            DynamicObject mainEmpposorgrel = mainEmpposorgrels.get(employeeId);
            if (mainEmpposorgrel != null) {
                nominationMidDy.set("adminorg", mainEmpposorgrel.getLong("adminorg.id"));
                nominationMidDy.set("company", mainEmpposorgrel.getLong("company.id"));
            }
            // 司龄
            BigDecimal comServiceYear = empInfo != null && !empInfo.isEmpty() ? (BigDecimal) empInfo.get("comserviceyear") : null;
            BigDecimal divisionAge = nonNegativeOrZero(comServiceYear);
            nominationMidDy.set("divisionage", divisionAge);

            // 年龄
            Date birthday = nominationMidDy.getDate("employee.birthday");
            // Age is whole years: total months divided by 12 with integer division. A birthday 371
            // months before the deadline gives 30.
            if (birthday != null && HRDateTimeUtils.dayBefore(birthday, deadlineDate)) {
                nominationMidDy.set("age", DateTimeUtils.getMonths(birthday, deadlineDate, false) / 12);
            }

            // 工龄，为空时用0，不能为负数
            BigDecimal socialWorkAge = empInfo != null && !empInfo.isEmpty() ? (BigDecimal) empInfo.get("socialworkage") : null;
            BigDecimal serviceLength = nonNegativeOrZero(socialWorkAge);
            nominationMidDy.set("servicelen", serviceLength);
            // 学历
            Long educationId = empInfo != null && !empInfo.isEmpty() ? (Long) empInfo.get("education_id") : null;
            // A null or unknown education id finds no diploma, and the diploma field is then set
            // to null.
            DynamicObject diplomaDy = diplomaMap.get(educationId);
            LOGGER.info("prepareData.diploma, employeeId:{}, educationId:{}, diplomaDy:{}, diplomaName:{}", employeeId, educationId,
                    diplomaDy != null ? diplomaDy.getLong("id") : "null",
                    diplomaDy != null ? diplomaDy.getString("name") : "null");
            nominationMidDy.set("diploma", diplomaDy);
            nominationMidDy.set("status", NominationMidStatusEnum.INITED.getValue());
        }
        // The rows are saved through the save operation with the ishasright variable set to true,
        // rather than through the domain service used elsewhere in this class.
        OperationServiceImpl operationService = new OperationServiceImpl();
        OperateOption option = OperateOption.create();
        option.setVariableValue("ishasright", "true");
        operationService.localInvokeOperation("save", nominationMidDys, option);
    }

    /**
     * Clamps a year count to be non-negative: null becomes 0, -0.5 becomes 0, and 3.2 is returned
     * unchanged.
     */
    private static BigDecimal nonNegativeOrZero(BigDecimal length) {
        if (length == null) {
            return BigDecimal.ZERO;
        }
        if (BigDecimal.ZERO.compareTo(length) > 0) {
            length = BigDecimal.ZERO;
        }
        return length;
    }

    /**
     * Collects distinct non-null, non-zero education ids from the employee cards and loads their
     * hbss_diploma records in one query, keyed by id.
     */
    private static Map<Long, DynamicObject> loadDiplomaMap(Map<Long, Map<String, Object>> empCardFieldMap) {
        Map<Long, DynamicObject> diplomaMap = new HashMap<>();
        if (HRMapUtils.isEmpty(empCardFieldMap)) {
            return diplomaMap;
        }
        Set<Long> educationIds = new HashSet<>();
        for (Map<String, Object> empInfo : empCardFieldMap.values()) {
            Long educationId = empInfo != null && !empInfo.isEmpty() ? (Long) empInfo.get("education_id") : null;
            if (educationId != null && educationId != 0L) {
                educationIds.add(educationId);
            }
        }
        if (educationIds.isEmpty()) {
            return diplomaMap;
        }
        DynamicObject[] diplomas = BusinessDataServiceHelper.load("hbss_diploma", "id,number,name",
                new QFilter[]{new QFilter("id", "in", educationIds)});
        if (!ArrayUtils.isEmpty(diplomas)) {
            for (DynamicObject dy : diplomas) {
                diplomaMap.put(dy.getLong("id"), dy);
            }
        }
        return diplomaMap;
    }

    /**
     * Resolves the responsible user for each admin org at queryDate. When an org has several
     * charge rows, the first one whose postype.id is 1010 is preferred, otherwise the first row.
     * The chosen employee ids are then mapped to user ids.
     */
    private static Map<Long, Long> getChargePersonByOrgId(List<Long> orgIds, Date queryDate) {
        Map<Long, Long> chargePersonMap = new HashMap<>(orgIds.size());
        List<Map<String, Object>> mainChargeInfoByOrg = (List<Map<String, Object>>) HRMServiceHelper.invokeHRMPService("hrpi", "IHRPIEmpSupRelService", "queryMainChargeInfoByOrg", new Object[]{orgIds, queryDate});

        // An empty remote result gives an empty map, so every entry later gets a null
        // prohandlersys.
        if (CollectionUtils.isEmpty(mainChargeInfoByOrg)) {
            return new HashMap<>(1);
        }

        Map<Long, List<Map<String, Object>>> rpcDataMap = mainChargeInfoByOrg.stream().collect(Collectors.groupingBy(map -> (Long) map.get("adminorg")));

        for (Map.Entry<Long, List<Map<String, Object>>> entry : rpcDataMap.entrySet()) {
            List<Map<String, Object>> personInfos = entry.getValue();
            if (CollectionUtils.isEmpty(personInfos)) {
                LOGGER.info("entry.getKey():{}, personInfos is Empty", entry.getKey());
                continue;
            }

            Map<String, Object> personInfo = personInfos.get(0);
            if (personInfos.size() > 1) {
                personInfo = personInfos.stream().filter(info -> TjgaObjectUtils.getLongValOfObject(info.get("postype.id")) == 1010L)
                        .findFirst().orElse(personInfo);
            }
            chargePersonMap.put(entry.getKey(), TjgaObjectUtils.getLongValOfObject(personInfo.get("employee")));
        }
        List<Long> employeeIds = new ArrayList<>(chargePersonMap.values());
        Map<Long, Long> userIdByEmpIdMap = new ExternalService().getUserIdByEmpIdList(employeeIds);
        // An org whose charge employee has no mapped user gets a null value rather than being
        // omitted.
        Map<Long, Long> result = new HashMap<>(orgIds.size());
        for (Map.Entry<Long, Long> entry : chargePersonMap.entrySet()) {
            Long userId = userIdByEmpIdMap.get(entry.getValue());
            result.put(entry.getKey(), userId);
        }
        return result;
    }

    /**
     * Computes promotion advice for a batch of mid rows. Every field name is switched between the
     * grade and the level variant by the plan's basedon value. The steps run in order:
     * setSysJobgrade proposes the next grade, completeNominationMidValue attaches the rank
     * standard and the eligibility entry for that proposal, and each eligibility group is then
     * checked against its channel rules.
     */
    private static void doEvaluating(long assessPlanDyId, DynamicObject[] nominationMidDys) {
        boolean isBasedOnGrade = isBasedOnGrade(assessPlanDyId);
        String rankGradeField = isBasedOnGrade ? "jobgradev" : "joblevelv";
        String seqField = isBasedOnGrade ? "jobgradeseq" : "joblevelseq";
        String sysField = isBasedOnGrade ? "sysjobgrade" : "sysjoblevel";
        String currField = isBasedOnGrade ? "currjobgrade" : "currjoblevel";
        String eligibilityField = isBasedOnGrade ? "jobgradevid.id" : "joblevelvid.id";
        SysAdviceReasonEnum highestEnum = isBasedOnGrade ? SysAdviceReasonEnum.GRADE_HIGHTEST : SysAdviceReasonEnum.LEVEL_HIGHTEST;
        SysProAdviceEnum sysProAdviceEnum = isBasedOnGrade ? SysProAdviceEnum.APPLY_TYPE_KEEP_GRADE : SysProAdviceEnum.APPLY_TYPE_KEEP_LEVEL;

        // 获取岗位任职资格信息
        List<Long> jobIds = Stream.of(nominationMidDys).map(dy -> dy.getLong("currjob.id")).collect(Collectors.toList());
        Map<Long, DynamicObject> rankStandards = IRankStandardDomainService.getInstance().queryRankStandardByJobIds("", jobIds);
        // The eligibility ids referenced by the rank standards are loaded in one call, so
        // completeNominationMidValue can look them up by id.
        List<Long> eligibilityIds = rankStandards.values().stream().map(dy -> dy.getLong("eligilibityv.id")).collect(Collectors.toList());
        Map<Long, DynamicObject> eligibilitys = IEligibilityDomainService.getInstance().queryEligibilitysById("", eligibilityIds);

        // For each job, the grades (or levels) from its rank standard, sorted by ascending
        // sequence; the last element is treated as the highest.
        Map<Long, List<DynamicObject>> jobGradesMap = rankStandards.entrySet().stream().collect(Collectors.toMap(Map.Entry::getKey, entry ->
                entry.getValue().getDynamicObjectCollection("rankstdrentry")
                        .stream()
                        .map(rankStdAblDy -> rankStdAblDy.getDynamicObject(rankGradeField))
                        .filter(Objects::nonNull)
                        .sorted(Comparator.comparing(jobGrade -> jobGrade.getInt(seqField)))
                        .collect(Collectors.toList()), (k1, k2) -> k1));

        // 设置系统建议的职等(职级)，已是最高级时建议维持
        setSysJobgrade(nominationMidDys, jobGradesMap, sysField, currField, highestEnum, sysProAdviceEnum);
        for (DynamicObject nominationMidDy : nominationMidDys) {
            completeNominationMidValue(nominationMidDy, rankStandards, eligibilitys, sysField, currField, rankGradeField, eligibilityField);
        }
        // Rows sharing an eligibility entry share its channel rules, so each group's filters are
        // built and queried once.
        Map<Long, List<DynamicObject>> nominationMidGroups = Stream.of(nominationMidDys)
                .collect(Collectors.groupingBy(dy -> dy.getLong("eligibilityentry.id")));
        INominationMidDomainService nominationMidDomainService = INominationMidDomainService.getInstance();
        for (List<DynamicObject> nominationMidGroup : nominationMidGroups.values()) {
            computeSingleSysProAdviceWithEligibility(nominationMidGroup, nominationMidDomainService, sysField, currField, sysProAdviceEnum);
        }
        nominationMidDomainService.save(nominationMidDys);
    }

    /**
     * Returns true, meaning grade-based, for every basedon value except LEVEL, including an empty
     * one.
     */
    private static boolean isBasedOnGrade(long assessPlanId) {
        DynamicObject dynamicObject = AssessPlanRepository.queryAssessPlanById("basedon", assessPlanId);
        String basedOn = dynamicObject.getString("basedon");
        return !HRStringUtils.equals(basedOn, BasedOnEnum.LEVEL.getCode());
    }

    /**
     * Marks the row EVALUATED and looks up the review form and eligibility entry for its proposed
     * grade. The grade id is read from sysField, which setSysJobgrade has already set to the next
     * grade. Every missing link clears the advice and sets reason NO_CONDITION.
     */
    private static void completeNominationMidValue(DynamicObject nominationMidDy, Map<Long, DynamicObject> rankStandards, Map<Long, DynamicObject> eligibilities,
                                                   String sysField, String currField, String rankGradeField, String eligibilityField) {
        nominationMidDy.set("status", NominationMidStatusEnum.EVALUATED.getValue());
        Long jobId = nominationMidDy.getLong("currjob.id");
        long jobGradeId = nominationMidDy.getLong(sysField + ".id");

        DynamicObject rankStandard = rankStandards.get(jobId);
        if (rankStandard == null) {
            nominationMidDy.set(sysField, null);
            nominationMidDy.set("sysproadvice", null);
            nominationMidDy.set("sysreason", SysAdviceReasonEnum.NO_CONDITION.getValue());
            return;
        }
        nominationMidDy.set("rankstdv", TjgaObjectUtils.getVId(rankStandard));

        DynamicObjectCollection rankStdEntry = rankStandard.getDynamicObjectCollection("rankstdrentry");
        // The review form comes from the rank-standard row whose grade equals the proposed grade,
        // and is 0 when no row matches.
        Long reviewFormVId = rankStdEntry.stream().filter(dy -> jobGradeId == dy.getLong(rankGradeField + ".id"))
                .map(dy -> dy.getLong("reviewformv.id")).findFirst().orElse(0L);
        nominationMidDy.set("reviewformv", reviewFormVId);

        Long eligibilityId = rankStandard.getLong("eligilibityv.id");
        DynamicObject eligibility = eligibilities.get(eligibilityId);

        if (eligibility == null) {
            nominationMidDy.set(sysField, null);
            nominationMidDy.set("sysproadvice", null);
            nominationMidDy.set("sysreason", SysAdviceReasonEnum.NO_CONDITION.getValue());
            return;
        }

        DynamicObjectCollection eligibilityentry = eligibility.getDynamicObjectCollection("eligibilityentry");
        if (CollectionUtils.isEmpty(eligibilityentry)) {
            LOGGER.info("eligibilityentry isEmpty, eligibilityId:{}", eligibilityId);
            nominationMidDy.set(sysField, null);
            nominationMidDy.set("sysproadvice", null);
            nominationMidDy.set("sysreason", SysAdviceReasonEnum.NO_CONDITION.getValue());
            return;
        }
        // The eligibility entry is the one whose grade id equals the proposed grade. Its rule
        // channels decide the advice in computeSingleSysProAdviceWithEligibility.
        DynamicObject entryData = eligibilityentry.stream()
                .filter(dy -> jobGradeId == dy.getLong(eligibilityField))
                .findFirst().orElse(null);

        if (entryData == null) {
            List<Long> entryGradeIds = eligibilityentry.stream().map(dy -> dy.getLong(eligibilityField)).collect(Collectors.toList());
            LOGGER.info("entryData == null, jobGradeId:{}, entryGradeIds:{}", jobGradeId, entryGradeIds);
            nominationMidDy.set(sysField, null);
            nominationMidDy.set("sysproadvice", null);
            nominationMidDy.set("sysreason", SysAdviceReasonEnum.NO_CONDITION.getValue());

            return;
        }
        // The grouping in doEvaluating is keyed on this entry's id.
        nominationMidDy.set("eligibilityentry", entryData);

    }

    /**
     * Evaluates one eligibility group. The entry's realablconentry rows are keyed by channel, and
     * a duplicate channel keeps the last row. Channel "1" holds the common rule and channel "2"
     * the green rule. Employees matching the common rule are advised to step up before the green
     * channel is checked.
     */
    private static void computeSingleSysProAdviceWithEligibility(List<DynamicObject> nominationMidGroup, INominationMidDomainService nominationMidDomainService, String sysField, String currField, SysProAdviceEnum sysProAdviceEnum) {
        // 判断员工是否满足任职资格
        List<Long> employeeIds = nominationMidGroup.stream().map(dy -> dy.getLong("employee.id")).collect(Collectors.toList());
        DynamicObject gradeEntryData = nominationMidGroup.get(0).getDynamicObject("eligibilityentry");
        if (TjgaObjectUtils.isEmpty(gradeEntryData)) {
            LOGGER.info("gradeEntryData isEmpty");
            return;
        }

        DynamicObjectCollection realablconentry = gradeEntryData.getDynamicObjectCollection("realablconentry");
        Map<String, DynamicObject> realablconsMap = realablconentry.stream().collect(Collectors.toMap(
                dy -> dy.getString("channel"), dy -> dy, (oldValue, newValue) -> newValue));

        //1 获取普通通道条件及符合条件的员工名单
        DynamicObject commonChannelDy = realablconsMap.get("1");
        String ruleCondition = commonChannelDy == null ? null : commonChannelDy.getString("rulecondition_tag");
        List<QFilter> qFilters = getQFilterFromConditionStr(ruleCondition);
        // Without a usable common rule (a missing channel-1 row counts as none), rows that have no
        // advice yet are left with empty advice, empty reason and no proposed grade, and the green
        // channel is not evaluated.
        if (CollectionUtils.isEmpty(qFilters)) {
            nominationMidGroup.forEach(nominationMidDy -> {
                if (HRStringUtils.isEmpty(nominationMidDy.getString("sysproadvice"))) {
                    nominationMidDy.set("sysproadvice", null);
                    nominationMidDy.set("sysreason", null);
                    nominationMidDy.set(sysField, null);
                }
            });
            return;
        }
        // The rule filters are evaluated against this plan's mid rows of just these employees,
        // and the matching employee ids are returned.
        qFilters.add(new QFilter("assessol", "=", nominationMidGroup.get(0).getLong("assessol.id")));
        Set<Long> fitEmployeeIds = nominationMidDomainService.queryNominationMidPersonByQFilter("employee", employeeIds, qFilters);
        LOGGER.info("computeSingleSysProAdviceWithEligibility.common, employeeIds:{}, fitEmployeeIds:{}, qFilters:{}", employeeIds,
                fitEmployeeIds, qFilters.stream().map(QFilter::toString).collect(Collectors.joining(",")));

        //1 遍历符合普通条件名单，设置员工建议升任。
        for (DynamicObject nominationMid : nominationMidGroup) {
            Long employeeId = nominationMid.getLong("employee.id");
            if (fitEmployeeIds.contains(employeeId)) {
                setSysProAdvice(nominationMid, SysProAdviceEnum.APPLY_TYPE_STEP_UP, SysAdviceReasonEnum.PASS_COMMON, sysField, currField);
            }
        }

        computeGreenChannel(realablconsMap, nominationMidGroup, fitEmployeeIds, employeeIds, sysField, currField, sysProAdviceEnum);
    }

    /**
     * Rows still without advice are resolved through the green channel. If it has no rule, all of
     * them are set to keep their grade with reason NO_PASS. setSysProAdvice ignores rows that
     * already hold advice, so common-channel step-ups are not overwritten.
     */
    private static void computeGreenChannel(Map<String, DynamicObject> realablconsMap, List<DynamicObject> nominationMidGroup, Set<Long> fitEmployeeIds, List<Long> employeeIds, String sysField, String currField, SysProAdviceEnum sysProAdviceEnum) {
        //2 找到绿色通道对应的员工
        DynamicObject greenChannelDy = realablconsMap.get("2");
        List<QFilter> greenFilters = getFitGreenFilters(greenChannelDy);
        //如果绿色通道没有配置，则未设置建议的员工均为维持，直接返回
        if (CollectionUtils.isEmpty(greenFilters)) {
            nominationMidGroup.forEach(nominationMidDy -> setSysProAdvice(nominationMidDy, sysProAdviceEnum, SysAdviceReasonEnum.NO_PASS, sysField, currField));
            return;
        }

        greenFilters.add(new QFilter("assessol", "=", nominationMidGroup.get(0).getLong("assessol.id")));
        Set<Long> fitGreenEmployeeIds = INominationMidDomainService.getInstance().queryNominationMidPersonByQFilter("employee", employeeIds, greenFilters);
        // 去除已通过普通通道的员工
        fitGreenEmployeeIds.removeAll(fitEmployeeIds);

        //2 将绿色通道对应的员工名单中，非现建议升任的，全部置为建议升任 (即绿色通道成立)
        for (DynamicObject nominationMid : nominationMidGroup) {
            Long employeeId = nominationMid.getLong("employee.id");
            if (fitGreenEmployeeIds.contains(employeeId)) {
                setSysProAdvice(nominationMid, SysProAdviceEnum.APPLY_TYPE_STEP_UP, SysAdviceReasonEnum.PASS_GREEN, sysField, currField);
                continue;
            }
            setSysProAdvice(nominationMid, sysProAdviceEnum, SysAdviceReasonEnum.NO_PASS, sysField, currField);
        }
    }

    /**
     * A missing channel-2 row yields an empty list, which computeGreenChannel treats as "no green
     * rule".
     */
    private static List<QFilter> getFitGreenFilters(DynamicObject greenChannelDy) {
        List<QFilter> qFilters = new ArrayList<>();
        if (greenChannelDy != null) {
            String ruleCondition = greenChannelDy.getString("rulecondition_tag");
            qFilters = getQFilterFromConditionStr(ruleCondition);
        }
        return qFilters;
    }

    /**
     * The first advice written wins: a row that already has advice is left untouched. Keep advice
     * resets the proposed grade to the current one, OTHER clears it, and step-up leaves in place
     * the next grade chosen by setSysJobgrade.
     */
    private static void setSysProAdvice(DynamicObject nominationMidDy, SysProAdviceEnum sysproadvice, SysAdviceReasonEnum sysreason, String sysField, String currField) {
        if (HRStringUtils.isNotEmpty(nominationMidDy.getString("sysproadvice"))) {
            return;
        }
        nominationMidDy.set("sysproadvice", sysproadvice.getValue());
        nominationMidDy.set("sysreason", sysreason.getValue());
        if (HRStringUtils.equals(SysProAdviceEnum.APPLY_TYPE_OTHER.getValue(), sysproadvice.getValue())) {
            nominationMidDy.set(sysField, null);
        } else if (HRStringUtils.equals(SysProAdviceEnum.APPLY_TYPE_KEEP_GRADE.getValue(), sysproadvice.getValue())
                || HRStringUtils.equals(SysProAdviceEnum.APPLY_TYPE_KEEP_LEVEL.getValue(), sysproadvice.getValue())) {
            nominationMidDy.set(sysField, nominationMidDy.get(currField));
        }
    }

    /**
     * Proposes the next higher grade for each row. It defaults to the current grade. A job with no
     * grade list clears the row with NO_CONDITION, and a row already at the last, highest grade
     * gets keep advice with the highest-grade reason.
     */
    private static void setSysJobgrade(DynamicObject[] nominationMidDys, Map<Long, List<DynamicObject>> jobGradesMap, String sysField, String currField, SysAdviceReasonEnum highestEnum, SysProAdviceEnum sysProAdviceEnum) {
        for (DynamicObject nominationMidDy : nominationMidDys) {
            nominationMidDy.set(sysField, nominationMidDy.get(currField));
            Long jobId = nominationMidDy.getLong("currjob.id");
            long jobGradeId = nominationMidDy.getLong(currField + ".id");
            List<DynamicObject> jobGrades = jobGradesMap.get(jobId);
            if (CollectionUtils.isEmpty(jobGrades)) {
                // 职等字段空 人工确认
                nominationMidDy.set(sysField, null);
                nominationMidDy.set("sysproadvice", null);
                nominationMidDy.set("sysreason", SysAdviceReasonEnum.NO_CONDITION.getValue());
                continue;
            }
            if (jobGradeId == jobGrades.get(jobGrades.size() - 1).getLong("id")) {
                setSysProAdvice(nominationMidDy, sysProAdviceEnum, highestEnum, sysField, currField);
                continue;
            }


            // 指向职等族系中下一个更高的职等
            int index = 0;
            for (DynamicObject jobGrade : jobGrades) {
                index++;
                if (jobGrade.getLong("id") == jobGradeId) {
                    break;
                }
            }
            // Reaching the end without a match means the current grade is not in the job's list,
            // so the row goes to manual confirmation. A match on the last element never gets here
            // because it was handled above as the highest grade.
            if (index == jobGrades.size()) {
                // 人工确认
                nominationMidDy.set(sysField, null);
                nominationMidDy.set("sysproadvice", null);
                nominationMidDy.set("sysreason", SysAdviceReasonEnum.NO_CONDITION.getValue());
                continue;
            }
            nominationMidDy.set(sysField, jobGrades.get(index));
        }
    }

    /**
     * Parses a serialized FilterCondition, falling back to TjgaObjectUtils' JSON parsing if
     * SerializationUtils throws. A blank string yields an empty list. The condition is built
     * against tjga_conditionrule metadata, and only the combined QFilter is returned; getQFilters
     * is used only for logging.
     */
    public static List<QFilter> getQFilterFromConditionStr(String ruleCondition) {
        FilterCondition condition;
        try {
            condition = HRStringUtils.isEmpty(ruleCondition) ? null : SerializationUtils.fromJsonString(ruleCondition, FilterCondition.class);
        } catch (Exception exception) {
            condition = TjgaObjectUtils.getObjectFromJSONStr(ruleCondition, FilterCondition.class);
        }

        if (condition == null) {
            LOGGER.info("condition == null, ruleCondition:{}", ruleCondition);
            return new ArrayList<>();
        }

        MainEntityType entityType = MetadataServiceHelper.getDataEntityType("tjga_conditionrule");
        FilterBuilder filterBuilder = new FilterBuilder(entityType, condition);
        filterBuilder.buildFilter();
        QFilter qFilter = filterBuilder.getQFilter();
        List<QFilter> qFilterList = filterBuilder.getQFilters();
        LOGGER.info("qFilter:{}, ruleCondition:{}", qFilter == null ? "null" : qFilter.toString(), ruleCondition);
        LOGGER.info("qFilterList:{}", CollectionUtils.isEmpty(qFilterList) ? "null" : qFilterList.stream().map(QFilter::toString).collect(Collectors.joining(",")));
        return Lists.newArrayList(qFilter);
    }

    // region 二次过滤
    private static void generateNominationEntries(DynamicObject[] nominationMidDys) {

        // Turns evaluated mid rows into nomination entries. Each entry's responsible user comes
        // from the charge person of the talent file's affiliate admin org, as of the plan's create
        // time.
        List<Long> orgIds = Stream.of(nominationMidDys).map(dy -> TjgaObjectUtils.getLongValOfObject(dy.get("talentfile.affiliateadminorg"))).collect(Collectors.toList());
        Date date = nominationMidDys[0].getDate("assessol.createtime");
        Map<Long, Long> chargePersonInfoMap = getChargePersonByOrgId(orgIds, date);

        INominationDomainService nominationDomainService = INominationDomainService.getInstance();
        List<Long> employeeIds = Stream.of(nominationMidDys).map(dy -> dy.getLong("employee.id")).collect(Collectors.toList());

        //根据人才评估计划，反查分配提名
        Long currentAssessPlanId = nominationMidDys[0].getLong("assessol.id");
        // The current plan's nomination header, which becomes the parent of every new entry.
        DynamicObject curNominationMain = nominationDomainService.queryNominationByAssessPlan(currentAssessPlanId, "assessplan");

        //在生效期内的分配提名中根据员工匹配移除提名成功数据
        List<Long> assessPlanIds = IAssessPlanDomainService.getInstance().queryAssessPlanIdsInProcess(new Date());
        assessPlanIds.remove(currentAssessPlanId);
        Set<Long> nominationMainIds = nominationDomainService.queryNominationMainIds(assessPlanIds);
        // Employees who already appear in those plans' nomination entries get ispush FALSE and a
        // lastassessol link to that earlier plan.
        Map<Long, DynamicObject> existedEmployeeMap = nominationDomainService.queryEmployeeIdsInEntry(employeeIds, nominationMainIds);

        DynamicObjectCollection nominationEntrys = new DynamicObjectCollection();
        // The field mapping is loaded once and reused for every row.
        DynamicObjectCollection fieldMapCollection = FieldMapMangerApplicationService.
                getInstance().getFieldCollectionByFieldMap("tjga_nominationmid", "tjga_nominationentry", FIELD_MAP_ID);

        for (DynamicObject nominationMidDy : nominationMidDys) {

            Long employeeId = nominationMidDy.getLong("employee.id");
            DynamicObject nominationEntryDy = new DynamicObject(MetadataServiceHelper.getDataEntityType("tjga_nominationentry"));

            //基于字段映射拷贝数据
            FieldMapMangerApplicationService.
                    getInstance().copyByFieldMap(nominationMidDy, nominationEntryDy, fieldMapCollection);

            // 设置分配提名
            nominationEntryDy.set("nomination", curNominationMain);
            nominationEntrys.add(nominationEntryDy);
            //过滤是否存在在生效期内的分配提名数据中，从而是否需要推送
            DynamicObject nominationEntryFromDB = existedEmployeeMap.get(employeeId);
            if (nominationEntryFromDB != null) {
                nominationEntryDy.set("ispush", Boolean.FALSE);
                //上次人才评估计划
                nominationEntryDy.set("lastassessol", TjgaObjectUtils.getLongValOfObject(nominationEntryFromDB.get("nomination.assessplan")));
            } else {
                nominationEntryDy.set("ispush", Boolean.TRUE);
            }

            // COMPLETE is stored on the mid row in the same transaction as the entries, so
            // countWaitComplete only drops once the entries exist.
            nominationMidDy.set("status", NominationMidStatusEnum.COMPLETE.getValue());
            long affiliateadminOrgId = TjgaObjectUtils.getLongValOfObject(nominationMidDy.get("talentfile.affiliateadminorg"));
            LOGGER.info("generateNominationEntries.chargePersonInfoMap:{}", chargePersonInfoMap);
            LOGGER.info("generateNominationEntries.affiliateadminOrgId:{}", affiliateadminOrgId);
            Long userId = chargePersonInfoMap.get(affiliateadminOrgId);
            nominationEntryDy.set("prohandlersys", userId);
            //将员工id带入分配提名明细
            nominationEntryDy.set("employee", employeeId);

            //将人才档案的组织与挂靠行政组织带入分配提名明细
            DynamicObject talentfile = nominationMidDy.getDynamicObject("talentfile");
            if (talentfile != null) {
                nominationEntryDy.set("org", talentfile.get("org"));
                nominationEntryDy.set("affiliateadminorg", talentfile.get("affiliateadminorg"));
            }
        }

        //保存中间表，生成分配提名数据
        TXHandle txHandle = TX.required();
        try {
            INominationMidDomainService.getInstance().save(nominationMidDys);
            nominationDomainService.saveEntry(nominationEntrys);
            txHandle.commit();
        } catch (Exception exception) {
            LOGGER.error(exception);
            txHandle.markRollback();
            updateNominationMainStatus(curNominationMain.getLong("assessplan.id"), NominationStatusEnum.ENTRY_ERROR);
            throw new KDBizException(exception.getMessage());
        } finally {
            txHandle.close();
        }
    }

    /**
     * Finalizes the header once no mid rows of the plan are waiting. The total and step-up counts
     * are taken from the mid table before it is deleted, so that order must be kept. The sharding
     * cache entry is removed in the same try block. Shards of one plan that finish together
     * finalize one at a time under a per-plan lock, and a header already COMPLETE is left as it
     * is, since its mid rows are gone.
     */
    public static void updateNominationMain(long assessPlanDyId) {
        int waitingCount = INominationMidDomainService.getInstance().countWaitComplete(assessPlanDyId);
        if (waitingCount != 0) {
            return;
        }

        //全部处理完成后，更新分配提名的状态与人数
        DLock dlock = DLock.create("tjga_generate_main_" + assessPlanDyId);
        dlock.lock();
        TXHandle txHandle = TX.required();
        try {
            INominationDomainService nominationDomainService = INominationDomainService.getInstance();
            DynamicObject nominationDy = nominationDomainService.queryNominationByAssessPlan(assessPlanDyId, "");
            if (HRStringUtils.equals(nominationDy.getString("status"), NominationStatusEnum.COMPLETE.getValue())) {
                return;
            }
            nominationDy.set("status", NominationStatusEnum.COMPLETE.getValue());

            int personAllNum = INominationMidDomainService.getInstance().count(assessPlanDyId);
            nominationDy.set("personnum", personAllNum);

            int sysproUpNum = INominationMidDomainService.getInstance().countWithAdviceUp(assessPlanDyId);
            nominationDy.set("syspronum", sysproUpNum);
            nominationDomainService.save(nominationDy);

            //清理中间表数据与分片缓存
            INominationMidDomainService.getInstance().delete(assessPlanDyId);
            deleteShardingInfo(assessPlanDyId);
            txHandle.commit();
            LOGGER.info("updateNominationMain:{}", assessPlanDyId);
        } catch (Exception exception) {
            LOGGER.error(exception);
            txHandle.markRollback();
            throw new KDBizException(exception.getMessage());
        } finally {
            txHandle.close();
            dlock.close();
        }
    }

    /**
     * Stores one cache entry per plan, mapping each shard name to its startId, a status of "0" and
     * a creation time, plus fragmentNum. getShardingInfo(plan, index) looks shards up by the
     * decimal index string, so shard names must match those strings. For example, names "1" and
     * "2" with values 0 and 1000.
     */
    public static void putCacheWithShardingInfo(long assessPlanDyId, List<ShardingParam> shardingParamList) {
        IHRAppCache cache = HRAppCache.get("EvalShardingInfo");
        JSONObject jsonObject = new JSONObject();
        shardingParamList.forEach(shardingParam -> {
            JSONObject shardingObject = new JSONObject();
            shardingObject.put("startId", shardingParam.getValue());
            shardingObject.put("status", "0");
            shardingObject.put("createtime", new Date());
            jsonObject.put(shardingParam.getName(), shardingObject);
        });
        jsonObject.put("fragmentNum", shardingParamList.size());
        cache.put(String.valueOf(assessPlanDyId), jsonObject);
    }

    /**
     * Returns null when no sharding entry exists for the plan, for example after
     * updateNominationMain has removed it.
     */
    public static JSONObject getShardingInfo(long assessPlanDyId) {
        IHRAppCache cache = HRAppCache.get("EvalShardingInfo");
        return cache.get(String.valueOf(assessPlanDyId), JSONObject.class);
    }

    /**
     * Returns null when either the plan entry or the shard is missing; doSomthingForGenerate then
     * skips the shard.
     */
    public static JSONObject getShardingInfo(long assessPlanDyId, int shardingIndex) {
        JSONObject jsonObject = getShardingInfo(assessPlanDyId);
        if (jsonObject == null) {
            return null;
        }
        return jsonObject.getJSONObject(String.valueOf(shardingIndex));
    }

    /**
     * Removes the plan's whole sharding entry, including every shard's start id.
     */
    public static void deleteShardingInfo(long assessPlanDyId) {
        IHRAppCache cache = HRAppCache.get("EvalShardingInfo");
        cache.remove(String.valueOf(assessPlanDyId));
    }

    /**
     * Sets only the header status; the counts are left unchanged.
     */
    public static void updateNominationMainStatus(long assessPlanDyId, NominationStatusEnum statusEnum) {
        // 更新分配提名状态
        INominationDomainService nominationDomainService = INominationDomainService.getInstance();
        DynamicObject nominationDy = nominationDomainService.queryNominationByAssessPlan(assessPlanDyId, "status");
        nominationDy.set("status", statusEnum.getValue());
        nominationDomainService.save(nominationDy);
    }
    // endregion

    /**
     * 基于传入的行政组织id和业务组织id获取对应的人才档案信息
     *
     * @param buIds
     * @param adminOrgIds
     * @param startId
     * @param size
     * @return
     */
    public static List<Map<String, Object>> queryTalentFileInfo(List<Long> buIds, List<Long> adminOrgIds, Long startId, Integer size) {
        Map<String, Object> paramMap = new HashMap<>(16);
        // lastId is sent only for paged calls. findPersonsByOrgIdsAndJob's first page passes 0,
        // while its single-query path passes null, so that request carries no lastId.
        if (startId != null) {
            paramMap.put("lastId", startId);
        }
        paramMap.put("size", size);
        TalentFileApplicationService talentFileApplicationService = new TalentFileApplicationService();
        return talentFileApplicationService.queryTalentFileInfo(buIds, adminOrgIds, paramMap);
    }

}
