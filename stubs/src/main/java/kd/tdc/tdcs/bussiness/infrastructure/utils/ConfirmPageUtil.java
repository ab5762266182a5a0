/*
 * Stand-in for the talent platform's confirm pages: the parameters of the modal page that shows a
 * batch operation's counts, labels and Excel sheet (head and rows), opened in the _submaintab_
 * target. The reason page also asks for a reason under the details label.
 */
package kd.tdc.tdcs.bussiness.infrastructure.utils;

import java.util.List;
import java.util.Map;

import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.hr.hbp.business.servicehelper.HRExportHeadObject;

public class ConfirmPageUtil {
    public static final String BATCH_CONFIRM_FORM = "tdcs_batchconfirm";
    public static final String SIG_REASON_CONFIRM_FORM = "tdcs_sigreasonconfirm";

    public static FormShowParameter getBatchConfirmPage(String allNumLbl, String fitNumLbl, String fitLbl, String noFitNumLbl,
            String noFitLbl, String finalLbl, String excelName, List<Map<String, Object>> exportDataList,
            List<HRExportHeadObject> headDataList, Map... extraParams) {
        FormShowParameter page = page(BATCH_CONFIRM_FORM, allNumLbl, fitNumLbl, fitLbl, noFitNumLbl, noFitLbl, finalLbl, excelName,
                exportDataList, headDataList);
        for (Map extra : extraParams) {
            page.setCustomParams(extra);
        }
        return page;
    }

    public static FormShowParameter getSigReasonConfirmPage(String allNumLbl, String fitNumLbl, String fitLbl, String noFitNumLbl,
            String noFitLbl, String excelName, List<Map<String, Object>> exportDataList, List<HRExportHeadObject> headDataList,
            String details, String finalLbl) {
        FormShowParameter page = page(SIG_REASON_CONFIRM_FORM, allNumLbl, fitNumLbl, fitLbl, noFitNumLbl, noFitLbl, finalLbl, excelName,
                exportDataList, headDataList);
        page.setCustomParam("reason", "");
        page.setCustomParam("details", details);
        return page;
    }

    private static FormShowParameter page(String formId, String allNumLbl, String fitNumLbl, String fitLbl, String noFitNumLbl,
            String noFitLbl, String finalLbl, String excelName, List<Map<String, Object>> exportDataList,
            List<HRExportHeadObject> headDataList) {
        FormShowParameter page = new FormShowParameter();
        page.setFormId(formId);
        page.getOpenStyle().setShowType(ShowType.Modal);
        page.getOpenStyle().setTargetKey("_submaintab_");
        String[] keys = {"lbl_allnum", "lbl_fitnum", "lbl_fit", "lbl_nofitnum", "lbl_nofit", "lbl_final", "excelname"};
        String[] texts = {allNumLbl, fitNumLbl, fitLbl, noFitNumLbl, noFitLbl, finalLbl, excelName};
        for (int i = 0; i < keys.length; i++) {
            page.setCustomParam(keys[i], texts[i]);
        }
        page.setCustomParam("exportdatalist", exportDataList);
        page.setCustomParam("headdatalist", headDataList);
        return page;
    }
}
