// Stand-in for Minecraft/Forge/GeckoLib (no jar can be had here): only the members the mod calls.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/** A named map of values; type ids: 1 byte/boolean, 3 int, 6 double, 8 string, 9 list, 10 compound, 11 int array, 99 any number. */
public class CompoundTag implements Tag {
    private final Map<String, Object> values = new LinkedHashMap<>();

    private static int typeOf(Object v) {
        if (v instanceof Boolean) return 1;
        if (v instanceof Integer) return 3;
        if (v instanceof Double) return 6;
        if (v instanceof String) return 8;
        if (v instanceof ListTag) return 9;
        if (v instanceof CompoundTag) return 10;
        if (v instanceof int[]) return 11;
        return 0;
    }
    private Number num(String k) { return values.get(k) instanceof Number n ? n : values.get(k) instanceof Boolean b ? (b ? 1 : 0) : 0; }

    public void m_128347_(String k, double v) { values.put(k, v); }
    public void m_128359_(String k, String v) { values.put(k, v); }
    public void m_128362_(String k, UUID v) { values.put(k, new int[]{(int) (v.getMostSignificantBits() >> 32), (int) v.getMostSignificantBits(), (int) (v.getLeastSignificantBits() >> 32), (int) v.getLeastSignificantBits()}); }
    /**
     * Returns the tag just stored; Minecraft's put returns the tag this key held before, or null.
     */
    public Tag m_128365_(String k, Tag v) { values.put(k, v); return v; }
    public void m_128379_(String k, boolean v) { values.put(k, v); }
    public void m_128385_(String k, int[] v) { values.put(k, v.clone()); }
    public void m_128405_(String k, int v) { values.put(k, v); }

    public boolean m_128403_(String k) { return values.get(k) instanceof int[] a && a.length == 4; }
    public UUID m_128342_(String k) {
        int[] a = (int[]) values.get(k);
        return new UUID(((long) a[0] << 32) | (a[1] & 0xFFFFFFFFL), ((long) a[2] << 32) | (a[3] & 0xFFFFFFFFL));
    }
    public boolean m_128441_(String k) { return values.containsKey(k); }
    public boolean m_128425_(String k, int type) {
        int t = typeOf(values.get(k));
        return t == type || (type == 99 && (t == 1 || t == 3 || t == 6));
    }
    public Set<String> m_128431_() { return values.keySet(); }
    public int m_128451_(String k) { return num(k).intValue(); }
    public double m_128459_(String k) { return num(k).doubleValue(); }
    public boolean m_128471_(String k) { return num(k).intValue() != 0; }
    public String m_128461_(String k) { return values.get(k) instanceof String s ? s : ""; }
    public int[] m_128465_(String k) { return values.get(k) instanceof int[] a ? a : new int[0]; }
    public CompoundTag m_128469_(String k) { return values.get(k) instanceof CompoundTag c ? c : new CompoundTag(); }
    /**
     * The element type argument is ignored here; Minecraft returns an empty list when the stored
     * list holds another type.
     */
    public ListTag m_128437_(String k, int type) { return values.get(k) instanceof ListTag l ? l : new ListTag(); }

    @Override public CompoundTag m_6426_() {
        CompoundTag copy = new CompoundTag();
        values.forEach((k, v) -> copy.values.put(k, v instanceof Tag t ? t.m_6426_() : v instanceof int[] a ? a.clone() : v));
        return copy;
    }
    @Override public String toString() { return values.toString(); }
}
