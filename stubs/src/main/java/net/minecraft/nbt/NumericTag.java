// Stand-in for Minecraft 1.20.1's NumericTag (host): only the members this mod calls.
package net.minecraft.nbt;

public abstract class NumericTag implements Tag {
    public abstract Number m_8103_();

    @Override
    public String m_7916_() { return String.valueOf(m_8103_()); }

    @Override
    public String toString() { return m_7916_(); }

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && ((NumericTag) o).m_8103_().equals(m_8103_());
    }

    @Override
    public int hashCode() { return m_8103_().hashCode(); }
}
