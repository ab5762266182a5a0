/*
 * Stand-in for the host platform's query filter: one condition with and/or groups nested in it,
 * evaluated in memory on a record (standin.Store). A path through an entry matches when any row
 * matches; a reference compares by its id; "1" as property is a constant.
 */
package kd.bos.orm.query;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import standin.Values;

/**
 * Holds one condition plus a list of and/or filters attached to it; test checks the condition,
 * then folds each attached filter into the result in insertion order, so a.and(b).or(c) means (a
 * and b) or c. A dotted property is walked through references, an entry collection fans out to its
 * rows, and an empty collection yields one null so that "is null" can match.
 */
public class QFilter implements Serializable {
    public static final String equals = QCP.equals;
    public static final String in = QCP.in;

    private final String property;
    private final String cp;
    private final Object value;
    private final List<Object[]> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    public String getProperty() {
        return property;
    }

    public String getCP() {
        return cp;
    }

    public Object getValue() {
        return value;
    }

    public QFilter and(QFilter filter) {
        nests.add(new Object[]{"and", filter});
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter filter) {
        nests.add(new Object[]{"or", filter});
        return this;
    }

    public QFilter or(String property, String cp, Object value) {
        return or(new QFilter(property, cp, value));
    }

    /** Whether the record passes: this condition, then each nested group from left to right. */
    public boolean test(DynamicObject record) {
        boolean result = testSelf(record);
        for (Object[] nest : nests) {
            QFilter filter = (QFilter) nest[1];
            result = "and".equals(nest[0]) ? result && filter.test(record) : result || filter.test(record);
        }
        return result;
    }

    private boolean testSelf(DynamicObject record) {
        if ("1".equals(property)) {
            return matches(1, value);
        }
        for (Object candidate : resolve(record, property.split("\\."), 0)) {
            if (matches(candidate, value)) {
                return true;
            }
        }
        return false;
    }

    private static List<Object> resolve(Object current, String[] parts, int index) {
        if (current instanceof DynamicObjectCollection) {
            List<Object> all = new ArrayList<>();
            for (DynamicObject row : (DynamicObjectCollection) current) {
                all.addAll(resolve(row, parts, index));
            }
            return all.isEmpty() ? Collections.singletonList(null) : all;
        }
        if (index == parts.length) {
            return Collections.singletonList(current);
        }
        if (current instanceof DynamicObject) {
            return resolve(((DynamicObject) current).get(parts[index]), parts, index + 1);
        }
        boolean idOfPlainValue = current != null && index == parts.length - 1 && "id".equals(parts[index]);
        return Collections.singletonList(idOfPlainValue ? current : null);
    }

    private boolean matches(Object actual, Object expected) {
        switch (cp) {
            case "=":
                return Values.same(actual, expected);
            case "!=":
            case "<>":
                return !Values.same(actual, expected);
            case ">":
                return !Values.isBlank(actual) && expected != null && Values.compare(actual, expected) > 0;
            case ">=":
                return !Values.isBlank(actual) && expected != null && Values.compare(actual, expected) >= 0;
            case "<":
                return !Values.isBlank(actual) && expected != null && Values.compare(actual, expected) < 0;
            case "<=":
                return !Values.isBlank(actual) && expected != null && Values.compare(actual, expected) <= 0;
            case "in":
                return Values.in(actual, expected);
            case "not in":
                return !Values.in(actual, expected);
            case "like":
                // % matches any run of characters and _ matches exactly one; everything else
                // matches literally, and a null value never matches.
                String regex = ("\\Q" + String.valueOf(expected).replace("%", "\\E.*\\Q").replace("_", "\\E.\\Q") + "\\E");
                return actual != null && Pattern.compile(regex, Pattern.DOTALL).matcher(String.valueOf(Values.normalize(actual))).matches();
            case "is null":
                return Values.isBlank(Values.normalize(actual));
            case "is not null":
                return !Values.isBlank(Values.normalize(actual));
            default:
                throw new IllegalArgumentException("unknown operator " + cp);
        }
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder("(" + property + " " + cp + " " + value);
        nests.forEach(nest -> text.append(' ').append(nest[0]).append(' ').append(nest[1]));
        return text.append(')').toString();
    }
}
