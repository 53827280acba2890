// Stand-in for Minecraft 1.21.1 (not served by any registry we reach): a byte buffer with Minecraft's string and var-int encodings.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.UnpooledByteBufAllocator;
import io.netty.buffer.UnpooledHeapByteBuf;

import java.nio.charset.StandardCharsets;

public class FriendlyByteBuf extends UnpooledHeapByteBuf {
    public static final int MAX_STRING_LENGTH = 32767;

    public FriendlyByteBuf() { super(UnpooledByteBufAllocator.DEFAULT, 256, Integer.MAX_VALUE); }

    public static void writeVarInt(ByteBuf buf, int value) {
        while ((value & ~0x7F) != 0) {
            buf.writeByte(value & 0x7F | 0x80);
            value >>>= 7;
        }
        buf.writeByte(value);
    }

    public static int readVarInt(ByteBuf buf) {
        int value = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 35) throw new IllegalStateException("VarInt too big");
            byte b = buf.readByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
    }

    public static void writeUtf(ByteBuf buf, String s) {
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        if (s.length() > MAX_STRING_LENGTH) throw new IllegalStateException("String too big (was " + s.length() + " characters, max " + MAX_STRING_LENGTH + ")");
        writeVarInt(buf, bytes.length);
        buf.writeBytes(bytes);
    }

    /**
     * This stub limits the length only by the readable bytes, while the game's readUtf also
     * refuses strings longer than 32767 characters.
     */
    public static String readUtf(ByteBuf buf) {
        int len = readVarInt(buf);
        if (len < 0 || len > buf.readableBytes()) throw new IllegalStateException("The received encoded string buffer length is invalid: " + len);
        byte[] bytes = new byte[len];
        buf.readBytes(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    public FriendlyByteBuf writeUtf(String string) { writeUtf(this, string); return this; }

    public String readUtf() { return readUtf(this); }
}
