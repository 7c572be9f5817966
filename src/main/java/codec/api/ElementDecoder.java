/*
 * Declares the element-by-element reading side of a structured decoder: each decode*Element call
 * takes a descriptor and an element index, decodeElementIndex, decodeCollectionSize and
 * decodeSequentially steer the reading loop, and endStructure closes it. decodeInlineElement hands
 * back a ValueDecoder for one element. The nested ElementDecoderDefaults holds static fallbacks
 * that implementations can delegate to.
 */
package codec.api;

import d5.s_2;

import u5.f_2;

public interface ElementDecoder {
  boolean decodeBooleanElement(f_2 descriptor, int index);

  short decodeShortElement(f_2 descriptor, int index);

  char decodeCharElement(f_2 descriptor, int index);

  double decodeDoubleElement(f_2 descriptor, int index);

  y5.b_2 getDescriptor();

  void endStructure(f_2 descriptor);

  float decodeFloatElement(f_2 descriptor, int index);

  Object decodeSerializableElement(f_2 descriptor, int index, s5.b_2 deserializer, Object previousValue);

  byte decodeByteElement(f_2 descriptor, int index);

  int decodeCollectionSize(f_2 descriptor);

  boolean decodeSequentially();

  ValueDecoder decodeInlineElement(f_2 descriptor, int index);

  Object decodeNullableSerializableElement(f_2 descriptor, int index, s5.b_2 deserializer, Object previousValue);

  long decodeLongElement(f_2 descriptor, int index);

  int decodeElementIndex(f_2 descriptor);

  String decodeStringElement(f_2 descriptor, int index);

  int decodeIntElement(f_2 descriptor, int index);

  abstract class ElementDecoderDefaults {

    /**
     * Passes the descriptor to s_2.e, then returns -1 whatever the input.
     */
    public static int defaultElementIndex(ElementDecoder decoder, f_2 descriptor) {
      s_2.e(descriptor, "descriptor");
      return -1;
    }

    /**
     * Fallback answer is false for every decoder.
     */
    public static boolean defaultSequentially(ElementDecoder decoder) {
      return false;
    }

    // Default-argument bridge: bit 8 of the mask means previousValue was omitted.
    public static Object decodeSerializableElementDefault(ElementDecoder decoder, f_2 descriptor, int index, s5.b_2 deserializer, Object previousValue, int mask, Object marker) {
      // Any non-null marker aborts with UnsupportedOperationException before the decoder is
      // called.
      if (marker != null) {
        throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: decodeSerializableElement");
      }
      // Mask bit 8 set passes null instead of previousValue. For example, mask 8 gives null and
      // mask 0 passes it through.
      return decoder.decodeSerializableElement(descriptor, index, deserializer, (mask & 8) != 0 ? null : previousValue);
    }
  }
}
