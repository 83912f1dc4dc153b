// Stand-in for net.minecraftforge.common.Tags (host): only the members this mod calls.
package net.minecraftforge.common;

public class Tags {
}
