/*
 * Stand-in for the host platform's filter condition, as kept in JSON on a rule:
 * {"filterRow": [{"fieldName": "age", "compareType": "<=", "value": 40, "logic": "and"}, ...]}.
 * compareType is a QFilter operator; value is one value or, for "in", an array; logic ("and" or
 * "or") joins a row to the rows before it.
 */
package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.List;

public class FilterCondition {
    private List<SimpleFilterRow> filterRow = new ArrayList<>();

    public List<SimpleFilterRow> getFilterRow() {
        return filterRow;
    }

    public void setFilterRow(List<SimpleFilterRow> filterRow) {
        this.filterRow = filterRow;
    }

    public static class SimpleFilterRow {
        private String fieldName;
        private String compareType;
        private Object value;
        private String logic;

        public String getFieldName() {
            return fieldName;
        }

        public void setFieldName(String fieldName) {
            this.fieldName = fieldName;
        }

        public String getCompareType() {
            return compareType;
        }

        public void setCompareType(String compareType) {
            this.compareType = compareType;
        }

        public Object getValue() {
            return value;
        }

        public void setValue(Object value) {
            this.value = value;
        }

        public String getLogic() {
            return logic;
        }

        public void setLogic(String logic) {
            this.logic = logic;
        }
    }
}
