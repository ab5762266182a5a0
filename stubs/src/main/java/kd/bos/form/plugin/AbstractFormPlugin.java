/*
 * Stand-in for the host platform's form plug-in: it holds its view.
 */
package kd.bos.form.plugin;

import kd.bos.form.IFormView;
import kd.bos.form.control.Control;

public class AbstractFormPlugin {
    private IFormView view;

    public IFormView getView() {
        return view;
    }

    public void setView(IFormView view) {
        this.view = view;
    }

    public <T extends Control> T getControl(String key) {
        return (T) view.getControl(key);
    }
}
