// The host runner: plays the platform's part and no more. It reads a request file, loads the schemas, fills
// the database and the entity store, sets the request context and runs the steps in order, printing one JSON
// line per step: {"step":N,"result":...} or {"step":N,"error":"ExceptionClass: message"}.
// Usage: mvn -q compile exec:java -Dexec.args=FILE
package host;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.IntStream;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.DefaultJSONParser;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.parser.JSONToken;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.parser.deserializer.ObjectDeserializer;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.alibaba.fastjson.serializer.ValueFilter;
import com.alibaba.fastjson.util.TypeUtils;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.bos.threads.ThreadPools;
import kd.bos.util.ThreadLocals;

public final class Runner {
    private static final ValueFilter PLAIN = (object, name, value) -> {
        if (value instanceof DynamicObjectCollection) {
            List<Object> rows = new ArrayList<>();
            ((DynamicObjectCollection) value).forEach(row -> rows.add(Store.printable(row)));
            return rows;
        }
        if (value instanceof QFilter) {
            return value.toString();
        }
        return value instanceof DynamicObject ? Store.printable((DynamicObject) value) : value;
    };

    static { // an ILocaleString in an argument is a multilingual text (locale -> text), as in an entity
        ParserConfig.getGlobalInstance().putDeserializer(ILocaleString.class, new ObjectDeserializer() {
            @SuppressWarnings("unchecked")
            public <T> T deserialze(DefaultJSONParser parser, Type type, Object fieldName) {
                return (T) parser.parseObject(LocaleString.class);
            }

            public int getFastMatchToken() {
                return JSONToken.LBRACE;
            }
        });
    }

    private Runner() {
    }

    public static void main(String[] args) throws Exception {
        JSONObject request = JSON.parseObject(Files.readString(Path.of(args[0]), StandardCharsets.UTF_8), Feature.OrderedField);
        JSONObject context = request.getJSONObject("context");
        if (context != null) {
            RequestContext.set(new RequestContext(context.getLongValue("userId"), context.getString("accountId"),
                    context.getString("client")));
        }
        JSONObject parameters = request.getJSONObject("parameters");
        if (parameters != null) {
            parameters.forEach(SystemParamServiceHelper::setPublicParameter);
        }
        try (Connection connection = Database.connect()) {
            for (Object sql : listOf(request.get("sql"))) {
                Database.runSql(connection, sql.toString());
            }
        }
        JSONObject entities = request.getJSONObject("entities");
        if (entities != null) {
            entities.forEach((entity, rows) -> {
                for (Object row : (JSONArray) rows) {
                    Store.save(toObject(entity, (JSONObject) row));
                }
            });
        }
        JSONArray steps = request.getJSONArray("steps");
        for (int i = 0; steps != null && i < steps.size(); i++) {
            Map<String, Object> line = new LinkedHashMap<>();
            line.put("step", i + 1);
            try {
                line.put("result", run(steps.getJSONObject(i)));
            } catch (Throwable e) {
                Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
                line.put("error", cause.getClass().getName() + ": " + cause.getMessage());
            }
            ThreadLocals.clear();
            System.out.println(JSON.toJSONString(line, PLAIN, SerializerFeature.WriteMapNullValue,
                    SerializerFeature.DisableCircularReferenceDetect));
        }
        ThreadPools.awaitIdle();
    }

    private static Object run(JSONObject step) throws Exception {
        try (Connection connection = Database.connect()) {
            if (step.containsKey("sqlFile")) {
                Database.runSql(connection, Files.readString(Path.of(step.getString("sqlFile")), StandardCharsets.UTF_8));
            }
            for (Object sql : listOf(step.get("sql"))) {
                Database.runSql(connection, sql.toString());
            }
            if (step.containsKey("query")) {
                return query(connection, step.getString("query"));
            }
        }
        if (step.containsKey("entity")) {
            return Store.query(step.getString("entity"), null, null);
        }
        if (step.containsKey("wait")) {
            ThreadPools.awaitIdle();
            return true;
        }
        return step.containsKey("call") ? call(step.getString("call"), listOf(step.get("args"))) : null;
    }

    private static Object call(String target, List<Object> args) throws Exception {
        String[] parts = target.split("#");
        Class<?> type = Class.forName(parts[0]);
        String name = parts.length > 1 ? parts[1] : "doCustomService";
        for (Method method : type.getMethods()) { // by the number of args, then the overload that their JSON types fit best
            if (method.getName().equals(name) && method.getParameterCount() == args.size()
                    && Arrays.stream(type.getMethods()).noneMatch(other -> other.getName().equals(name)
                    && other.getParameterCount() == args.size() && fits(other, args) > fits(method, args))) {
                Type[] types = method.getGenericParameterTypes();
                Object[] values = new Object[args.size()];
                for (int i = 0; i < values.length; i++) {
                    values[i] = convert(args.get(i), types[i]);
                }
                Object instance = Modifier.isStatic(method.getModifiers()) ? null : type.getDeclaredConstructor().newInstance();
                return method.invoke(instance, values);
            }
        }
        throw new NoSuchMethodException(target + " with " + args.size() + " argument(s)");
    }

    private static long fits(Method method, List<Object> args) {
        Class<?>[] types = method.getParameterTypes();
        return IntStream.range(0, types.length).filter(i -> types[i].isInstance(args.get(i))).count();
    }

    /** A {"$ref": entity, "id": n} value as the stored object, any other value as it is. */
    private static Object resolve(Object value) {
        JSONObject json = value instanceof JSONObject ? (JSONObject) value : null;
        return json != null && json.containsKey("$ref") ? Store.find(json.getString("$ref"), json.get("id")) : value;
    }

    private static Object convert(Object arg, Type type) throws ClassNotFoundException {
        Object resolved = resolve(arg);
        if (resolved != arg) {
            return resolved;
        }
        if (arg instanceof JSONObject) { // a map's references, e.g. org id -> {"$ref": "inte_timezone", "id": n}
            ((JSONObject) arg).replaceAll((key, value) -> resolve(value));
            if (((JSONObject) arg).containsKey("$type")) {
                type = Class.forName(((JSONObject) arg).getString("$type"));
            }
        }
        if (type == Locale.class && arg != null) {
            return Locale.forLanguageTag(arg.toString().replace('_', '-'));
        }
        return TypeUtils.cast(arg, type, ParserConfig.getGlobalInstance());
    }

    /** A stored object from JSON: {"$ref": entity, "id": n} is a reference, an array of objects an entry. */
    private static DynamicObject toObject(String entity, JSONObject json) {
        DynamicObject object = Store.newObject(entity);
        json.forEach((key, value) -> object.set(key, toValue(key, value)));
        return object;
    }

    private static Object toValue(String key, Object value) {
        if (value instanceof JSONObject) {
            JSONObject json = (JSONObject) value;
            if (json.containsKey("$ref")) {
                DynamicObject ref = Store.newObject(json.getString("$ref"));
                ref.set("id", json.getLong("id"));
                return ref;
            }
            LocaleString text = new LocaleString();
            json.forEach((locale, t) -> text.put(locale, String.valueOf(t)));
            return text;
        }
        if (value instanceof JSONArray) {
            DynamicObjectCollection rows = new DynamicObjectCollection();
            ((JSONArray) value).forEach(row -> rows.add(toObject(key, (JSONObject) row)));
            return rows;
        }
        if (value instanceof Integer || value instanceof BigInteger) {
            return ((Number) value).longValue();
        }
        return value;
    }

    public static List<Map<String, Object>> query(Connection connection, String sql) throws SQLException {
        List<Map<String, Object>> rows = new ArrayList<>();
        try (Statement statement = connection.createStatement(); ResultSet rs = statement.executeQuery(sql)) {
            ResultSetMetaData meta = rs.getMetaData();
            while (rs.next()) {
                Map<String, Object> row = new LinkedHashMap<>();
                for (int i = 1; i <= meta.getColumnCount(); i++) {
                    row.put(meta.getColumnLabel(i).toLowerCase(), rs.getObject(i) instanceof java.sql.Clob ? rs.getString(i) : rs.getObject(i));
                }
                rows.add(row);
            }
        }
        return rows;
    }

    private static List<Object> listOf(Object value) {
        if (value == null) {
            return new ArrayList<>();
        }
        return value instanceof List ? new ArrayList<>((List<?>) value) : new ArrayList<>(List.of(value));
    }
}
