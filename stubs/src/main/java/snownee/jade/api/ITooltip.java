// Stand-in for Jade's ITooltip (host): only the members this mod calls.
package snownee.jade.api;

import net.minecraft.network.chat.Component;

public interface ITooltip {
    void add(Component component);
}
