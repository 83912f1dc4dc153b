// Stand-in for net.minecraft.server.level.TicketType (host): only the members this mod calls.
package net.minecraft.server.level;

public class TicketType {
}
