/*
 * Part of the host stand-in: value conversions and comparisons shared by DynamicObject, QFilter
 * and the store.
 */
package standin;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;

public final class Values {
    private static final Pattern DATE = Pattern.compile("\\d{4}-\\d{2}-\\d{2}( \\d{2}:\\d{2}(:\\d{2})?)?");
    private static final Pattern NUMBER = Pattern.compile("-?\\d+(\\.\\d+)?");

    private Values() {
    }

    public static long toLong(Object value) {
        if (value instanceof DynamicObject) {
            return toLong(((DynamicObject) value).getPkValue());
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? 1L : 0L;
        }
        if (value instanceof String && NUMBER.matcher(((String) value).trim()).matches()) {
            return new BigDecimal(((String) value).trim()).longValue();
        }
        return 0L;
    }

    public static boolean toBoolean(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        return value != null && ("1".equals(value.toString()) || "true".equalsIgnoreCase(value.toString()));
    }

    public static BigDecimal toDecimal(Object value) {
        if (value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        if (value instanceof Number) {
            return new BigDecimal(value.toString());
        }
        if (value instanceof String && NUMBER.matcher(((String) value).trim()).matches()) {
            return new BigDecimal(((String) value).trim());
        }
        return null;
    }

    public static Date toDate(Object value) {
        if (value instanceof Date) {
            return (Date) value;
        }
        if (value instanceof Long) {
            return new Date((Long) value);
        }
        if (value instanceof String && isDateText((String) value)) {
            return parseDate((String) value);
        }
        return null;
    }

    public static boolean isDateText(String text) {
        return DATE.matcher(text).matches();
    }

    public static Date parseDate(String text) {
        String pattern = text.length() == 10 ? "yyyy-MM-dd" : text.length() == 16 ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd HH:mm:ss";
        try {
            return new SimpleDateFormat(pattern).parse(text);
        } catch (ParseException e) {
            throw new IllegalArgumentException(text, e);
        }
    }

    public static String formatDate(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
    }

    /** null, "" and " " are the same blank text. */
    public static boolean isBlank(Object value) {
        return value == null || value.toString().trim().isEmpty();
    }

    /** Brings a value into a comparable form: references by id, booleans as "1"/"0". */
    public static Object normalize(Object value) {
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? "1" : "0";
        }
        return value;
    }

    /** Compares two values; numbers by value, dates by time, the rest as text. */
    public static int compare(Object left, Object right) {
        left = normalize(left);
        right = normalize(right);
        if (isBlank(left) || isBlank(right)) {
            return Boolean.compare(!isBlank(left), !isBlank(right));
        }
        if (left instanceof Date || right instanceof Date) {
            Date l = toDate(left);
            Date r = toDate(right);
            if (l != null && r != null) {
                return l.compareTo(r);
            }
        }
        BigDecimal l = toDecimal(left);
        BigDecimal r = toDecimal(right);
        if (l != null && r != null) {
            return l.compareTo(r);
        }
        return left.toString().compareTo(right.toString());
    }

    public static boolean same(Object left, Object right) {
        return compare(left, right) == 0;
    }

    /** Whether the value equals any of the candidates: a collection, an array or one value. */
    public static boolean in(Object value, Object candidates) {
        if (candidates instanceof Collection) {
            return ((Collection<?>) candidates).stream().anyMatch(c -> same(value, c));
        }
        if (candidates instanceof Object[]) {
            for (Object c : (Object[]) candidates) {
                if (same(value, c)) {
                    return true;
                }
            }
            return false;
        }
        if (candidates instanceof long[]) {
            for (long c : (long[]) candidates) {
                if (same(value, c)) {
                    return true;
                }
            }
            return false;
        }
        return same(value, candidates);
    }
}
