// Stand-in for Minecraft 1.20.1's MutableComponent (host): only the members this mod calls.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.UnaryOperator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.annotation.Nullable;
import net.minecraft.locale.Language;
import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private final String text;
    @Nullable
    private final String key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.f_131099_;

    private MutableComponent(String text, @Nullable String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    static MutableComponent literal(String text) { return new MutableComponent(text, null, new Object[0]); }

    static MutableComponent translatable(String key, Object[] args) { return new MutableComponent("", key, args); }

    String text() { return text; }

    @Nullable
    String key() { return key; }

    Object[] args() { return args; }

    MutableComponent plain() { return new MutableComponent(text, key, args); }

    MutableComponent deepCopy() {
        MutableComponent c = plain();
        c.style = style;
        for (Component s : siblings) c.siblings.add(s.m_6881_());
        return c;
    }

    @Override
    public Style m_7383_() { return style; }

    @Override
    public List<Component> m_7360_() { return siblings; }

    public MutableComponent m_6270_(Style style) {
        this.style = style;
        return this;
    }

    public MutableComponent m_7220_(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent m_130946_(String text) { return m_7220_(literal(text)); }

    public MutableComponent m_130938_(UnaryOperator<Style> op) { return m_6270_(op.apply(style)); }

    public MutableComponent m_130940_(ChatFormatting format) { return m_6270_(style.m_131157_(format)); }

    public MutableComponent m_130944_(ChatFormatting... formats) {
        Style s = style;
        for (ChatFormatting f : formats) s = s.m_131157_(f);
        return m_6270_(s);
    }

    @Override
    public String getString() {
        StringBuilder b = new StringBuilder(key != null ? translated() : text);
        for (Component s : siblings) b.append(s.getString());
        return b.toString();
    }

    /** The key's English text with its arguments put in (%s, %1$s, %%); the key itself if it has none or is malformed. */
    private String translated() {
        String format = Language.m_128107_().m_6834_(key);
        Matcher m = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%]|$)").matcher(format);
        StringBuilder out = new StringBuilder();
        int next = 0, at = 0;
        while (m.find()) {
            out.append(format, at, m.start());
            at = m.end();
            if (m.group(2).equals("%")) { out.append('%'); continue; }
            // A conversion other than s or %, or a lone % at the end, makes this stub return the
            // key; Minecraft instead shows the looked-up format string unchanged.
            if (!m.group(2).equals("s")) return key;
            int i = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
            // An index outside the arguments (for example %3$s with two arguments, or %0$s) writes
            // "null" here; Minecraft counts it as a malformed format and shows the whole format
            // string unchanged.
            Object arg = i >= 0 && i < args.length ? args[i] : null;
            out.append(arg instanceof Component c ? c.getString() : String.valueOf(arg));
        }
        return out.append(format.substring(at)).toString();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MutableComponent c && c.text.equals(text) && java.util.Objects.equals(c.key, key)
                && Arrays.equals(c.args, args) && c.style.equals(style) && c.siblings.equals(siblings);
    }

    @Override
    public int hashCode() { return java.util.Objects.hash(text, key, Arrays.hashCode(args), style, siblings); }

    @Override
    public String toString() {
        String body = key != null ? "translation{key='" + key + "', args=" + Arrays.toString(args) + "}"
                : "literal{" + text + "}";
        return body + (siblings.isEmpty() ? "" : ", siblings=" + siblings);
    }
}
