/*
 * Stand-in for the toolkit's lazy holder: not this project's code. A value computed on the first
 * get() and kept from then on; safe to share between threads.
 */
package beldetia.common.util;

import java.util.function.Supplier;

public final class Lazy<T> {

    private final Supplier<T> supplier;
    private volatile boolean resolved;
    private T value;

    /**
     * @param supplier computes the value; called at most once unless it throws
     */
    Lazy(Supplier<T> supplier) {
        this.supplier = supplier;
    }

    /**
     * The value, computed on the first call. If the supplier throws, nothing is kept and the next
     * call tries again.
     */
    public T get() {
        if (!resolved) {
            synchronized (this) {
                if (!resolved) {
                    value = supplier.get();
                    resolved = true;
                }
            }
        }
        return value;
    }
}
