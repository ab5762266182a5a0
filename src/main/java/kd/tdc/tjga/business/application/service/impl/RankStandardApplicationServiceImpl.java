/*
 * Serves rank standard records: duplicate checks by number and by job, a per-session cache of
 * preview parameters, lookup of the next job grade or job level in a standard's entries, and a
 * batch scan that sets or clears each standard's isexistexception flag. The scan loads every
 * current, enabled standard with status "C" and fetches job grade ranges and eligibility records
 * for all of them up front. It then runs three checks on each standard in a fixed order: grade
 * range, capability items, eligibility. The first mismatch ends that standard's checks. New
 * version copies are collected along the way and handed to the history model service in a single
 * call at the end.
 */
package kd.tdc.tjga.business.application.service.impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.api.EnumResponseCode;
import kd.hr.hbp.common.api.HrApiResponse;
import kd.hr.hbp.common.cache.HRAppCache;
import kd.hr.hbp.common.cache.IHRAppCache;
import kd.hr.hbp.common.model.history.param.HisCreateVersionParam;
import kd.hr.hbp.common.model.history.param.HisCreateVersionReturnData;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.tdcs.bussiness.dto.JobLevelGradeRangeInfo;
import kd.tdc.tdcs.bussiness.infrastructure.client.history.service.IHistoryModelService;
import kd.tdc.tdcs.bussiness.infrastructure.client.job.service.IJobService;
import kd.tdc.tjga.business.application.service.IRankStandardApplicationService;
import kd.tdc.tjga.business.domain.baseconfig.HbssRepository;
import kd.tdc.tjga.business.domain.baseconfig.service.IEligibilityDomainService;
import kd.tdc.tjga.business.domain.baseconfig.service.IRankStandardDomainService;

/**
 * Holds no state of its own; every method gets the domain and client services through their
 * getInstance calls.
 */
public class RankStandardApplicationServiceImpl implements IRankStandardApplicationService {
    private static final Log LOGGER = LogFactory.getLog(RankStandardApplicationServiceImpl.class);

    /**
     * 根据编码判重
     *
     * @param rankStandardInfo
     * @return
     */
    @Override
    public boolean checkIfDuplicateByNumber(DynamicObject rankStandardInfo) {
        String number = rankStandardInfo.getString("number");
        long createOrgId = rankStandardInfo.getLong("createorg.id");
        String properties = "createorg,number,boid";
        DynamicObject rankStandardDB = IRankStandardDomainService.getInstance().queryRankStandardByNumber(properties, number, createOrgId);
        // A record only counts as a duplicate when its boid differs from the stored one, so saving
        // the same business object again (for example, a new version) is not reported; the number
        // is matched only within the same create org.
        return rankStandardDB != null && rankStandardInfo.getLong("boid") != rankStandardDB.getLong("boid");
    }

    /**
     * 根据关联岗位判重
     *
     * @param rankStandardInfo
     * @return
     */
    @Override
    public boolean checkIfDuplicateByJob(DynamicObject rankStandardInfo) {
        long jobId = rankStandardInfo.getLong("job.id");
        DynamicObject rankStandardDB = IRankStandardDomainService.getInstance().queryRankStandardByJobId("job,boid", jobId);
        // Unlike the number check, this lookup does not limit the match to the create org, so one
        // standard per job is enforced across all orgs.
        return rankStandardDB != null && rankStandardInfo.getLong("boid") != rankStandardDB.getLong("boid");
    }

    /**
     * 把要预览的篇制表参数缓存起来
     *
     * @param customParamsStr
     */
    @Override
    public void putCacheForPreviewEvalScm(String customParamsStr) {
        IHRAppCache cache = HRAppCache.get("tjga_PreviewEvalScm");
        // The key is the global session id, so each session keeps its own preview parameters and a
        // later put replaces the earlier one.
        cache.put(RequestContext.getOrCreate().getGlobalSessionId(), customParamsStr);
    }

    /**
     * 获取要预览的篇制表customParams（参数字符串）
     *
     * @return
     */
    @Override
    public String getParamsStrForPreviewEvalScm() {
        IHRAppCache cache = HRAppCache.get("tjga_PreviewEvalScm");
        // Reads whatever putCacheForPreviewEvalScm stored for the same global session id.
        String customParamsStr = cache.get(RequestContext.getOrCreate().getGlobalSessionId(), String.class);
        LOGGER.info("customParamsStr:{}", customParamsStr);
        return customParamsStr;
    }

    /**
     * 清除“预览编制表”缓存参数
     */
    @Override
    public void clearCacheForPreviewEvalScm() {
        IHRAppCache cache = HRAppCache.get("tjga_PreviewEvalScm");
        // Removes only this session's entry; call it after the preview so a later preview does not
        // pick up stale parameters.
        cache.remove(RequestContext.getOrCreate().getGlobalSessionId());
    }

    /**
     * Returns the grade that follows currJobGradeId in the standard's entries ordered by
     * jobgradeseq. The highest grade returns itself, and an id not found returns null. Example:
     * grades A, B, C with seq 1, 2, 3; current B gives C, current C gives C, current X gives null.
     */
    @Override
    public DynamicObject getNextJobGrade(long rankStandardId, long currJobGradeId) {
        // A zero id means nothing is selected, so no lookup is made.
        if(rankStandardId ==0 || currJobGradeId==0){
            return null;
        }
        DynamicObject rankStandard = IRankStandardDomainService.getInstance().queryRankStandardById("job.rankstdrentry,rankstdrentry.jobgradev",rankStandardId);
        // Entries without a grade are dropped and the rest are sorted ascending, so the last
        // element is the highest grade; the list is not de-duplicated, so a grade used by several
        // entries appears several times in a row.
        List<DynamicObject> jobGrades = rankStandard.getDynamicObjectCollection("rankstdrentry").stream().map(rankStdEntryDy -> rankStdEntryDy.getDynamicObject("jobgradev"))
                .filter(Objects::nonNull).sorted(Comparator.comparing(jobGrade -> jobGrade.getInt("jobgradeseq"))).collect(Collectors.toList());
        if(!CollectionUtils.isEmpty(jobGrades)){
            DynamicObject highestGrade = jobGrades.get(jobGrades.size() - 1);
            //最后一项
            if(currJobGradeId == highestGrade.getLong("id")){
                return highestGrade;
            }
            // index is incremented before the comparison, so after the break it already points at
            // the element after the match; if nothing matches, the loop leaves index equal to the
            // size.
            int index = 0;
            for(DynamicObject jobGrade :jobGrades){
                ++index;
                if(jobGrade.getLong("id") == currJobGradeId){
                    break;
                }
            }
            if (index == jobGrades.size()){
                return null;
            }
            return jobGrades.get(index);
        }
        return null;
    }

    /**
     * Any failure, including the history service error thrown by updateRankStdBatch, is logged
     * with its cause and then replaced by one generic KDBizException. Nothing is submitted before
     * the loop ends, so a failure during the checks sends no versions at all.
     */
    @Override
    public void updateRankStandardIsExistException() {
        try {
            DynamicObject[] rankStandardDys = getRankStdDyns();
            // Both lookup maps are built once from the whole array, so the per-standard checks
            // need no queries of their own except the capability item query.
            Map<Long, JobLevelGradeRangeInfo> jobIdToJobLevelGradeMap = getJobIdToJobLevelGradeMap(rankStandardDys);
            DynamicObjectCollection needUpdateRankStandDys = new DynamicObjectCollection();
            // Used only to create empty tjga_rankstandardinfo objects that receive the copied
            // versions.
            HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tjga_rankstandardinfo");
            Map<Long, DynamicObject> idToEligibilityMap = getIdToEligibilityMap(rankStandardDys);
            Map<Long, DynamicObject> boidToEligibilityMap = getBoidToEligibilityMap(rankStandardDys);
            for (DynamicObject rankStandardDy : rankStandardDys) {
                computeRankStdSingle(rankStandardDy, jobIdToJobLevelGradeMap, serviceHelper, needUpdateRankStandDys, idToEligibilityMap, boidToEligibilityMap);
            }
            updateRankStdBatch(needUpdateRankStandDys);
        } catch (Exception exception) {
            LOGGER.error("updateRankStandardIsExistException-error:", exception);
            throw new KDBizException(ResManager.loadKDString("检查是否存在异常失败，请处理", "RankStandardApplicationServiceImpl_0", "tdc-tjga-business", new Object[0]));
        }

    }


    /**
     * Same algorithm as getNextJobGrade, applied to job levels sorted by joblevelseq: the highest
     * level returns itself, and an unknown id or a zero id returns null.
     */
    @Override
    public DynamicObject getNextJobLevel(long rankStandardId, long currJobLevelId) {

        if(rankStandardId ==0 || currJobLevelId == 0){
            return null;
        }

        DynamicObject rankStandard = IRankStandardDomainService.getInstance().queryRankStandardById("job.rankstdrentry,rankstdrentry.joblevelv",rankStandardId);
        List<DynamicObject> jobLevels = rankStandard.getDynamicObjectCollection("rankstdrentry").stream().map(rankStdEntryDy -> rankStdEntryDy.getDynamicObject("joblevelv"))
                .filter(Objects::nonNull).sorted(Comparator.comparing(jobLevel -> jobLevel.getInt("joblevelseq"))).collect(Collectors.toList());
        if(!CollectionUtils.isEmpty(jobLevels)){
            DynamicObject highestLevel = jobLevels.get(jobLevels.size() - 1);
            //最后一项
            if(currJobLevelId == highestLevel.getLong("id")){
                // index counts through the match, so jobLevels.get(index) is the next level;
                // reaching the size means the current level was not found.
                return highestLevel;
            }
            int index = 0;
            for(DynamicObject jobLevel :jobLevels){
                ++index;
                if(jobLevel.getLong("id") == currJobLevelId){
                    break;
                }
            }
            if (index == jobLevels.size()){
                return null;
            }
            return jobLevels.get(index);
        }

        return null;
    }

    /**
     * getRankStdDyns
     *
     * @return
     */
    private DynamicObject[] getRankStdDyns() {
        // Only current versions that are enabled and in status "C" are scanned; these are the
        // versions a new copy is based on.
        QFilter statusFilter = new QFilter("status", "=", "C");
        QFilter enableFilter = new QFilter("enable", "=", "1");
        QFilter isCurrentVersionFilter = new QFilter("iscurrentversion", "=", "1");
        return IRankStandardDomainService.getInstance().queryRankStandards("", new QFilter[]{statusFilter, enableFilter, isCurrentVersionFilter});
    }

    /**
     * getJobIdToJobLevelGradeMap
     *
     * @param rankStandardDys
     * @return
     */
    private Map<Long, JobLevelGradeRangeInfo> getJobIdToJobLevelGradeMap(DynamicObject[] rankStandardDys) {
        // Standards without a job (id 0) are left out, and the set asks only once for jobs shared
        // by several standards.
        Set<Long> jobIds = Arrays.stream(rankStandardDys).filter(dy -> dy.getLong("job.id") != 0).map(dy -> dy.getLong("job.id")).collect(Collectors.toSet());
        return IJobService.getInstance().getJobLevelGradeRangeInfoByJobIds(new ArrayList<>(jobIds));
    }

    /**
     * getIdToEligibilityMap
     *
     * @param rankStandardDys
     * @return
     */
    private Map<Long, DynamicObject> getIdToEligibilityMap(DynamicObject[] rankStandardDys) {
        // Keys are eligibility version ids, read by compareEligibility as the version the standard
        // references.
        Set<Long> eligibilityVids = Arrays.stream(rankStandardDys).filter(dy -> !HRObjectUtils.isEmpty(dy.getDynamicObject("eligilibityv"))).map(dy -> dy.getLong("eligilibityv.id")).collect(Collectors.toSet());
        return IEligibilityDomainService.getInstance().queryEligibilitysById("", new ArrayList<>(eligibilityVids));
    }

    /**
     * getBoidToEligibilityMap
     *
     * @param rankStandardDys
     * @return
     */
    private Map<Long, DynamicObject> getBoidToEligibilityMap(DynamicObject[] rankStandardDys) {
        // Passes boids to the same by-id query, so the map holds the records whose id equals each
        // boid; compareEligibility reads their sourcevid as the latest version.
        Set<Long> eligibilityBoids = Arrays.stream(rankStandardDys).filter(dy -> !HRObjectUtils.isEmpty(dy.getDynamicObject("eligilibityv"))).map(dy -> dy.getDynamicObject("eligilibityv").getLong("boid")).collect(Collectors.toSet());
        return IEligibilityDomainService.getInstance().queryEligibilitysById("", new ArrayList<>(eligibilityBoids));
    }


    /**
     * 计算单个职级标准是否存在异常
     *
     * @param rankStandardDy          rankStandardDy
     * @param jobIdToJobLevelGradeMap jobIdToJobLevelGradeMap
     * @param serviceHelper           serviceHelper
     * @param needUpdateRankStandDys  needUpdateRankStandDys
     * @param idToEligibilityMap      idToEligibilityMap
     * @param boidToEligibilityMap    boidToEligibilityMap
     */
    private void computeRankStdSingle(DynamicObject rankStandardDy,
                                      Map<Long, JobLevelGradeRangeInfo> jobIdToJobLevelGradeMap, HRBaseServiceHelper serviceHelper,
                                      DynamicObjectCollection needUpdateRankStandDys, Map<Long, DynamicObject> idToEligibilityMap,Map<Long, DynamicObject> boidToEligibilityMap) {
        // A standard without a job skips every check and keeps its flag unchanged.
        if (rankStandardDy.getLong("job.id") == 0) {
            return;
        }
        String isExistException = rankStandardDy.getString("isexistexception");
        // When the job has no range info, or the info has no ranges, the list is empty: a standard
        // with grade entries then mismatches on size, while one with no entries passes.
        JobLevelGradeRangeInfo jobLevelGradeRangeInfo = jobIdToJobLevelGradeMap.get(rankStandardDy.getLong("job.id"));
        List<DynamicObject> originalJobGradeRanges;
        if (Objects.isNull(jobLevelGradeRangeInfo)) {
            originalJobGradeRanges = new ArrayList<>();
        } else {
            originalJobGradeRanges = jobLevelGradeRangeInfo.getJobgradeRanges();
            if (Objects.isNull(originalJobGradeRanges)) {
                originalJobGradeRanges = new ArrayList<>();
            }
        }
        DynamicObjectCollection ablEntryDys = rankStandardDy.getDynamicObjectCollection("rankstdablentry");
        if (Objects.isNull(ablEntryDys)) {
            ablEntryDys = new DynamicObjectCollection();
        }
        // The checks return true on the first mismatch and stop, so a standard gets at most one
        // copy per run.
        boolean isException = compareJobGradeRange(ablEntryDys, isExistException, serviceHelper, needUpdateRankStandDys, rankStandardDy, originalJobGradeRanges);
        if (isException) {
            return;
        }
        isException = compareCapItem(ablEntryDys, isExistException, serviceHelper, needUpdateRankStandDys, rankStandardDy);
        if (isException) {
            return;
        }
        isException = compareEligibility(rankStandardDy, idToEligibilityMap, boidToEligibilityMap, isExistException, serviceHelper, needUpdateRankStandDys);
        if (isException) {
            return;
        }
        // Reached only when all three checks pass. A standard flagged "1" gets a copy with "0" to
        // clear it; any other value produces nothing.
        if (HRStringUtils.equals("1", isExistException)) {
            DynamicObject newRankStandardDy = serviceHelper.generateEmptyDynamicObject();
            // ignoreFields keeps id, sourcevid, iscurrentversion, bsed and firstbsed out of the
            // copy, and bsed is then set to the current time.
            HRDynamicObjectUtils.copy(rankStandardDy, newRankStandardDy, ignoreFields());
            newRankStandardDy.set("bsed", new Date());
            newRankStandardDy.set("isexistexception", "0");
            needUpdateRankStandDys.add(newRankStandardDy);
        }
    }

    private boolean compareJobGradeRange(DynamicObjectCollection ablEntryDys, String isExistException, HRBaseServiceHelper serviceHelper, DynamicObjectCollection needUpdateRankStandDys, DynamicObject rankStandardDy, List<DynamicObject> originalJobGradeRanges) {
        // The TreeSet keyed on jobgrade.id keeps the first entry for each grade, so entries with
        // grades 5, 5, 7 become two entries. Entries with no grade all read 0 and collapse into
        // one entry that still counts toward the size.
        ArrayList<DynamicObject> distinctJobGradeAblEntryDys = ablEntryDys.stream().collect(Collectors.collectingAndThen(Collectors.toCollection(() -> new TreeSet<>(Comparator.comparing(dy -> dy.getLong("jobgrade.id")))), ArrayList::new));
        // A different count means the ranges differ. Example: three job ranges against two
        // distinct grades returns true.
        if (originalJobGradeRanges.size() != distinctJobGradeAblEntryDys.size()) {
            // An already flagged standard gets no new copy but still returns true, so the later
            // checks and the clearing step are skipped and the flag stays "1".
            if (!HRStringUtils.equals(isExistException, "1")) {
                newRankVersionDy(serviceHelper, rankStandardDy, needUpdateRankStandDys);
            }
            LOGGER.info(ResManager.loadKDString("职等范围不一致:{}", "RankStandardAppService_2", "tdc-tjga-business", new Object[0]), rankStandardDy.getString("number"));
            return true;
        }
        // Both sides are empty here, so there is no grade mismatch.
        if (originalJobGradeRanges.size() == 0) {
            return false;
        } else {
            List<Long> jobGradeIds = distinctJobGradeAblEntryDys.stream().map(dy -> dy.getLong("jobgrade.id")).collect(Collectors.toList());
            LOGGER.info("{},originalJobGradeRanges:{},jobGradeIds:{}",new Object[]{rankStandardDy.getString("number"),originalJobGradeRanges,jobGradeIds});
            // With equal sizes and distinct ids, finding every job range id among the entry grades
            // means the two sets are equal; one missing id is a mismatch.
            for (DynamicObject originalJobGradeRange : originalJobGradeRanges) {
                long originalJobGradeId = originalJobGradeRange.getLong("id");
                if (!jobGradeIds.contains(originalJobGradeId)) {
                    if (!HRStringUtils.equals(isExistException, "1")) {
                        newRankVersionDy(serviceHelper, rankStandardDy, needUpdateRankStandDys);
                    }
                    LOGGER.info(ResManager.loadKDString("职等不包含:{},jobGradeIds:{},originalJobGradeId:{}", "RankStandardAppService_3", "tdc-tjga-business", new Object[0]), rankStandardDy.getString("number"), jobGradeIds, originalJobGradeId);
                    return true;
                }
            }
        }
        return false;
    }

    private boolean compareCapItem(DynamicObjectCollection ablEntryDys, String isExistException, HRBaseServiceHelper serviceHelper, DynamicObjectCollection needUpdateRankStandDys, DynamicObject rankStandardDy) {
        // 检查能力素质项
        Set<Long> itemBoids = ablEntryDys.stream().filter(dy -> dy.getLong("capitemv.id") != 0).map(dy -> dy.getDynamicObject("capitemv").getLong("boid")).collect(Collectors.toSet());
        // Fetches the latest capability item records for the referenced boids; the map goes from
        // boid to sourcevid, and on a repeated boid the later record wins.
        DynamicObject[] capacityItemsLast = HbssRepository.queryCapacityItems(itemBoids);
        Map<Long, Long> capacityItemIdMap = Arrays.stream(capacityItemsLast).collect(Collectors.toMap(item -> item.getLong("boid"), item -> item.getLong("sourcevid"), (oldValue, newValue) -> newValue));
        // 去重能力素质项
        ArrayList<DynamicObject> distinctCapItemAblEntryDys = ablEntryDys.stream().collect(Collectors.collectingAndThen(Collectors.toCollection(() -> new TreeSet<>(Comparator.comparing(dy -> dy.getLong("capitemv.id")))), ArrayList::new));
        // Entries are de-duplicated by capitemv.id, so each referenced item version is checked
        // once; entries without an item collapse into one and are skipped by the emptiness check.
        for (DynamicObject distinctCapItemAblEntryDy : distinctCapItemAblEntryDys) {
            DynamicObject itemDy = distinctCapItemAblEntryDy.getDynamicObject("capitemv");
            if (HRObjectUtils.isEmpty(itemDy)) {
                continue;
            }
            long itemBoid = itemDy.getLong("boid");
            Long sourceVid = capacityItemIdMap.get(itemBoid);
            // A mismatch occurs when the latest record of the item points to a different version
            // than the entry references; a boid the query did not return is not treated as a
            // mismatch. Example: an entry on version 101 whose latest sourcevid is 102 returns
            // true.
            if (Objects.nonNull(sourceVid) && sourceVid != itemDy.getLong("id")) {
                if (!HRStringUtils.equals(isExistException, "1")) {
                    newRankVersionDy(serviceHelper, rankStandardDy, needUpdateRankStandDys);
                }
                LOGGER.info(ResManager.loadKDString("能力素质项范围不一致:{}", "RankStandardAppService_4", "tdc-tjga-business", new Object[0]), rankStandardDy.getString("number"));
                return true;
            }
        }
        return false;
    }

    /**
     * A standard without eligibility passes. Unlike the other checks, the mismatch is logged only
     * when a new copy is created.
     */
    private boolean compareEligibility(DynamicObject rankStandardDy, Map<Long, DynamicObject> idToEligibilityMap, Map<Long, DynamicObject> boidToEligibilityMap, String isExistException, HRBaseServiceHelper serviceHelper, DynamicObjectCollection needUpdateRankStandDys) {
        // 检查申请资格
        DynamicObject eligibilityDy = rankStandardDy.getDynamicObject("eligilibityv");
        if (!HRObjectUtils.isEmpty(eligibilityDy)) {
            DynamicObject versionEligibilityDy = idToEligibilityMap.get(eligibilityDy.getLong("id"));
            long eligibilityBoid = eligibilityDy.getLong("boid");
            DynamicObject eligibilityLastDy = boidToEligibilityMap.get(eligibilityBoid);
            // 版本数据申请资格没有找到、最新数据申请资格没有找到、版本申请资格id!= 最新申请资格的vid列表 都是异常数据
            if (Objects.isNull(versionEligibilityDy) || Objects.isNull(eligibilityLastDy)) {
                if (!HRStringUtils.equals(isExistException, "1")) {
                    newRankVersionDy(serviceHelper, rankStandardDy, needUpdateRankStandDys);
                    LOGGER.info(ResManager.loadKDString("申请资格数据缺失:{}", "RankStandardAppService_5", "tdc-tjga-business", new Object[0]), rankStandardDy.getString("number"));
                }
                return true;
            }
            // The referenced version must be the one the latest record points to through
            // sourcevid; otherwise the eligibility has moved on since the standard was saved.
            if (versionEligibilityDy.getLong("id") != eligibilityLastDy.getLong("sourcevid")) {
                if (!HRStringUtils.equals(isExistException, "1")) {
                    newRankVersionDy(serviceHelper, rankStandardDy, needUpdateRankStandDys);
                    LOGGER.info(ResManager.loadKDString("申请资格不一致:{}", "RankStandardAppService_5", "tdc-tjga-business", new Object[0]), rankStandardDy.getString("number"));
                }
                return true;
            }
        }
        return false;
    }

    private void updateRankStdBatch(DynamicObjectCollection needUpdateRankStandDys) {
        // With nothing to update, the history service is not called.
        if (needUpdateRankStandDys.size() > 0) {
            LOGGER.info("needUpdateRankStandDys.size:{}", needUpdateRankStandDys.size());
            HisCreateVersionParam hisVersionParamBo = new HisCreateVersionParam();
            hisVersionParamBo.setEntityNumber("tjga_rankstandardinfo");
            hisVersionParamBo.setDataList(needUpdateRankStandDys);
            // All collected copies go in one createDataVersions call for tjga_rankstandardinfo.
            HrApiResponse<HisCreateVersionReturnData> hrApiResponse = IHistoryModelService.getInstance().createDataVersions(hisVersionParamBo);
            String code = hrApiResponse.getCode();
            // Any code other than SUCCESS raises a KDBizException that carries the service's error
            // message; updateRankStandardIsExistException logs it and replaces it with its own
            // error.
            if (!HRStringUtils.equals(code, EnumResponseCode.SUCCESS.getCode())) {
                throw new KDBizException(String.format(Locale.ROOT, ResManager.loadKDString("调用历史模型接口失败:%s", "RankStandardApplicationServiceImpl_1", "tdc-tjga-business", new Object[0]), hrApiResponse.getErrorMessage()));
            }
        }
    }


    /**
     * Builds the flagged copy in the same way as the clearing step, except that isexistexception
     * is set to "1".
     */
    private void newRankVersionDy(HRBaseServiceHelper serviceHelper, DynamicObject rankStandardDy, DynamicObjectCollection needUpdateRankStandDys) {
        DynamicObject newRankStandardDy = serviceHelper.generateEmptyDynamicObject();
        HRDynamicObjectUtils.copy(rankStandardDy, newRankStandardDy, ignoreFields());
        newRankStandardDy.set("bsed", new Date());
        newRankStandardDy.set("isexistexception", "1");
        needUpdateRankStandDys.add(newRankStandardDy);
    }

    /**
     * A new set is built on each call, so a caller may change it without affecting other copies.
     */
    private Set<String> ignoreFields() {
        Set<String> ignoreFields = new HashSet<>();
        ignoreFields.add("id");
        ignoreFields.add("sourcevid");
        ignoreFields.add("iscurrentversion");
        ignoreFields.add("bsed");
        ignoreFields.add("firstbsed");
        return ignoreFields;
    }
}
