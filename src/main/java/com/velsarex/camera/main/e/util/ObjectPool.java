/*
 * Reuses instances: acquire pops a pooled object under the pool's lock, or builds a new one with
 * create when the pool is empty.
 */
package com.velsarex.camera.main.e.util;

import java.util.Stack;

public abstract class ObjectPool<T> {
    public final Stack<T> pool = new Stack<>();
    int maxSize = 20;

    protected abstract T create();

    public final T acquire() {
        T t;
        synchronized (pool) {
            t = pool.size() != 0 ? pool.pop() : null;
        }
        return t == null ? create() : t;
    }
}
