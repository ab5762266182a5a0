/*
 * Fills a form's review-arrangement panel from the exam arrangement linked to an assessment
 * application. The method first decides whether the panel is visible. It then writes the four
 * review fields into their matching *_show labels, using "-" for any value that is absent. The
 * caller's plugin supplies both the view and the label controls, so the form must contain those
 * four labels.
 */
package kd.tdc.tjga.business.application.formservice;

import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.form.control.Label;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.tjga.business.domain.examarrange.ExamArrangeRepository;
import kd.tdc.tjga.common.constants.ExamArrangeConstants;

/**
 * @Description 考核安排表单服务
 */
public class ExamArrangeFormService implements ExamArrangeConstants {


    /**
     * 展示复审安排信息
     * @param needShowArrangeFlexName 复审安排面板标识
     *
     */
    public void showArrangeReviewInfo(AbstractFormPlugin plugin,Long assessApplyId, String needShowArrangeFlexName){

        IFormView formView = plugin.getView();

        // A null or 0 id means no application is bound, so the panel is hidden and no query runs.
        if (assessApplyId == null || assessApplyId == 0L) {
            formView.setVisible(Boolean.FALSE, new String[]{needShowArrangeFlexName});
            return;
        }

        DynamicObject arrangeObj = ExamArrangeRepository.queryExamArrangeByAssessApplyId(assessApplyId, "id,reviewmode,reviewvenue,reviewduration,reviewtime");

        if (HRObjectUtils.isEmpty(arrangeObj)) {
            formView.setVisible(Boolean.FALSE, new String[]{needShowArrangeFlexName});
            return;
        } else {
            // The panel is made visible here, before the empty-field check below, which may hide
            // it again.
            formView.setVisible(Boolean.TRUE, new String[]{needShowArrangeFlexName});
        }

        DynamicObject reviewMode = arrangeObj.getDynamicObject("reviewmode");
        String reviewVenue = arrangeObj.getString("reviewvenue");
        int reviewDuration = arrangeObj.getInt("reviewduration");
        String reviewTime = arrangeObj.getString("reviewtime");
        String formId = formView.getFormShowParameter().getFormId();

        // Outside the tjga_examschedule form, an arrangement whose four review fields are all
        // blank hides the panel. On that form the panel stays visible and shows "-" in every
        // label.
        if (!"tjga_examschedule".equals(formId) && HRObjectUtils.isEmpty(reviewMode) && HRStringUtils.isEmpty(reviewVenue)
                && reviewDuration == 0 && HRStringUtils.isEmpty(reviewTime)) {
            formView.setVisible(Boolean.FALSE, new String[]{needShowArrangeFlexName});
            return;
        }

        Label reviewModeLabel = (Label)plugin.getControl("reviewmode_show");
        String reviewModeShow = Objects.isNull(reviewMode) ? "-" : reviewMode.getString("name");
        reviewModeLabel.setText(reviewModeShow);

        Label reviewVenueShowLabel = (Label)plugin.getControl("reviewvenue_show");
        String reviewVenueShow = HRStringUtils.isNotEmpty(reviewVenue) ? reviewVenue : "-";
        reviewVenueShowLabel.setText(reviewVenueShow);

        Label reviewDurationShowLabel = (Label)plugin.getControl("reviewduration_show");
        // Only a positive duration is shown, formatted into the resource text; for example, 45
        // fills the placeholder with 45. A duration of 0 or below shows "-".
        String reviewDurationShow = reviewDuration > 0 ? ResManager.loadKDString("{0}分钟", "ExamArrangeFormService_0", "tdc-tjga-formplugin", reviewDuration) : "-";
        reviewDurationShowLabel.setText(reviewDurationShow);

        Label reviewTimeShowLabel = (Label)plugin.getControl("reviewtime_show");
        String reviewTimeShow = HRStringUtils.isNotEmpty(reviewTime) ? reviewTime : "-";
        reviewTimeShowLabel.setText(reviewTimeShow);

    }


}
