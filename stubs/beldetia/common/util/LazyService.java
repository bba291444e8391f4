/*
 * Stand-in for the toolkit's service lookup: not this project's code. Finds the first provider of
 * a service through java.util.ServiceLoader, on first use.
 */
package beldetia.common.util;

import java.util.ServiceLoader;

public final class LazyService {

    /**
     * What get() does when no provider is found.
     */
    public enum WhenNotFound {
        /** get() throws an IllegalStateException. */
        THROW_EXCEPTION,
        /** get() returns null. */
        RETURN_NULL
    }

    private LazyService() {
    }

    /**
     * A lazy provider of the service, looked up with the class loader of the anchor class.
     *
     * @param service the service interface
     * @param anchor  a class whose class loader sees the providers
     * @param mode    what to do when there is no provider
     */
    public static <T> Lazy<T> of(Class<T> service, Class<?> anchor, WhenNotFound mode) {
        return new Lazy<>(() -> {
            T found = ServiceLoader.load(service, anchor.getClassLoader()).findFirst().orElse(null);
            if (found == null && mode == WhenNotFound.THROW_EXCEPTION) {
                throw new IllegalStateException("No implementation of " + service.getName()
                        + " found through ServiceLoader");
            }
            return found;
        });
    }
}
