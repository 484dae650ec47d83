// Stand-in for support-v4's object pools (android.support.v4.util.Pools), which Fresco 0.9.0 uses
// and support-v4 r7 lacks.
package android.support.v4.util;

public final class Pools {

    public interface Pool<T> {
        T acquire();

        boolean release(T instance);
    }

    public static class SimplePool<T> implements Pool<T> {
        private final Object[] items;
        private int size;

        public SimplePool(int maxPoolSize) {
            if (maxPoolSize <= 0) {
                throw new IllegalArgumentException("maxPoolSize <= 0");
            }
            items = new Object[maxPoolSize];
        }

        // Null when the pool is empty.
        @Override
        @SuppressWarnings("unchecked")
        public T acquire() {
            if (size == 0) {
                return null;
            }
            size--;
            T item = (T) items[size];
            items[size] = null;
            return item;
        }

        // False when the pool is full; an instance already pooled is an error.
        @Override
        public boolean release(T instance) {
            for (int i = 0; i < size; i++) {
                if (items[i] == instance) {
                    throw new IllegalStateException("already in the pool");
                }
            }
            if (size == items.length) {
                return false;
            }
            items[size++] = instance;
            return true;
        }
    }

    public static class SynchronizedPool<T> extends SimplePool<T> {

        public SynchronizedPool(int maxPoolSize) {
            super(maxPoolSize);
        }

        @Override
        public synchronized T acquire() {
            return super.acquire();
        }

        @Override
        public synchronized boolean release(T instance) {
            return super.release(instance);
        }
    }
}
