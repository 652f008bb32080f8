// Stand-in for the platform class kd.bos.db.tx.TX: thread-bound transactions on the stand-in's database.
// required() joins the current transaction or starts one; requiresNew() always starts its own.
package kd.bos.db.tx;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;

import host.Database;

public class TX {
    private static final ThreadLocal<Deque<TXHandle>> SCOPES = ThreadLocal.withInitial(ArrayDeque::new);

    public static TXHandle required() {
        return required(null);
    }

    public static TXHandle required(String name) {
        TXHandle current = SCOPES.get().peek();
        TXHandle handle = current == null ? begin() : new TXHandle(current.connection, false, current.rollback, current.undo);
        SCOPES.get().push(handle);
        return handle;
    }

    public static TXHandle requiresNew() {
        TXHandle handle = begin();
        SCOPES.get().push(handle);
        return handle;
    }

    /** The connection of the current transaction, or null outside one. */
    public static Connection currentConnection() {
        TXHandle current = SCOPES.get().peek();
        return current == null ? null : current.connection;
    }

    /** Adds work that undoes a change made in the current transaction (a save in the entity store) if it rolls back. */
    public static void onRollback(Runnable undo) {
        TXHandle current = SCOPES.get().peek();
        if (current != null) {
            current.undo.add(undo);
        }
    }

    static void pop(TXHandle handle) {
        SCOPES.get().remove(handle);
    }

    private static TXHandle begin() {
        Connection connection = Database.connect();
        try {
            connection.setAutoCommit(false);
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
        return new TXHandle(connection, true, new boolean[1], new ArrayList<>());
    }
}
