package encoding;

import java.io.IOException;

/**
 * Interface for writing field-named values within an object, with optional {@link FieldDescriptor} metadata.
 */
public interface ValueWriter {
    /**
     * Each method returns a ValueWriter, so calls can be chained.
     */
    ValueWriter encodeObject(FieldDescriptor fieldDescriptor, Object value) throws IOException;
    ValueWriter encodeInt(FieldDescriptor fieldDescriptor, int value) throws IOException;
    ValueWriter encodeLong(FieldDescriptor fieldDescriptor, long value) throws IOException;
}
