/*
 * Declares single-value reads, from primitives and strings to enums, null marks and inline values,
 * with beginStructure opening an ElementDecoder for composite data.
 */
package codec.api;

import d5.s_2;

import u5.f_2;

public interface ValueDecoder {
  String decodeString();

  boolean decodeBoolean();

  byte decodeByte();

  Object decodeSerializableValue(s5.b_2 deserializer);

  y5.b_2 getDescriptor();

  ElementDecoder beginStructure(f_2 descriptor);

  int decodeEnum(f_2 enumDescriptor);

  int decodeInt();

  Void decodeNull();

  long decodeLong();

  ValueDecoder decodeInline(f_2 descriptor);

  short decodeShort();

  float decodeFloat();

  double decodeDouble();

  boolean decodeNotNullMark();

  char decodeChar();

  abstract class ValueDecoderDefaults {

    /**
     * Hands this decoder to deserializer.deserialize and returns its result unchanged.
     */
    public static Object decodeSerializableValueDefault(ValueDecoder decoder, s5.b_2 deserializer) {
      s_2.e(deserializer, "deserializer");
      return deserializer.deserialize(decoder);
    }
  }
}
