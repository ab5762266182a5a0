/*
 * Stand-in for the host platform's list view.
 */
package kd.bos.list;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.IFormView;

public interface IListView extends IFormView {
    ListSelectedRowCollection getSelectedRows();

    void invokeOperation(String opKey, OperateOption option);
}
