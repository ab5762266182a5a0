/*
 * Opens the rank standard view for the form's promotion entry. It reads the standard's basedon
 * attribute to decide whether the applied job level or the applied job grade goes with the applied
 * job. It then passes the standard id, the serialized entities and a title to a form shown in a
 * new main tab.
 */
package kd.tdc.tjga.business.application.service;

import java.util.Locale;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.tdc.tjga.business.domain.baseconfig.RankStandardRepository;
import kd.tdc.tjga.common.enums.BasedOnEnum;

/**
 * @Description 任职标准
 */
public class RankStdService {

    private static final Log LOGGER = LogFactory.getLog(RankStdService.class);

    /**
     * 查看任职标准
     *
     * @param formView 表单
     */
    public static void viewRankStdInfo(IFormView formView) {
        DynamicObject dataEntity = formView.getModel().getDataEntity(true);
        // 任职标准ID
        Object ranksStdId = dataEntity.get("promoentry.rankstd.id");
        // 查询基于属性
        DynamicObject rankstd = RankStandardRepository.queryRankStandardById("id,basedon", ranksStdId);
        // Standards based on LEVEL take the applied job level, and every other basedon value takes
        // the grade. Example: basedon equal to BasedOnEnum.LEVEL's code reads
        // promoentry.supjoblevel.
        String currBaseOn = rankstd.getString("basedon");
        DynamicObject supJobDyn = dataEntity.getDynamicObject("promoentry.supjob");
        DynamicObject supJobLevelGradeDyn;
        if (BasedOnEnum.LEVEL.getCode().equals(currBaseOn)) {
            // 获取申请信息职务等级
            supJobLevelGradeDyn = dataEntity.getDynamicObject("promoentry.supjoblevel");
        } else {
            // 职务层级
            supJobLevelGradeDyn = dataEntity.getDynamicObject("promoentry.supjobgrade");
        }
        // The applied job is read without a null check, so promoentry.supjob must be filled before
        // this view is opened.
        String supJobName = supJobDyn.getString("name");
        // 弹出表单
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("tjga_rankstdviewinfo");
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        // 任职标准
        showParameter.setCustomParam("ranksStdId", String.valueOf(ranksStdId));
        // Without a level or grade, the title and that entity are left out, and the target form
        // receives only the standard id and the job.
        if (null != supJobLevelGradeDyn) {
            String supJobLevelGradeName = supJobLevelGradeDyn.getString("name");
            // The localized pattern takes the job name first and the level or grade name second.
            // Locale.ROOT keeps the formatting independent of the user's locale.
            String showStdTitleName =
                    String.format(Locale.ROOT, ResManager.loadKDString("%1$s-%2$s-职级标准", "RankStdService_0", "tdc-tjga-formplugin"),
                            supJobName, supJobLevelGradeName);
            // 申请的职务职级
            showParameter.setCustomParam("supJobLevelGradeDyn",
                    SerializationUtils.serializeToBase64(supJobLevelGradeDyn));
            showParameter.setCustomParam("showStdTitleName", showStdTitleName);
        }
        // 申请的职务
        showParameter.setCustomParam("supJobDyn", SerializationUtils.serializeToBase64(supJobDyn));
        // Entities are passed as Base64 strings because custom parameters carry plain values.
        formView.showForm(showParameter);
    }
}
