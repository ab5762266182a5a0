/*
 * Stand-in for the host platform's form view.
 */
package kd.bos.form;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Control;

public interface IFormView {
    IDataModel getModel();

    IFormView getParentView();

    IPageCache getPageCache();

    FormShowParameter getFormShowParameter();

    void showForm(FormShowParameter parameter);

    void setVisible(Boolean visible, String... keys);

    String getEntityId();

    void showErrorNotification(String message);

    Control getControl(String key);
}
