/*
 * Reuses objects: newObject takes the most recently freed one, or asks the factory for a new one,
 * and free returns objects for later reuse. Objects come back unchanged, so callers must reset any
 * fields they read.
 */
package pl.zallatia.android.opt.infrastructure;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps up to maxSize freed objects for reuse, so list rows do not allocate a new object each time.
 */
public class Pool<T> {

    public interface PoolObjectFactory<T> {
        T createObject();
    }

    private final PoolObjectFactory<T> factory;
    private final int maxSize;
    private final List<T> freeObjects;

    public Pool(PoolObjectFactory<T> factory, int maxSize) {
        this.factory = factory;
        this.maxSize = maxSize;
        // Capacity is reserved up front, since the list never grows past maxSize.
        this.freeObjects = new ArrayList<>(maxSize);
    }

    public T newObject() {
        if (freeObjects.isEmpty())
            return factory.createObject();
        // Takes from the end, so removal does not shift elements and the most recently freed
        // object is reused first.
        return freeObjects.remove(freeObjects.size() - 1);
    }

    /**
     * Objects beyond maxSize are dropped for the garbage collector.
     */
    public void free(T object) {
        // A null argument is ignored. The pool does not check for duplicates, so freeing the same
        // object twice would let two callers receive it.
        if (object != null && freeObjects.size() < maxSize)
            freeObjects.add(object);
    }
}
