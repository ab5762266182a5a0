/*
 * Builds a fixed registry from lookup keys to fully qualified implementation class names, then
 * creates service objects from it by reflection. The static block fills the map once, when the
 * class is initialised. After that, getService only reads it. A key is either a simple interface
 * or class name, used by the typed overload, or an entity code, used through the string overload.
 * Every successful call returns a brand-new instance, and nothing is cached. An unknown key and a
 * failed reflective construction both end in a RuntimeException carrying the same localised
 * message with the key filled in.
 */
package kd.tdc.tjga.business;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;

public class ServiceFactory {
    /**
     * Shared registry for the whole class. In the code here it is written only in the static block
     * and read in getService(String), so callers never change it at run time.
     */
    private static Map<String, String> SERVICE_MAP;

    static {
        // The capacity of 16 is only a starting size. Far more entries are registered below, so
        // the HashMap grows as they are added.
        SERVICE_MAP = new HashMap<>(16);
        // 岗位职级
        SERVICE_MAP.put("IRankStandardApplicationService", "kd.tdc.tjga.business.application.service.impl.RankStandardApplicationServiceImpl");
        SERVICE_MAP.put("ICommonApplicationService", "kd.tdc.tjga.business.application.service.impl.CommonApplicationServiceImpl");
        // Here the key is the concrete class's own simple name. Asking for
        // DataReviewApplicationService.class therefore returns an instance of that same class.
        SERVICE_MAP.put("DataReviewApplicationService", "kd.tdc.tjga.business.application.service.DataReviewApplicationService");
        SERVICE_MAP.put("DataReviewQuickFormService", "kd.tdc.tjga.business.application.formservice.DataReviewQuickFormService");
        SERVICE_MAP.put("ResultApprovalApplicationService", "kd.tdc.tjga.business.application.service.ResultApprovalApplicationService");
        SERVICE_MAP.put("InitApprovalApplicationService", "kd.tdc.tjga.business.application.service.ResultApprovalApplicationService");
        //基础配置
        SERVICE_MAP.put("IApplyMaterialDomainService", "kd.tdc.tjga.business.domain.baseconfig.service.impl.ApplyMaterialDomainServiceImpl");
        SERVICE_MAP.put("InitApprovalFormService", "kd.tdc.tjga.business.application.formservice.InitApprovalFormService");
        //调整结果确认
        SERVICE_MAP.put("AdjustResolutionResultFormService", "kd.tdc.tjga.business.application.formservice.AdjustResolutionResultFormService");
        // 结果公示
        SERVICE_MAP.put("ResultNoticeApplicationService", "kd.tdc.tjga.business.application.service.ResultNoticeApplicationService");
        SERVICE_MAP.put("TJGARecordService", "kd.tdc.tjga.business.application.service.TJGARecordService");


        SERVICE_MAP.put("ExamScheduleBatchConfirmFormService", "kd.tdc.tjga.business.domain.examassess.service.ExamScheduleBatchConfirmFormService");
        SERVICE_MAP.put("JobAssessApplicationService", "kd.tdc.tjga.business.application.service.JobAssessApplicationService");
        SERVICE_MAP.put("ExamAssessApplicationService", "kd.tdc.tjga.business.application.service.ExamAssessApplicationService");
        SERVICE_MAP.put("DeciderAssessApplicationService", "kd.tdc.tjga.business.application.service.DeciderAssessApplicationService");
        SERVICE_MAP.put("AssessPlanApplicationService", "kd.tdc.tjga.business.application.service.AssessPlanApplicationService");
        SERVICE_MAP.put("TerminateFlowFormService", "kd.tdc.tjga.business.application.formservice.TerminateFlowFormService");
        // ModifiationFormService and NodifiationFormService are separate keys for separate
        // classes. A lookup must use the exact spelling shown.
        SERVICE_MAP.put("ModifiationFormService", "kd.tdc.tjga.business.application.formservice.ModifiationFormService");
        SERVICE_MAP.put("NodifiationFormService", "kd.tdc.tjga.business.application.formservice.NodifiationFormService");
        // The target lives under the kd.tdc.tdcs.bussiness package rather than tjga. Resolution
        // depends only on the string, so any class the class loader can find may be registered.
        SERVICE_MAP.put("FormCommonService", "kd.tdc.tdcs.bussiness.application.formservice.FormCommonService");
        SERVICE_MAP.put("ExamArrangeApplicationService", "kd.tdc.tjga.business.application.service.ExamArrangeApplicationService");
        SERVICE_MAP.put("IApprovalManageApplicationService", "kd.tdc.tjga.business.application.service.impl.ApprovalManageApplicationServiceImpl");
        SERVICE_MAP.put("AssessPlanBatchEndConfirmFormService", "kd.tdc.tjga.business.domain.assessplan.service.AssessPlanBatchEndConfirmFormService");
        SERVICE_MAP.put("IRankStandardDomainService", "kd.tdc.tjga.business.domain.baseconfig.service.impl.RankStandardDomainServiceImpl");
        SERVICE_MAP.put("IEligibilityDomainService", "kd.tdc.tjga.business.domain.baseconfig.service.impl.EligibilityDomainServiceImpl");
        SERVICE_MAP.put("IReviewFormDomainService", "kd.tdc.tjga.business.domain.baseconfig.service.impl.ReviewFormDomainServiceImpl");

        // MessageService and HrpiService resolve to classes in the tdcs external package. Each
        // call still constructs a new object.
        SERVICE_MAP.put("MessageService", "kd.tdc.tdcs.bussiness.application.external.MessageService");
        SERVICE_MAP.put("HrpiService", "kd.tdc.tdcs.bussiness.application.external.HrpiService");
        SERVICE_MAP.put("DataReviewDomainService", "kd.tdc.tjga.business.domain.datareview.service.DataReviewDomainService");

        //提名
        SERVICE_MAP.put("INominationDomainService", "kd.tdc.tjga.business.domain.assessplan.service.impl.NominationDomainServiceImpl");
        SERVICE_MAP.put("INominationMidDomainService", "kd.tdc.tjga.business.domain.assessplan.service.impl.NominationMidDomainServiceImpl");
        SERVICE_MAP.put("IAssessPlanDomainService", "kd.tdc.tjga.business.domain.assessplan.service.impl.AssessPlanDomainServiceImpl");
        SERVICE_MAP.put("IPromotionDomainService", "kd.tdc.tjga.business.domain.assessplan.service.impl.PromotionDomainServiceImpl");
        SERVICE_MAP.put("ResultApprovalDomainService", "kd.tdc.tjga.business.domain.resultapproval.service.ResultApprovalDomainService");
        SERVICE_MAP.put("ResultApprovalEntityService", "kd.tdc.tjga.business.domain.resultapproval.entityservice.ResultApprovalEntityService");
        SERVICE_MAP.put("ResultNoticeDomainService", "kd.tdc.tjga.business.domain.rankapply.service.ResultNoticeDomainService");
        SERVICE_MAP.put("ResultNoticeEntityService", "kd.tdc.tjga.business.domain.rankapply.entityservice.ResultNoticeEntityService");
        SERVICE_MAP.put("AssessPlanBatchConfirmFormService", "kd.tdc.tjga.business.domain.assessplan.service.AssessPlanBatchConfirmFormService");
        SERVICE_MAP.put("IJobRankApplyDomainService", "kd.tdc.tjga.business.domain.rankapply.service.impl.JobRankApplyDomainServiceImpl");
        SERVICE_MAP.put("AssessPlanBatchDeleteConfirmFormService", "kd.tdc.tjga.business.domain.assessplan.service.AssessPlanBatchDeleteConfirmFormService");
        SERVICE_MAP.put("IApprovalManageDomainService", "kd.tdc.tjga.business.domain.approvalmanage.service.impl.ApprovalManageDomainServiceImpl");
        SERVICE_MAP.put("CommOrgApplicationService", "kd.tdc.tdcs.bussiness.application.service.CommOrgApplicationService");
        // ChgService is created reflectively through this entry. It therefore relies on having a
        // no-argument constructor, which it gets by default since it declares none.
        SERVICE_MAP.put("ChgService", "kd.tdc.tjga.business.application.external.ChgService");
        SERVICE_MAP.put("EligibilityApplicationService", "kd.tdc.tjga.business.application.service.EligibilityApplicationService");


        // 按实体编码注册的服务
        SERVICE_MAP.put("tjga_datareview","kd.tdc.tjga.business.application.service.DataReviewApplicationService");
        // Entity-code keys let one implementation serve several entities. Both this code and
        // tjga_datareview resolve to DataReviewApplicationService. These keys are reached by
        // passing the code string to getService(String).
        SERVICE_MAP.put("tjga_datareviewconfirm_ly","kd.tdc.tjga.business.application.service.DataReviewApplicationService");
        SERVICE_MAP.put("tjga_examschedule","kd.tdc.tjga.business.application.service.ExamArrangeApplicationService");
        SERVICE_MAP.put("tjga_initapproval","kd.tdc.tjga.business.application.service.ResultApprovalApplicationService");
        SERVICE_MAP.put("tjga_empapply","kd.tdc.tjga.business.application.service.JobAssessEmpApplyApplicationService");
        SERVICE_MAP.put("tjga_cerapply","kd.tdc.tjga.business.application.service.JobAssessCerApplyApplicationService");
        // tjga_cerapply, tjga_initapprovalitem and tjga_nopermapproval all share
        // JobAssessCerApplyApplicationService. A change to that class affects all three entities.
        SERVICE_MAP.put("tjga_initapprovalitem","kd.tdc.tjga.business.application.service.JobAssessCerApplyApplicationService");
        SERVICE_MAP.put("tjga_nopermapproval","kd.tdc.tjga.business.application.service.JobAssessCerApplyApplicationService");
        SERVICE_MAP.put("tjga_deciderassess","kd.tdc.tjga.business.application.service.DeciderAssessApplicationService");
        SERVICE_MAP.put("tjga_examineassess","kd.tdc.tjga.business.application.service.ExamAssessApplicationService");
    }

    /**
     * Looks up by getSimpleName(), so the package is ignored and only the bare name must match a
     * key. For example, IRankStandardDomainService.class becomes the key
     * IRankStandardDomainService, which yields a RankStandardDomainServiceImpl. The cast to T is
     * unchecked, so a mapping to an incompatible type only fails where the caller uses the result
     * as T.
     */
    public static <T> T getService(Class<T> clazz) {
        return (T) getService(clazz.getSimpleName());
    }

    /**
     * Returns a new instance on every call, so callers must not expect state to persist between
     * two lookups of the same key.
     */
    public static Object getService(String serviceName) {
        String className = SERVICE_MAP.get(serviceName);
        // A missing key is reported here, before any reflection runs, with the key inserted into
        // the localised message.
        if (className == null) {
            // Locale.ROOT keeps the %s substitution independent of the server's default locale.
            throw new RuntimeException(String.format(Locale.ROOT, ResManager.loadKDString("%s对应的服务实现未找到","ServiceFactory_0","tdc-tjga-business",new Object[0]), serviceName));
        }
        try {
            Class<?> clz = Class.forName(className);
            // Needs an accessible no-argument constructor. Anything thrown while loading or
            // constructing the class is caught below.
            return clz.newInstance();
        } catch (Exception exp) {
            // Uses the same message as the unknown-key case but keeps the original exception as
            // the cause, so the real loading or construction failure stays in the stack trace.
            throw new RuntimeException(String.format(Locale.ROOT, ResManager.loadKDString("%s对应的服务实现未找到","ServiceFactory_0","tdc-tjga-business",new Object[0]), serviceName), exp);
        }
    }
}
