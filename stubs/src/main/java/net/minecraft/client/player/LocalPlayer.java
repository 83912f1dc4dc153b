// Stand-in for Minecraft 1.20.1's LocalPlayer (host): only the members this mod calls.
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.client.event.MovementInputUpdateEvent;
import net.minecraftforge.common.MinecraftForge;

public class LocalPlayer extends AbstractClientPlayer {
    public final ClientPacketListener f_108617_;
    public Input f_108618_;
    protected final Minecraft f_108619_;

    public LocalPlayer(Minecraft minecraft, ClientLevel level, ClientPacketListener connection) {
        super(level, connection.m_105153_());
        this.f_108619_ = minecraft;
        this.f_108617_ = connection;
        this.f_108618_ = new KeyboardInput(minecraft.f_91066_);
    }

    @Override
    public void m_8107_() {
        // Runs only the input steps before the living-entity tick, whereas the real method also
        // handles sprinting, flight and more.
        f_108618_.m_214106_(m_6144_(), 0.3F);
        MinecraftForge.EVENT_BUS.post(new MovementInputUpdateEvent(this, f_108618_));
        this.f_20900_ = f_108618_.f_108566_;
        this.f_20902_ = f_108618_.f_108567_;
        this.f_20899_ = f_108618_.f_108572_;
        m_20260_(f_108618_.f_108573_);
        super.m_8107_();
    }

    @Override
    public boolean m_7578_() {
        return true;
    }

    @Override
    public void m_6915_() {
        ServerPlayer serverPlayer = f_108617_.serverPlayer();
        if (serverPlayer != null) {
            serverPlayer.m_6915_();
        }
        super.m_6915_();
        f_108619_.m_91152_(null);
    }
}
