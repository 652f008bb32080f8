// Stand-in for the platform class kd.bos.orm.query.QFilter: a condition "property compare value", combined
// in place with and/or from left to right, and evaluated in memory on data objects (a reference compares by
// its id, numbers by value).
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.regex.Pattern;

import host.Store;
import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {
    private final String property;
    private final String compareType;
    private Object value;
    private final List<Object[]> nests = new ArrayList<>();

    public QFilter(String property, String compareType, Object value) {
        this.property = property;
        this.compareType = compareType.trim().toLowerCase();
        this.value = value;
    }

    public QFilter and(QFilter other) {
        nests.add(new Object[]{"and", other});
        return this;
    }

    public QFilter and(String property, String compareType, Object value) {
        return and(new QFilter(property, compareType, value));
    }

    public QFilter or(QFilter other) {
        nests.add(new Object[]{"or", other});
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    public void __setValue(Object value) {
        this.value = value;
    }

    public static boolean matchesAll(QFilter[] filters, DynamicObject row) {
        return filters == null || Arrays.stream(filters).allMatch(filter -> filter == null || filter.test(row));
    }

    public boolean test(DynamicObject row) {
        boolean result = testOwn(row);
        for (Object[] nest : nests) {
            boolean next = ((QFilter) nest[1]).test(row);
            result = "and".equals(nest[0]) ? result && next : result || next;
        }
        return result;
    }

    private boolean testOwn(DynamicObject row) {
        Object actual = Store.idOf(row.get(property));
        switch (compareType) {
            case "=":
                return same(actual, value);
            case "!=":
                return !same(actual, value);
            case "in":
                return values().stream().anyMatch(item -> same(actual, item));
            case "not in":
                return values().stream().noneMatch(item -> same(actual, item));
            case "like":
                return actual != null && like(actual.toString(), String.valueOf(value));
            case "is null":
                return actual == null || actual.toString().isEmpty();
            case "is not null":
                return actual != null && !actual.toString().isEmpty();
            // Comparisons such as >, <, >= and <= are not handled and throw here, unlike the
            // platform's QFilter, which supports them.
            default:
                throw new IllegalArgumentException("unsupported compare type: " + compareType);
        }
    }

    private Collection<?> values() {
        if (value instanceof Collection) {
            return (Collection<?>) value;
        }
        if (value instanceof Object[]) {
            return Arrays.asList((Object[]) value);
        }
        return value == null ? List.of() : List.of(value);
    }

    private static boolean like(String text, String pattern) {
        StringBuilder regex = new StringBuilder();
        for (char c : pattern.toCharArray()) {
            regex.append(c == '%' ? ".*" : c == '_' ? "." : Pattern.quote(String.valueOf(c)));
        }
        return Pattern.compile(regex.toString(), Pattern.DOTALL).matcher(text).matches();
    }

    /** Numbers as BigDecimal and booleans as 1/0 so that values compare whatever their boxed type. */
    public static Comparable<?> comparable(Object value) {
        value = Store.idOf(value);
        if (value instanceof Number) {
            return new BigDecimal(value.toString());
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? BigDecimal.ONE : BigDecimal.ZERO;
        }
        if (value instanceof java.util.Date) {
            return (java.util.Date) value;
        }
        return value == null ? null : value.toString();
    }

    private static boolean same(Object actual, Object expected) {
        Object a = comparable(actual);
        Object b = comparable(expected);
        if (a == null || b == null) {
            return a == b;
        }
        if (a instanceof BigDecimal && !(b instanceof BigDecimal)) {
            b = asNumber(b.toString(), b);
        } else if (b instanceof BigDecimal && !(a instanceof BigDecimal)) {
            a = asNumber(a.toString(), a);
        }
        if (a instanceof BigDecimal && b instanceof BigDecimal) {
            return ((BigDecimal) a).compareTo((BigDecimal) b) == 0;
        }
        return a.equals(b);
    }

    private static Object asNumber(String text, Object fallback) {
        if ("true".equalsIgnoreCase(text)) {
            return BigDecimal.ONE;
        }
        if ("false".equalsIgnoreCase(text)) {
            return BigDecimal.ZERO;
        }
        try {
            return new BigDecimal(text.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    @Override
    public String toString() {
        String own = property + " " + compareType + (compareType.endsWith("null") ? "" : " " + printValue());
        if (nests.isEmpty()) {
            return own;
        }
        StringBuilder text = new StringBuilder("(" + own);
        nests.forEach(nest -> text.append(' ').append(nest[0]).append(' ').append(nest[1]));
        return text.append(')').toString();
    }

    private String printValue() {
        if (value instanceof String) {
            return "'" + value + "'";
        }
        return value instanceof Object[] ? Arrays.toString((Object[]) value) : String.valueOf(value);
    }
}
