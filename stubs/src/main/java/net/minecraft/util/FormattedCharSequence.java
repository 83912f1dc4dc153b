// Stand-in for net.minecraft.util.FormattedCharSequence (host): only the members this mod calls.
package net.minecraft.util;

public interface FormattedCharSequence {
}
