// Stand-in for the platform class kd.bos.db.tx.TXHandle: the scope of a thread-bound transaction. Closing the
// handle that started the transaction commits it, or rolls it back after markRollback(), undoing the entity
// store's saves made in it.
package kd.bos.db.tx;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

public class TXHandle implements AutoCloseable {
    final Connection connection;
    private final boolean owner;
    final boolean[] rollback;
    final List<Runnable> undo;

    TXHandle(Connection connection, boolean owner, boolean[] rollback, List<Runnable> undo) {
        this.connection = connection;
        this.owner = owner;
        this.rollback = rollback;
        this.undo = undo;
    }

    public void markRollback() {
        rollback[0] = true;
    }

    @Override
    public void close() {
        TX.pop(this);
        if (!owner) {
            return;
        }
        try (Connection c = connection) {
            if (rollback[0]) {
                c.rollback();
                for (int i = undo.size() - 1; i >= 0; i--) {
                    undo.get(i).run();
                }
            } else {
                c.commit();
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }
}
