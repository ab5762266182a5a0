/*
 * Stand-in for the host platform's form view. It records what it was asked to do: the forms it
 * showed, the visibility of its controls, its notifications; its controls keep their texts.
 * Tests and the host set its model (the open record), parent view and entity.
 */
package kd.bos.mvc.form;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;

/**
 * Keeps all state in its own fields and maps; getModel and getPageCache build fresh wrappers on
 * each call that read and write those same fields, so a record set through setDataEntity or a
 * value put in the cache is seen by later callers; getControl makes a Label for an unknown key on
 * first use and returns that same control afterwards.
 */
public class FormView implements IFormView {
    private DynamicObject dataEntity;
    private IFormView parentView;
    private String entityId;
    private FormShowParameter formShowParameter = new FormShowParameter();
    private final Map<String, String> pageCache = new HashMap<>();
    private final Map<String, Control> controls = new HashMap<>();
    private final Map<String, Boolean> visible = new HashMap<>();
    private final List<FormShowParameter> shownForms = new ArrayList<>();
    private final List<String> notifications = new ArrayList<>();

    @Override
    public IDataModel getModel() {
        return new IDataModel() {
            @Override
            public DynamicObject getDataEntity() {
                return dataEntity;
            }

            @Override
            public DynamicObject getDataEntity(boolean includeEntries) {
                return dataEntity;
            }

            @Override
            public DynamicObjectType getDataEntityType() {
                return dataEntity == null ? null : dataEntity.getDynamicObjectType();
            }

            @Override
            public Object getValue(String name) {
                return dataEntity == null ? null : dataEntity.get(name);
            }
        };
    }

    public void setDataEntity(DynamicObject dataEntity) {
        this.dataEntity = dataEntity;
    }

    @Override
    public IFormView getParentView() {
        return parentView;
    }

    public void setParentView(IFormView parentView) {
        this.parentView = parentView;
    }

    @Override
    public IPageCache getPageCache() {
        return new IPageCache() {
            @Override
            public String get(String key) {
                return pageCache.get(key);
            }

            @Override
            public void put(String key, String value) {
                pageCache.put(key, value);
            }
        };
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }

    @Override
    public void showForm(FormShowParameter parameter) {
        shownForms.add(parameter);
    }

    public List<FormShowParameter> getShownForms() {
        return shownForms;
    }

    @Override
    public void setVisible(Boolean visible, String... keys) {
        for (String key : keys) {
            this.visible.put(key, visible);
        }
    }

    /** The visibility last set for the control, null when never set. */
    public Boolean isVisible(String key) {
        return visible.get(key);
    }

    @Override
    public String getEntityId() {
        return entityId;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    @Override
    public void showErrorNotification(String message) {
        notifications.add(message);
    }

    public List<String> getNotifications() {
        return notifications;
    }

    @Override
    public Control getControl(String key) {
        return controls.computeIfAbsent(key, Label::new);
    }
}
