// Stand-in for Forge 47's NonNullSupplier (host): only the members this mod calls.
package net.minecraftforge.common.util;

@FunctionalInterface
public interface NonNullSupplier<T> {
    T get();
}
