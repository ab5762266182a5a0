/*
 * Stand-in for the host platform's distributed lock: one lock per key in this process. tryLock
 * does not block, lock waits until the key is free; close releases the lock if this object holds
 * it.
 */
package kd.bos.dlock;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DLock implements AutoCloseable {
    private static final Map<String, DLock> HELD = new ConcurrentHashMap<>();

    private final String key;

    private DLock(String key) {
        this.key = key;
    }

    public static DLock create(String key) {
        return new DLock(key);
    }

    public boolean tryLock() {
        return HELD.putIfAbsent(key, this) == null;
    }

    public void lock() {
        while (!tryLock()) {
            Thread.yield();
        }
    }

    @Override
    public void close() {
        HELD.remove(key, this);
    }
}
