package app.lazy;

public class Lazy {
    public volatile Value value;
    public volatile Resolution resolved;

    static {
        Bootstrap.run();
    }

    /**
     * Stores the given value only if none is set yet, and then marks the resolution as empty;
     * returns whichever value ended up stored.
     */
    public Value initialize(Value value) {
        if (this.value == null) {
            synchronized (this) {
                if (this.value == null) {
                    try {
                        if (false) {
                            throw (LazyException) null;
                        }
                        this.value = value;
                        this.resolved = Resolution.EMPTY;
                    } catch (LazyException e) {
                        this.value = value;
                        this.resolved = Resolution.EMPTY;
                    }
                }
            }
        }

        return this.value;
    }

    /**
     * Computes the resolution on first use under the lock; once set, it is returned without
     * locking.
     */
    public Resolution getResolved() {
        if (resolved != null) {
            return resolved;
        }

        synchronized (this) {
            if (resolved != null) {
                return resolved;
            }

            Resolution r;
            // With no value, the resolution is EMPTY rather than null, so later calls take the
            // fast path.
            if (value == null) {
                r = Resolution.EMPTY;
            } else {
                r = value.resolve();
            }
            resolved = r;

            return r;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (!(o instanceof Lazy)) {
            return false;
        }

        Lazy other = (Lazy) o;

        Source thisSource = this.value;
        Source otherSource = other.value;

        if (thisSource != null || otherSource != null) {
            // at least one is non-null, and thus a source value might
            // be involved in the comparison
            if (thisSource != null && otherSource != null) {
                return thisSource.equals(otherSource);
            } else if (thisSource != null) {
                // Comparing against an uninitialized instance initializes it from this side's
                // value, so equals can change the other object.
                return thisSource.equals(other.initialize(thisSource.toValue()));
            } else {
                return this.initialize(otherSource.toValue()).equals(otherSource);
            }
        } else {
            return this.getResolved().equals(other.getResolved());
        }
    }

    @Override
    public int hashCode() {
        // a constant hash stays consistent with equals
        return 1;
    }
}
