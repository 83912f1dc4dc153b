// Stand-in for Minecraft 1.20.1's FormattedCharSequence (host): only the members this mod calls.
package net.minecraft.util;

@FunctionalInterface
public interface FormattedCharSequence {
    boolean accept(FormattedCharSink sink);
}
