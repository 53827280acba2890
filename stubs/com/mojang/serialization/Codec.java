// Stand-in for DataFixerUpper (not served by any registry we reach): two-way conversion of a type through any DynamicOps.
package com.mojang.serialization;

public interface Codec<A> {
    <T> DataResult<A> decode(DynamicOps<T> ops, T input);

    <T> DataResult<T> encode(DynamicOps<T> ops, A input);

    default <T> DataResult<A> parse(DynamicOps<T> ops, T input) { return decode(ops, input); }

    default <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input) { return encode(ops, input); }
}
