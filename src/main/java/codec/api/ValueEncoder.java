/*
 * Declares single-value writes, with beginStructure and beginCollection opening an ElementEncoder
 * for composite data; ValueEncoderDefaults holds static fallbacks.
 */
package codec.api;

import d5.s_2;

import s5.k_2;

import u5.f_2;

public interface ValueEncoder {
  void encodeUnitElement(f_2 descriptor, int index);

  void encodeInt(int value);

  void encodeString(String value);

  y5.b_2 getDescriptor();

  ElementEncoder beginStructure(f_2 descriptor);

  void encodeDouble(double value);

  void encodeByte(byte value);

  void encodeSerializableValue(k_2 serializer, Object value);

  void encodeLong(long value);

  ElementEncoder beginCollection(f_2 descriptor, int collectionSize);

  ValueEncoder encodeInline(f_2 descriptor);

  void encodeNull();

  void encodeShort(short value);

  void encodeBoolean(boolean value);

  void encodeFloat(float value);

  void encodeChar(char value);

  void encodeNotNullMark();

  abstract class ValueEncoderDefaults {

    /**
     * The index argument is ignored; only the descriptor reaches beginStructure.
     */
    public static ElementEncoder beginStructureDefault(ValueEncoder encoder, f_2 descriptor, int index) {
      s_2.e(descriptor, "descriptor");
      return encoder.beginStructure(descriptor);
    }

    /**
     * Default end of structure does nothing.
     */
    public static void endStructureDefault(ValueEncoder encoder) {
    }

    public static void encodeNullableSerializableValueDefault(ValueEncoder encoder, k_2 serializer, Object value) {
      s_2.e(serializer, "serializer");
      // When the descriptor's b() is true the value goes straight to encodeSerializableValue, even
      // if null; otherwise null writes encodeNull, and a non-null value writes encodeNotNullMark
      // first, then the value.
      if (serializer.getDescriptor().b()) {
        encoder.encodeSerializableValue(serializer, value);
      } else if (value == null) {
        encoder.encodeNull();
      } else {
        encoder.encodeNotNullMark();
        encoder.encodeSerializableValue(serializer, value);
      }
    }

    public static void encodeSerializableValueDefault(ValueEncoder encoder, k_2 serializer, Object value) {
      s_2.e(serializer, "serializer");
      // The serializer drives the encoding, calling back into this encoder.
      serializer.serialize(encoder, value);
    }
  }
}
