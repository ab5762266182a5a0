/*
 * Opens shared header and helper forms for bill pages. showHeadBillCard embeds tjga_headbillinfo
 * in the billinfopanelap container in view mode. Its custom params come from buildCustomParams,
 * which reloads the view's own bill through queryBill. Those base params are then passed to an
 * IHeadFormService looked up by entity name, which may add to them or replace them. Two instance
 * helpers show a configurable form and the bos_operationresult popup.
 */
package kd.tdc.tjga.business.application.formservice;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRInteDateTimeUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.tjga.business.ServiceFactory;
import kd.tdc.tjga.business.domain.rankapply.service.IJobRankApplyDomainService;

public class TjgaFormService {
    /**
     * tjga_examineassess stores its operator in handler and handletime; every other entity uses
     * dealuser and dealtime.
     */
    public static void showHeadBillCard(IFormView view, String billNumField, String orgNameField) {
        if (HRStringUtils.equals(view.getEntityId(), "tjga_examineassess")) {
            showHeadBillCard(view, billNumField, orgNameField, "handler.name", "handler.number", "handletime");
        } else {
            showHeadBillCard(view, billNumField, orgNameField, "dealuser.name", "dealuser.number", "dealtime");
        }

    }

    public static void showHeadBillCard(IFormView view, String billNumField, String orgNameField, String operatorField, String operatorNumberField, String operatorTime) {
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId("tjga_headbillinfo");
        formShowParameter.setStatus(OperationStatus.VIEW);
        formShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        formShowParameter.setCustomParams(buildCustomParams(view, billNumField, orgNameField, operatorField, operatorNumberField, operatorTime));
        formShowParameter.getOpenStyle().setTargetKey("billinfopanelap");
        view.showForm(formShowParameter);
    }


    /**
     * The map returned is whatever the entity-specific IHeadFormService returns, so fields set
     * here can be overridden there.
     */
    public static Map<String, Object> buildCustomParams(IFormView view, String billNumField, String orgNameField, String operatorField, String operatorNumberField, String operatorTime) {
        DynamicObject bill = queryBill(view);
        Map<String, Object> customParams = new HashMap<>(32);
        String entityNumber = view.getModel().getDataEntityType().getName();
        String formName = view.getFormShowParameter().getFormName();
        // If the form name contains a dash, only the text before the index returned by indexOf is
        // kept as the bill type name.
        if (formName.contains("-")) {
            customParams.put("billtypename", formName.substring(0, formName.indexOf('-')));
        } else {
            customParams.put("billtypename", formName);
        }

        customParams.put("billno", bill.getString(billNumField));
        customParams.put("org", bill.getString(orgNameField));
        String promotionType = "";
        // When the bill has no applytype field of its own, it is read from the linked assessapply;
        // that reference must then be present.
        if (null == bill.getDataEntityType().getProperties().get("applytype")) {
            promotionType = bill.getDynamicObject("assessapply").getString("applytype");
        } else {
            promotionType = bill.getString("applytype");
        }

        // isGreenChannel is true only when the apply type is exactly "20".
        customParams.put("isGreenChannel", HRStringUtils.equals(promotionType, "20"));
        if (HRStringUtils.isEmpty(bill.getString(operatorField))) {
            // An empty operator name is stored as null, not as a blank string, so the header can
            // hide the operator.
            customParams.put("operator", null);
        } else {
            // Name and number are joined with one space, e.g. "Li 1001".
            customParams.put("operator", bill.getString(operatorField) + ' ' + bill.getString(operatorNumberField));
        }

        // operationtime is only put when the date is set, so the key may be missing rather than
        // null.
        if (null != bill.getDate(operatorTime)) {
            customParams.put("operationtime", HRInteDateTimeUtil.formatDate(view.getEntityId(), operatorTime, bill.getDate(operatorTime)));
        }

        // ServiceFactory must have an IHeadFormService registered under this entity name; the cast
        // and call depend on it.
        IHeadFormService headFormService = (IHeadFormService) ServiceFactory.getService(entityNumber);
        return headFormService.buildCustomParams(view, customParams);
    }

    private static DynamicObject queryBill(IFormView view) {
        DynamicObject dataEntity = view.getModel().getDataEntity();
        DynamicObjectType dynamicObjectType = dataEntity.getDynamicObjectType();
        DataEntityPropertyCollection properties = dynamicObjectType.getProperties();
        // Bills linked to an assessapply are reloaded from their own entity type by their own
        // primary key (several bills of one entity may share the link).
        if (properties.containsKey("assessapply")) {
            HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(dynamicObjectType.getName());
            return serviceHelper.loadSingle(dataEntity.getPkValue());
        } else {
            // Other bills are loaded by primary key through the rank-apply domain service.
            return IJobRankApplyDomainService.getInstance().load(dataEntity.getPkValue());
        }
    }

    /**
     * @Description
     *      显示表单函数封装,可根据属性，灵活调用
     * @param formId 表单界面标识
     * @param customMap 设置自定义参数
     * @param plugin  需要增加关闭回调函数时，传入plugin即可
     * @param status 设置表单状态
     * @param showType 打开表单样式
     * @param action 回调函数标识（需要回调时必传）
     * @param targetKey 打开表单的目标容器
     * @param showParameter 显示元参数
     */
        public void commShowForm(String formId,Map<String, Object> customMap,AbstractFormPlugin plugin,
                                 OperationStatus status, ShowType showType,String action,
                                 String targetKey,FormShowParameter showParameter){
            // Null or empty arguments leave the matching setting of the given showParameter
            // unchanged, so a caller can preset it.
            showParameter.setFormId(formId);
            if(status!=null){
                showParameter.setStatus(status);
            }
            if(!CollectionUtils.isEmpty(customMap))
            {showParameter.setCustomParams(customMap);}

            if(targetKey!=null){showParameter.getOpenStyle().setTargetKey(targetKey); }
            if(showType!=null){showParameter.getOpenStyle().setShowType(showType);}
            // The close callback is added only when action is non-empty. plugin is always needed,
            // since its view opens the form.
            if(HRStringUtils.isNotEmpty(action)){
                showParameter.setCloseCallBack(new CloseCallBack(plugin, action));
            }
            plugin.getView().showForm(showParameter);
        }
    /**
     * @Description
     *      以弹窗显示操作结果界面
     * @param title 操作结果title
     * @param errorMsgs 显示的错误信息集合
     * @param plugin   插件
     */
    public void showBosOperationResult(String title, Collection<String> errorMsgs,
                                       AbstractFormPlugin plugin){
        FormShowParameter parameters = new FormShowParameter();
        parameters.getOpenStyle().setShowType(ShowType.Modal);
        // The error messages and title go in as custom params; no callback is set, so closing the
        // popup returns nothing.
        parameters.setFormId("bos_operationresult");
        parameters.setShowTitle(false);
        parameters.setCustomParam("errorMsg", errorMsgs);
        parameters.setCustomParam("title", title);
        plugin.getView().showForm(parameters);


    }
}
