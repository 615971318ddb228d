// Stand-in for DataFixerUpper (not served here), written from this mod's calls.
package com.mojang.serialization;

import java.util.List;
import java.util.Map;

/** How one serialized form (e.g. NBT tags) builds and reads strings, numbers, lists and maps. */
public interface DynamicOps<T> {
    T createString(String value);

    T createInt(int value);

    T createLong(long value);

    T createList(List<T> elements);

    T createMap(Map<String, T> fields);

    DataResult<String> getStringValue(T input);

    DataResult<Number> getNumberValue(T input);

    DataResult<List<T>> getList(T input);

    DataResult<Map<String, T>> getMap(T input);
}
