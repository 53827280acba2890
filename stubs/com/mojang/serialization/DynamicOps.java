// Stand-in for DataFixerUpper (not served by any registry we reach): reads and builds values of one serialized form.
package com.mojang.serialization;

import java.util.Map;

public interface DynamicOps<T> {
    DataResult<String> getStringValue(T input);

    DataResult<Number> getNumberValue(T input);

    DataResult<Map<String, T>> getMapValues(T input);

    T createString(String value);

    T createInt(int value);

    T createMap(Map<String, T> map);

    /** Re-expresses a value of this form in {@code outOps}' form. */
    <U> U convertTo(DynamicOps<U> outOps, T input);
}
