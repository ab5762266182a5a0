/*
 * Stand-in for the host platform's list view: a form view with selected rows and the bill form
 * it lists; it records the operations it was asked to invoke as bos_operation records
 * (standin.Operations) on its bill form's selected rows.
 */
package kd.bos.mvc.list;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.list.IListView;
import kd.bos.mvc.form.FormView;
import kd.tdc.tdcs.bussiness.infrastructure.utils.OperationServiceUtil;

public class ListView extends FormView implements IListView {
    private String billFormId;
    private final ListSelectedRowCollection selectedRows = new ListSelectedRowCollection();

    public String getBillFormId() {
        return billFormId;
    }

    public void setBillFormId(String billFormId) {
        this.billFormId = billFormId;
    }

    @Override
    public ListSelectedRowCollection getSelectedRows() {
        return selectedRows;
    }

    @Override
    public void invokeOperation(String opKey, OperateOption option) {
        OperationServiceUtil.executeOperate(selectedRows.stream().map(ListSelectedRow::getPrimaryKeyValue).toArray(),
                billFormId, opKey, option);
    }
}
