// Stand-in for net.minecraftforge.common.util.FakePlayerFactory (host): only the members this mod calls.
package net.minecraftforge.common.util;

public class FakePlayerFactory {
}
