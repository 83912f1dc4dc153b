// Stand-in for Minecraft 1.20.1's GameEvent (host): only the members this mod calls.
package net.minecraft.world.level.gameevent;

public class GameEvent {
    public static final GameEvent f_157776_ = new GameEvent("prime_fuse", 16);

    private final String name;
    private final int notificationRadius;

    public GameEvent(String name, int notificationRadius) {
        this.name = name;
        this.notificationRadius = notificationRadius;
    }

    @Override
    public String toString() { return "Game Event{ " + name + " , " + notificationRadius + "}"; }
}
