/*
 * Re-checks every current eligibility record against the job grades of its grade scheme, and
 * records a new history version whenever the exception flag must change. In one pass it loads the
 * records and gathers their scheme ids. It then fetches all grades grouped by scheme in one call
 * and compares each record's entry rows with its scheme's grades through validateJobGrades. A copy
 * is kept only where isexistexception disagrees with that result, and the copies go to the history
 * model service as new versions of tjga_eligibility. Any failure is logged and rethrown as one
 * generic business exception.
 */
package kd.tdc.tjga.business.application.service;

import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.api.EnumResponseCode;
import kd.hr.hbp.common.api.HrApiResponse;
import kd.hr.hbp.common.model.history.param.HisCreateVersionParam;
import kd.hr.hbp.common.model.history.param.HisCreateVersionReturnData;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.tdcs.bussiness.infrastructure.client.history.service.IHistoryModelService;
import kd.tdc.tdcs.bussiness.infrastructure.client.job.IJobRepository;
import kd.tdc.tjga.business.domain.baseconfig.EligibilityRepository;

public class EligibilityApplicationService {

    private static final Log LOGGER = LogFactory.getLog(EligibilityApplicationService.class);
    public EligibilityApplicationService() {
    }

    public void updateEligibilityIsExistException() {
        try {
            // 考核资格
            QFilter statusFilter = new QFilter("status", "=", "C");
            QFilter enableFilter = new QFilter("enable", "=", "1");
            QFilter isCurrentVersionFilter = new QFilter("iscurrentversion", "=", "1");
            DynamicObject[] eligibilityDys = EligibilityRepository.queryEligibilitys("",
                    new QFilter[]{statusFilter, enableFilter, isCurrentVersionFilter});
            // Records with scheme id 0 are dropped here and again in the loop below, so their flag
            // is never changed either way.
            List<Long> jobGradeScmIds = Arrays.stream(eligibilityDys)
                    .filter(eligibilityDy ->  eligibilityDy.getLong("jobgradescmhr.id") != 0L)
                    .map(eligibilityDy -> eligibilityDy.getLong("jobgradescmhr.id"))
                    .collect(Collectors.toList());
            // One batch lookup; a scheme absent from the returned map yields null for
            // validateJobGrades.
            Map<Long, List<DynamicObject>> scmToJobGradesMap = IJobRepository.queryJobGradeByScmIds(jobGradeScmIds);

            HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tjga_eligibility");
            // Collects only the changed copies; the loaded records themselves are not modified.
            DynamicObjectCollection newVersionDys = new DynamicObjectCollection();
            Arrays.stream(eligibilityDys).filter(eligibilityDy -> eligibilityDy.getLong("jobgradescmhr.id") != 0L).forEach(eligibilityDy -> {
                DynamicObjectCollection eligibilityEntryDys = eligibilityDy.getDynamicObjectCollection("eligibilityentry");
                List<DynamicObject> originalJobGradeDys = scmToJobGradesMap.get(eligibilityDy.getLong("jobgradescmhr.id"));
                String isExistException = eligibilityDy.getString("isexistexception");
                // The flag is written only on a change: an existing 1 with a mismatch, or an empty
                // or 0 flag with a match, returns early from the lambda and adds nothing.
                if (validateJobGrades(eligibilityEntryDys, originalJobGradeDys)) {
                    // 不相等，说明存在异常,开启异常
                    if (HRStringUtils.equals(isExistException, "1")) {
                        return;
                    }
                    DynamicObject newEligibilityDy = serviceHelper.generateEmptyDynamicObject();
                    // Copies every field except those from ignoreFields, then bsed is set to the
                    // current time for the new version.
                    HRDynamicObjectUtils.copy(eligibilityDy, newEligibilityDy, ignoreFields());
                    newEligibilityDy.set("bsed", new Date());
                    newEligibilityDy.set("isexistexception", "1");
                    newVersionDys.add(newEligibilityDy);
                } else {
                    // 相等，说明不存在异常，则关闭异常
                    if (HRStringUtils.isEmpty(isExistException) || HRStringUtils.equals(isExistException, "0")) {
                        return;
                    }
                    DynamicObject newEligibilityDy = serviceHelper.generateEmptyDynamicObject();
                    HRDynamicObjectUtils.copy(eligibilityDy, newEligibilityDy, ignoreFields());
                    newEligibilityDy.set("bsed", new Date());
                    newEligibilityDy.set("isexistexception", "0");
                    newVersionDys.add(newEligibilityDy);
                }
            });
            // The history service is called only when at least one flag changed, with all copies
            // in one batch.
            if (newVersionDys.size() > 0) {
                HisCreateVersionParam hisVersionParamBo = new HisCreateVersionParam();
                hisVersionParamBo.setEntityNumber("tjga_eligibility");
                hisVersionParamBo.setDataList(newVersionDys);
                HrApiResponse<HisCreateVersionReturnData> hrApiResponse = IHistoryModelService.getInstance().createDataVersions(hisVersionParamBo);
                String code = hrApiResponse.getCode();
                // A non-success response code becomes an exception carrying the service's error
                // message, but the catch below logs it and replaces it with the generic message.
                if (!HRStringUtils.equals(code, EnumResponseCode.SUCCESS.getCode())) {
                    throw new KDBizException(String.format(Locale.ROOT,ResManager.loadKDString("调用历史模型接口失败:%s", "EligibilityApplicationService_0", "tdc-tjga-business", new Object[0]),
                            hrApiResponse.getErrorMessage()));
                }
            }
        } catch (Exception exception)
        {
            // Every failure, including the one thrown above, ends in the same generic exception,
            // and the cause survives only in the log.
            LOGGER.error("updateEligibilityIsExistException-error:", exception);
            throw new KDBizException(ResManager.loadKDString("检查是否存在异常失败，请处理", "EligibilityApplicationService_1", "tdc-tjga-business", new Object[0]));
        }
    }

    /**
     * true：存在异常
     * false：正常
     */
    private boolean validateJobGrades(DynamicObjectCollection eligibilityEntryDys, List<DynamicObject> originalJobGradeDys) {
        // Both empty counts as a match and exactly one empty as a mismatch; otherwise sizes must
        // agree and the grade id lists must be equal element by element. Example: entries [101,102]
        // against grades [101,102] give false, [101] against [101,102] give true on size, and
        // [102,101] against [101,102] give true because List.equals depends on order.
        if (CollectionUtils.isEmpty(eligibilityEntryDys) && CollectionUtils.isEmpty(originalJobGradeDys)) {
            return false;
        } else {
            if (CollectionUtils.isEmpty(eligibilityEntryDys) || CollectionUtils.isEmpty(originalJobGradeDys)) {
                return true;
            } else {
                if (eligibilityEntryDys.size() != originalJobGradeDys.size()) {
                    return true;
                }
                // Each entry row's grade (jobgradevid) is compared with the grade records' primary
                // keys, and the cast expects those keys to be Long.
                List<Long> eligibilityJobGradeIds = eligibilityEntryDys.stream().map(dy -> dy.getLong("jobgradevid.id")).collect(Collectors.toList());
                List<Long> originalJobGradeIds = originalJobGradeDys.stream().map(dy -> (Long) dy.getPkValue()).collect(Collectors.toList());
                if (!originalJobGradeIds.equals(eligibilityJobGradeIds)) {
                    return true;
                }
                return false;
            }
        }
    }

    private Set<String> ignoreFields() {
        // A fresh set per call naming the fields left out of the version copy: id,
        // iscurrentversion, sourcevid, bsed and firstbsed.
        Set<String> ignoreFields = new HashSet<>();
        ignoreFields.add("id");
        ignoreFields.add("iscurrentversion");
        ignoreFields.add("sourcevid");
        ignoreFields.add("bsed");
        ignoreFields.add("firstbsed");
        return ignoreFields;
    }

}
