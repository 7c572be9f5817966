package encoding;

import java.io.IOException;

/**
 * Interface for writing elements of scalar types, such as booleans and strings.
 */
public interface ScalarWriter {
    /**
     * Returns a ScalarWriter so successive scalar writes can be chained.
     */
    ScalarWriter encodeString(String value) throws IOException;
    ScalarWriter encodeBoolean(boolean value) throws IOException;
}
