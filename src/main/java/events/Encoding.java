/*
 * Immutable value object wrapping a non-null name, created only through the static factory; two
 * instances are equal exactly when their names are equal.
 */
package events;

public final class Encoding {
    private final String name;
    private Encoding(String name) {
        this.name = name;
        // A null name is rejected with NullPointerException, so equals, hashCode and toString can
        // use name without null checks.
        if (name == null) {
            throw new NullPointerException("name is null");
        }
    }
    public String getName() {
        return name;
    }
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Encoding)) return false;
        Encoding that = (Encoding) o;
        return (this.name.equals(that.name));
    }
    @Override
    public int hashCode() {
        // Computes (1 * 1000003) XOR name.hashCode(), so equal names always give equal hashes.
        int h$ = 1;
        h$ *= 1000003;
        h$ ^= this.name.hashCode();
        return h$;
    }
    @Override
    public String toString() {
        return "Encoding{" + "name=\"" + name + "\"}";
    }

    public static Encoding of(String name) {
        return new Encoding(name);
    }


}
