// Stand-in for Minecraft (not served here), written from this mod's calls.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class CompoundTag implements Tag {
    /**
     * Keeps insertion order, so write and toString list entries in the order they were put, unlike
     * the game's compound, whose hash map has no set order.
     */
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    public CompoundTag() {
    }

    @Override public byte getId() { return TAG_COMPOUND; }

    @Override
    public CompoundTag copy() {
        CompoundTag c = new CompoundTag();
        tags.forEach((k, v) -> c.tags.put(k, v.copy()));
        return c;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        for (Map.Entry<String, Tag> e : tags.entrySet()) {
            out.writeByte(e.getValue().getId());
            out.writeUTF(e.getKey());
            e.getValue().write(out);
        }
        out.writeByte(TAG_END);
    }

    public Set<String> getAllKeys() { return tags.keySet(); }
    public int size() { return tags.size(); }
    public boolean isEmpty() { return tags.isEmpty(); }

    public boolean contains(String key) {
        return tags.containsKey(key);
    }

    /** True if the key holds a tag of the type (99 = any number). */
    public boolean contains(String key, int type) {
        Tag t = tags.get(key);
        if (t == null) return false;
        return t.getId() == type || (type == 99 && t instanceof NumericTag);
    }

    public Tag get(String key) { return tags.get(key); }

    public Tag put(String key, Tag tag) {
        if (tag == null) throw new NullPointerException("Invalid null NBT value with key " + key);
        return tags.put(key, tag);
    }

    public void remove(String key) { tags.remove(key); }

    public void putString(String k, String v) { put(k, StringTag.valueOf(v)); }
    public void putInt(String k, int v) { put(k, IntTag.valueOf(v)); }
    public void putLong(String k, long v) { put(k, LongTag.valueOf(v)); }
    public void putBoolean(String k, boolean v) { put(k, ByteTag.valueOf(v)); }
    public void putIntArray(String k, int[] v) { put(k, new IntArrayTag(v)); }

    private Number number(String k) {
        return tags.get(k) instanceof NumericTag n ? n.getAsNumber() : 0;
    }

    public String getString(String k) {
        return tags.get(k) instanceof StringTag s ? s.getAsString() : "";
    }

    public int getInt(String k) { return number(k).intValue(); }
    public long getLong(String k) { return number(k).longValue(); }
    public boolean getBoolean(String k) { return number(k).byteValue() != 0; }

    public CompoundTag getCompound(String k) {
        return tags.get(k) instanceof CompoundTag c ? c : new CompoundTag();
    }

    public ListTag getList(String k, int type) {
        if (tags.get(k) instanceof ListTag l && (l.isEmpty() || l.getElementType() == type)) return l;
        return new ListTag();
    }

    public int[] getIntArray(String k) {
        return tags.get(k) instanceof IntArrayTag a ? a.getAsIntArray() : new int[0];
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CompoundTag c && c.tags.equals(tags);
    }

    @Override
    public int hashCode() {
        return tags.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("{");
        // Keys are written bare here, while the game quotes any key with characters outside
        // letters, digits and ._+-.
        tags.forEach((k, v) -> sb.append(sb.length() > 1 ? "," : "").append(k).append(':').append(v));
        return sb.append('}').toString();
    }
}
