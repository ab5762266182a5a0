/*
 * Stand-in for the host platform's transactions. required() opens a transaction on this thread,
 * or joins the one already open there. The outermost handle takes a snapshot of the store
 * (standin.Store); closing it without a commit, or after a rollback was marked, restores it.
 */
package kd.bos.db.tx;

public class TX {
    static final ThreadLocal<TXHandle> CURRENT = new ThreadLocal<>();

    public static TXHandle required() {
        TXHandle outer = CURRENT.get();
        TXHandle handle = new TXHandle(outer);
        if (outer == null) {
            CURRENT.set(handle);
        }
        return handle;
    }
}
