// Stand-in for Minecraft 1.21.1 (not served by any registry we reach): the stock buffer codecs the mod uses.
package net.minecraft.network.codec;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;

public interface ByteBufCodecs {
    StreamCodec<ByteBuf, String> STRING_UTF8 = StreamCodec.of(FriendlyByteBuf::writeUtf, FriendlyByteBuf::readUtf);

    static <B extends ByteBuf, V> StreamCodec.CodecOperation<B, V, List<V>> list() {
        return codec -> StreamCodec.of(
                (buf, list) -> {
                    FriendlyByteBuf.writeVarInt(buf, list.size());
                    for (V v : list) codec.encode(buf, v);
                },
                buf -> {
                    int n = FriendlyByteBuf.readVarInt(buf);
                    // The count read is used whole as the initial capacity, whereas the game caps
                    // the starting capacity at 65536.
                    List<V> list = new ArrayList<>(n);
                    for (int i = 0; i < n; i++) list.add(codec.decode(buf));
                    return list;
                });
    }
}
