package host;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;

/** Test set-up: a fresh database and entity store, and a request context for a user. */
public final class TestSupport {
    private TestSupport() {
    }

    /** Empties the database and the store, and logs in user 1, stored as a super user or as a plain user. */
    public static void reset(boolean superUser) {
        Database.reset();
        Store.clear();
        RequestContext.set(new RequestContext(1L, "1", "web"));
        save("bos_user", "id", 1L, "issuperuser", superUser);
    }

    public static DynamicObject save(String entity, Object... propertiesAndValues) {
        DynamicObject object = Store.newObject(entity);
        for (int i = 0; i < propertiesAndValues.length; i += 2) {
            object.set((String) propertiesAndValues[i], propertiesAndValues[i + 1]);
        }
        Store.save(object);
        return object;
    }

    public static void sql(String... statements) {
        try (Connection connection = Database.connect()) {
            for (String statement : statements) {
                Database.runSql(connection, statement);
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    public static List<Map<String, Object>> query(String sql) {
        try (Connection connection = Database.connect()) {
            return Runner.query(connection, sql);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }
}
