// Stand-in for Minecraft 1.21.1: codecs on a Netty ByteBuf, refusing what is over a limit both ways.
package net.minecraft.network.codec;

import io.netty.buffer.ByteBuf;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public interface ByteBufCodecs {
    StreamCodec<ByteBuf, Boolean> BOOL = new StreamCodec<>() {
        @Override
        public Boolean decode(ByteBuf buffer) {
            return buffer.readBoolean();
        }

        @Override
        public void encode(ByteBuf buffer, Boolean value) {
            buffer.writeBoolean(value);
        }
    };

    /** Seven bits a byte, low bits first; the high bit says that another byte follows. */
    StreamCodec<ByteBuf, Integer> VAR_INT = new StreamCodec<>() {
        @Override
        public Integer decode(ByteBuf buffer) {
            int value = 0;
            for (int index = 0; ; index++) {
                if (index == 5) {
                    // Vanilla throws a plain RuntimeException for an over-long VarInt, which a
                    // catch of IllegalArgumentException would miss.
                    throw new IllegalArgumentException("VarInt too big");
                }
                byte part = buffer.readByte();
                value |= (part & 0x7F) << (7 * index);
                if ((part & 0x80) == 0) {
                    return value;
                }
            }
        }

        @Override
        public void encode(ByteBuf buffer, Integer value) {
            int rest = value;
            while ((rest & ~0x7F) != 0) {
                buffer.writeByte((rest & 0x7F) | 0x80);
                rest >>>= 7;
            }
            buffer.writeByte(rest);
        }
    };

    static StreamCodec<ByteBuf, String> stringUtf8(int maxLength) {
        return new StreamCodec<>() {
            @Override
            public String decode(ByteBuf buffer) {
                int byteCount = VAR_INT.decode(buffer);
                if (byteCount < 0 || byteCount > maxLength * 3 || byteCount > buffer.readableBytes()) {
                    // Vanilla reports a bad length with Netty's DecoderException, and an over-long
                    // value on encoding with EncoderException, not IllegalArgumentException.
                    throw new IllegalArgumentException("Bad string length " + byteCount + " (max " + maxLength + " characters)");
                }
                String value = buffer.toString(buffer.readerIndex(), byteCount, StandardCharsets.UTF_8);
                buffer.skipBytes(byteCount);
                if (value.length() > maxLength) {
                    throw new IllegalArgumentException("String too long (" + value.length() + " > " + maxLength + ")");
                }
                return value;
            }

            @Override
            public void encode(ByteBuf buffer, String value) {
                if (value.length() > maxLength) {
                    throw new IllegalArgumentException("String too long (" + value.length() + " > " + maxLength + ")");
                }
                byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
                VAR_INT.encode(buffer, bytes.length);
                buffer.writeBytes(bytes);
            }
        };
    }

    static <B extends ByteBuf, V> StreamCodec.CodecOperation<B, V, List<V>> list(int maxSize) {
        return elementCodec -> new StreamCodec<>() {
            @Override
            public List<V> decode(B buffer) {
                int size = VAR_INT.decode(buffer);
                if (size < 0 || size > maxSize) {
                    // As with strings, vanilla uses DecoderException and EncoderException for an
                    // over-long list.
                    throw new IllegalArgumentException("List too long (" + size + " > " + maxSize + ")");
                }
                List<V> values = new ArrayList<>(size);
                for (int index = 0; index < size; index++) {
                    values.add(elementCodec.decode(buffer));
                }
                return values;
            }

            @Override
            public void encode(B buffer, List<V> values) {
                if (values.size() > maxSize) {
                    throw new IllegalArgumentException("List too long (" + values.size() + " > " + maxSize + ")");
                }
                VAR_INT.encode(buffer, values.size());
                for (V value : values) {
                    elementCodec.encode(buffer, value);
                }
            }
        };
    }
}
