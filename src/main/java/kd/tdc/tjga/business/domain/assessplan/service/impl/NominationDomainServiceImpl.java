/*
 * Manages nomination lists and their entries through NominationRepository, and turns pushed
 * nominations into promotion lists. savePromotionDys reads the pushed, non-removed entries of the
 * given nominations and groups them by handler and admin org. Each group becomes one
 * tjga_promotion header, and each entry becomes one tjga_promotionentry row copied by field map.
 * Nominations, headers and entries are then saved in that order. sendMessageToProhandlers reads
 * those headers back by nomination id to notify each handler, so it only finds anything after
 * savePromotionDys has saved them.
 */
package kd.tdc.tjga.business.domain.assessplan.service.impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.tdcs.bussiness.application.service.FieldMapMangerApplicationService;
import kd.tdc.tjga.business.application.service.SendMessageService;
import kd.tdc.tjga.business.domain.assessplan.NominationRepository;
import kd.tdc.tjga.business.domain.assessplan.PromotionEntryRepository;
import kd.tdc.tjga.business.domain.assessplan.PromotionRepository;
import kd.tdc.tjga.business.domain.assessplan.service.INominationDomainService;
import kd.tdc.tjga.common.enums.BasedOnEnum;
import kd.tdc.tjga.common.enums.SysAdviceReasonEnum;
import kd.tdc.tjga.common.enums.SysProAdviceEnum;

public class NominationDomainServiceImpl implements INominationDomainService {

    /**
     * Id of the field map that tells FieldMapMangerApplicationService which nomination entry
     * fields are copied into promotion entry fields.
     */
    private static final long FIELD_MAP_ID = 1736309716960911360L;
    /**
     * 保存提名名单
     * @param nominationDy
     * @return
     */
    @Override
    public long save(DynamicObject nominationDy){
        return NominationRepository.save(nominationDy);
    }

    /**
     * 依据评议方案id获取提名名单
     * @param assessPlanId
     * @param selectProperties
     * @return
     */
    @Override
    public DynamicObject queryNominationByAssessPlan(Long assessPlanId, String selectProperties){
        QFilter qFilter = new QFilter("assessplan","=",assessPlanId);
        DynamicObject[] nominations = NominationRepository.queryNominations(selectProperties, new QFilter[]{qFilter});
        // When several nominations share the plan, only the first returned row is used; no match
        // gives null.
        return ArrayUtils.isEmpty(nominations) ? null : nominations[0];
    }

    /**
     * 获取提名名单主键id
     * @param assessPlanIds
     * @return
     */
    @Override
    public Set<Long> queryNominationMainIds(List<Long> assessPlanIds){
        QFilter qFilter = new QFilter("assessplan","in",assessPlanIds);
        DynamicObject[] nominations = NominationRepository.queryNominations("id", new QFilter[]{qFilter});
        return ArrayUtils.isEmpty(nominations)? new HashSet<>() :
                Stream.of(nominations).map(dy -> dy.getLong("id")).collect(Collectors.toSet());
    }

    /**
     * 考察名单中推送的且未移除的员工
     * @param nominationMainIds
     * @return
     */
    @Override
    public Map<Long,DynamicObject> queryEmployeeIdsInEntry(List<Long> employeeIds,
                                                           Collection<Long> nominationMainIds){
        // Only entries that were pushed (ispush "1") and not removed count.
        QFilter qFilter = new QFilter("employee","in",employeeIds);
        qFilter.and("nomination","in",nominationMainIds);
        qFilter.and("ispush","=","1");
        qFilter.and("isremove","!=",true);
        String properties = "employee,nomination";
        DynamicObject[] nominationEntrys = NominationRepository.queryNominationEntry(properties, new QFilter[]{qFilter});
        // Keyed by employee id; if one employee has entries in several nominations, the merge
        // function keeps the later row, so each employee maps to exactly one entry. An empty
        // result gives an immutable empty map.
        return  ArrayUtils.isEmpty(nominationEntrys) ? Collections.emptyMap() :
                Stream.of(nominationEntrys).collect(Collectors.toMap(dy -> dy.getLong("employee.id"), dy -> dy, (oldValue, newValue) -> newValue));
    }

    /**
     * 保存考察名单分录数据
     * @param nominationEntrys
     * @return
     */
    @Override
    public Object[] saveEntry(DynamicObjectCollection nominationEntrys) {
        return NominationRepository.saveEntry(nominationEntrys);
    }

    @Override
    public DynamicObject[] queryNominations(String selectProperties, QFilter qFilter) {
        return NominationRepository.queryNominations(selectProperties, new QFilter[]{qFilter});
    }

    /**
     * 依据提名名单id获取提名名单
     * @param selectProperties
     * @param pk
     * @return
     */
    @Override
    public DynamicObject queryNominationById(String selectProperties, Object pk){
        return NominationRepository.queryNominationById(selectProperties, pk);
    }

    /**
     * 提名名单推送的晋升涉及的表
     * @param nominationDys
     */
    @Override
    public void savePromotionDys(DynamicObject[] nominationDys){
        //1、查询提名名单id对应的分录
        List<Long> nominationIds = Arrays.stream(nominationDys).map(nominationDy -> nominationDy.getLong("id")).collect(Collectors.toList());
        // Entries not pushed or removed are excluded here, so they never reach the promotion lists
        // or the conpronum count.
        QFilter qFilter = new QFilter("nomination.id","in",nominationIds);
        qFilter.and(new QFilter("ispush","=","1"));
        qFilter.and(new QFilter("isremove","!=",true));
        DynamicObject[] nominationEntryDys = queryNominationsEntry(null, qFilter);
        // A nomination without a matching entry gets an empty list below, and so no promotion list.
        Map<Long,List<DynamicObject>> nominationIdToEntryDys =  Arrays.stream(nominationEntryDys).
                collect(Collectors.groupingBy(dy -> dy.getLong("nomination.id")));
        HRBaseServiceHelper promotionServiceHelper = new HRBaseServiceHelper("tjga_promotion");
        HRBaseServiceHelper promotionEntryServiceHelper = new HRBaseServiceHelper("tjga_promotionentry");
        DynamicObjectCollection promotionDyCol = new DynamicObjectCollection();
        DynamicObjectCollection promotionEntryDyCol = new DynamicObjectCollection();
        Arrays.stream(nominationDys).forEach(nominationDy -> {
            String basedOn = nominationDy.getString("assessplan.basedon");
            // Every basedon value other than the LEVEL code, including empty, selects the job
            // grade fields; only LEVEL switches to the job level fields.
            boolean isBasedOnGrade = !HRStringUtils.equals(basedOn,BasedOnEnum.LEVEL.getCode());
            String supField = isBasedOnGrade ? "supjobgrade":"supjoblevel";
            String sysField = isBasedOnGrade ? "sysjobgrade":"sysjoblevel";
            // These nomination changes stay in memory until the save after the loop.
            nominationDy.set("dstributestatus", "1");
            nominationDy.set("pushtime", new Date());
            nominationDy.set("issueperson", RequestContext.get().getCurrUserId());
            nominationDy.set("procondition", "1");
            DynamicObject assessPlanDy = nominationDy.getDynamicObject("assessplan");
            // Requires the assessplan reference, including its org, to be loaded on each
            // nomination.
            nominationDy.set("talorg",assessPlanDy.getLong("org.id"));
            List<DynamicObject> nominationsEntrys = nominationIdToEntryDys.getOrDefault(nominationDy.getLong("id"), Collections.emptyList());
            nominationDy.set("conpronum", nominationsEntrys.size());
            // Groups key on "handlerId-orgId-orgName", so one promotion list is produced per
            // handler and admin org pair.
            Map<String,List<DynamicObject>> prohandlerToNominationsEntrysMap = nominationsEntrys.stream().
                    collect(Collectors.groupingBy(entryDy -> entryDy.getString("prohandlersys.id") +
                            "-" + entryDy.getString("adminorg.id") +
                            "-" + entryDy.getString("adminorg.name")));
            // The key list fixes one order, so index i pairs each group with promotionIds[i].
            List<String> prohandlerInfoList = new ArrayList<>(prohandlerToNominationsEntrysMap.keySet());
            // Ids are generated in one batch, one per group, so the entry rows can point at their
            // header before anything is saved.
            long[] promotionIds = ORM.create().genLongIds("tjga_promotion", prohandlerToNominationsEntrysMap.size());
            String assessPlanName = assessPlanDy.getString("name");

            //2、依据处理人划分晋升名单，一个处理人一个名单
            for (int i = 0; i < prohandlerInfoList.size(); i++) {
                String prohandlerInfo = prohandlerInfoList.get(i);
                //处理人id-组织id-组织名称，组织名称中可能含有"-"
                String[] prohandlerInfos = prohandlerInfo.split("-", 3);
                DynamicObject promotionDy = promotionServiceHelper.generateEmptyDynamicObject();
                promotionDy.set("id",promotionIds[i]);
                // Each language variant of the "%1$s-%2$s" template is filled with the plan name
                // and the org name, the last split part.
                LocaleString nameLocaleString = ResManager.getLocaleString("%1$s-%2$s", "NominationDomainService_0", "tdc-tjga-business");
                nameLocaleString.keySet().forEach(key -> nameLocaleString.put(key, String.format(nameLocaleString.get(key), assessPlanName,prohandlerInfos[prohandlerInfos.length - 1])));
                promotionDy.set("name",nameLocaleString);
                // org and handler are set from the org id and handler id parts of the key.
                promotionDy.set("prostatus", "10");
                promotionDy.set("org",prohandlerInfos[1]);
                promotionDy.set("assessplan",assessPlanDy.getLong("id"));
                List<DynamicObject> nominationsEntryDys = prohandlerToNominationsEntrysMap.get(prohandlerInfo);
                // Entries whose system advice is "10" set both syspronum and suppronum to the same
                // starting count.
                List<DynamicObject> promoDys = nominationsEntryDys.stream().filter(entryDy -> HRStringUtils.equals(entryDy.getString("sysproadvice"),SysProAdviceEnum.APPLY_TYPE_STEP_UP.getValue()))
                        .collect(Collectors.toList());
                //计划范围应考察人数=非手工添加的员工数
                long planRangePersonNum = nominationsEntryDys.stream().filter(entryDy -> !HRStringUtils.equals(entryDy.getString("sysreason"), SysAdviceReasonEnum.MANUAL_ADD.getValue())).count();
                // Example: 5 entries of which 2 have sysreason MANUAL_ADD give personnum 3.
                promotionDy.set("personnum",(int)planRangePersonNum);
                promotionDy.set("syspronum",promoDys.size());
                promotionDy.set("suppronum",promoDys.size());
                promotionDy.set("nomination",nominationDy.getLong("id"));
                promotionDy.set("handler",prohandlerInfos[0]);
                promotionDyCol.add(promotionDy);

                //推送的晋升的分录部分
                DynamicObjectCollection fieldMapCollection = FieldMapMangerApplicationService.getInstance().
                        getFieldCollectionByFieldMap("tjga_nominationentry", "tjga_promotionentry", FIELD_MAP_ID);
                for (DynamicObject nominationsEntryDy : nominationsEntryDys) {
                    DynamicObject promotionEntryDy = promotionEntryServiceHelper.generateEmptyDynamicObject();
                    promotionEntryDy.set("promotion",promotionDy.getLong("id"));
                    FieldMapMangerApplicationService.getInstance().copyByFieldMap(nominationsEntryDy, promotionEntryDy,fieldMapCollection);
                    String sysAdvice = nominationsEntryDy.getString("sysproadvice");
                    // Advice is carried to the supervisor fields only when sysproadvice is
                    // non-empty, not APPLY_TYPE_OTHER and not "-". In that case supjob takes
                    // currjob and the chosen grade or level field takes its sys counterpart.
                    if (HRStringUtils.isNotEmpty(sysAdvice) &&
                            !HRStringUtils.equals(sysAdvice, SysProAdviceEnum.APPLY_TYPE_OTHER.getValue()) && !"-".equals(sysAdvice)){
                        promotionEntryDy.set("supadvice",sysAdvice);
                        promotionEntryDy.set("supjob",nominationsEntryDy.get("currjob"));
                        promotionEntryDy.set(supField,nominationsEntryDy.get(sysField));
                    }else{
                        // Otherwise the three supervisor fields are cleared explicitly, overriding
                        // anything the field map copied into them.
                        promotionEntryDy.set("supadvice",null);
                        promotionEntryDy.set("supjob",null);
                        promotionEntryDy.set(supField,null);
                    }
                    promotionEntryDyCol.add(promotionEntryDy);
                }
            }
        });
        //3、提名名单更新分发状态为完成
        NominationRepository.save(nominationDys);
        //4、保存晋升信息与明细分录
        PromotionRepository.save(promotionDyCol.toArray(new DynamicObject[0]));
        PromotionEntryRepository.save(promotionEntryDyCol.toArray(new DynamicObject[0]));
    }

    @Override
    public DynamicObject[] queryNominationsEntry(String selectProperties, QFilter qFilter) {
        return NominationRepository.queryNominationEntry(selectProperties, new QFilter[]{qFilter});
    }

    @Override
    public void saveEntry(DynamicObject[] nominationEntrys) {
        NominationRepository.saveEntry(nominationEntrys);
    }

    /**
     * 给消息中心发送提名名单信息
     * @param nominationDys
     */
    @Override
    public void sendMessageToProhandlers(DynamicObject[] nominationDys) {
        List<Long> nominationIds = Arrays.stream(nominationDys).map(nominationDy -> nominationDy.getLong("id")).collect(Collectors.toList());
        // Promotions are found by nomination id; a nomination with none produces no message.
        QFilter qFilter = new QFilter("nomination.id","in",nominationIds);
        DynamicObject[] promotionDys = PromotionRepository.queryByQFilter("", new QFilter[]{qFilter});
        Arrays.stream(promotionDys).forEach(promotionDy -> {
            // Each promotion's handler is the only recipient of its own message.
            List<Long> userIds = new ArrayList<>(1);
            long handlerId = promotionDy.getLong("handler.id");
            userIds.add(handlerId);
            // The promotion id is passed both as the first argument and as the business object id
            // for tjga_promotion.
            SendMessageService.sendTemplateMessage(promotionDy.getLong("id"),
                     "tjga_sendnomination",promotionDy.getLong("id"), "tjga_promotion",userIds,null);
        });
    }
}
