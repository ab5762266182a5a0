/*
 * Stand-in for the host platform's transaction handle (see TX).
 */
package kd.bos.db.tx;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import standin.Store;

public class TXHandle implements AutoCloseable {
    private final TXHandle outer;
    private final Map<String, LinkedHashMap<Long, DynamicObject>> snapshot;
    private boolean committed;
    private boolean rollback;

    TXHandle(TXHandle outer) {
        this.outer = outer;
        this.snapshot = outer == null ? Store.snapshot() : null;
    }

    public void commit() {
        committed = true;
    }

    public void markRollback() {
        rollback = true;
        if (outer != null) {
            outer.markRollback();
        }
    }

    @Override
    public void close() {
        if (outer != null) {
            return;
        }
        TX.CURRENT.remove();
        // Restores unless commit() ran; the platform instead commits on close unless rollback was
        // marked.
        if (rollback || !committed) {
            Store.restore(snapshot);
        }
    }
}
