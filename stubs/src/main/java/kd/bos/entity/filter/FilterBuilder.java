/*
 * Stand-in for the host platform's filter builder: turns a FilterCondition into QFilters on the
 * fields of an entity. A row on a field the entity does not declare is an error.
 */
package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;

public class FilterBuilder {
    private final MainEntityType entityType;
    private final FilterCondition condition;
    private final List<QFilter> qFilters = new ArrayList<>();
    private QFilter qFilter;

    public FilterBuilder(MainEntityType entityType, FilterCondition condition) {
        this.entityType = entityType;
        this.condition = condition;
    }

    public void buildFilter() {
        for (FilterCondition.SimpleFilterRow row : condition.getFilterRow()) {
            if (!entityType.getProperties().containsKey(row.getFieldName())) {
                throw new IllegalArgumentException(entityType.getName() + " has no field " + row.getFieldName());
            }
            QFilter filter = new QFilter(row.getFieldName(), row.getCompareType(), row.getValue());
            qFilters.add(filter);
            if (qFilter == null) {
                qFilter = new QFilter(row.getFieldName(), row.getCompareType(), row.getValue());
            } else if ("or".equalsIgnoreCase(row.getLogic())) {
                qFilter.or(filter);
            } else {
                qFilter.and(filter);
            }
        }
    }

    /** The rows joined into one filter; null when the condition has no row. */
    public QFilter getQFilter() {
        return qFilter;
    }

    public List<QFilter> getQFilters() {
        return qFilters;
    }
}
