/*
 * Declares the element-by-element writing side of a structured encoder: each encode*Element call
 * writes one value at a descriptor index, shouldEncodeElement lets an encoder skip an element, and
 * endStructure closes the structure.
 */
package codec.api;

import d5.s_2;

import s5.k_2;

import u5.f_2;

public interface ElementEncoder {
  void encodeDoubleElement(f_2 descriptor, int index, double value);

  void encodeIntElement(f_2 descriptor, int index, int value);

  ValueEncoder encodeInlineElement(f_2 descriptor, int index);

  void endStructure(f_2 descriptor);

  void encodeSerializableElement(f_2 descriptor, int index, k_2 serializer, Object value);

  void encodeFloatElement(f_2 descriptor, int index, float value);

  void encodeBooleanElement(f_2 descriptor, int index, boolean value);

  void encodeByteElement(f_2 descriptor, int index, byte value);

  void encodeLongElement(f_2 descriptor, int index, long value);

  void encodeCharElement(f_2 descriptor, int index, char value);

  void encodeStringElement(f_2 descriptor, int index, String value);

  void encodeNullableSerializableElement(f_2 descriptor, int index, k_2 serializer, Object value);

  void encodeShortElement(f_2 descriptor, int index, short value);

  boolean shouldEncodeElement(f_2 descriptor, int index);

  abstract class ElementEncoderDefaults {

    /**
     * Passes the descriptor to s_2.e, then returns true for every index, so no element is skipped.
     */
    public static boolean shouldEncodeElementDefault(ElementEncoder encoder, f_2 descriptor, int index) {
      s_2.e(descriptor, "descriptor");
      return true;
    }
  }
}
