/*
 * Pairs a field name with a set of annotations keyed by annotation type, built either bare through
 * of or through Builder. Equality and hashing cover both the name and the annotation map, so
 * descriptors built from equal inputs compare and hash equal. The map is either empty or an
 * unmodifiable copy, so a built descriptor cannot change.
 */
package encoding;

import java.lang.annotation.Annotation;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Metadata descriptor containing a field name and set of annotations for use by {@link ValueWriter} implementations.
 */
public final class FieldDescriptor {

    public static Builder builder(String name) {
        return new Builder(name);
    }

    public static FieldDescriptor of(String name) {
        return new FieldDescriptor(name, Collections.emptyMap());
    }

    private final String name;
    /**
     * Maps an annotation type to its annotation instance.
     */
    private final Map properties;

    private FieldDescriptor(String name, Map properties) {
        this.name = name;
        this.properties = properties;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns null when no annotation of that type was added.
     */
    public Annotation getProperty(Class annotationType) {
        return (Annotation)properties.get(annotationType);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof FieldDescriptor)) return false;
        FieldDescriptor that = (FieldDescriptor)o;
        // Assumes name is non-null, and hashCode relies on the same assumption.
        return this.name.equals(that.name) && this.properties.equals(that.properties);
    }

    @Override
    public int hashCode() {
        int result = name.hashCode();
        result = 31 * result + properties.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "FieldDescriptor{" +
                "name=" + name +
                ", properties=" + properties.values() +
                '}';
    }

    /**
     * Builder for {@link FieldDescriptor} instances containing field name and annotation metadata.
     */
    public static final class Builder {
        private final String name;
        private Map properties = null;

        Builder(String name) {
            this.name = name;
        }

        public FieldDescriptor build() {
            // Copying the map means that later addProperty calls on this builder do not alter
            // descriptors that were already built.
            return new FieldDescriptor(name, properties == null ? Collections.emptyMap() : Collections.unmodifiableMap(new HashMap<>(properties)));
        }

        public Builder addProperty(Annotation property) {
            if(properties == null) properties = new HashMap();
            // The map is keyed by annotation type, so adding a second annotation of the same type
            // replaces the first.
            properties.put(property.annotationType(), property);
            return this;
        }
    }
}
