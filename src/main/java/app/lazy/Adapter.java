package app.lazy;

import java.io.IOException;

/**
 * Per-type operations over entries of type T, so that callers need not know the entry layout.
 */
public interface Adapter<T> {
    void copy(T from, T to);

    void write(T entry, Output out) throws IOException;

    void clear(T entry);

    boolean isEmpty(T entry);

    boolean equivalent(T a, T b);

    int size(T entry);

    int hash(T entry);
}
