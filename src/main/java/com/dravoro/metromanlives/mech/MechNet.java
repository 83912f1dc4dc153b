/*
 * Opens one Forge channel and registers seven message types: six carry mech controls from the
 * client, and one carries the slam shockwave to clients. Each client-side `send*` method wraps its
 * input in a message class. On the server, every handler first checks that the sender is riding a
 * `CopperMechEntity`; input from anyone else is dropped. `register` must run on both sides, with
 * the same ids, before any message is sent.
 */
package com.dravoro.metromanlives.mech;

import com.dravoro.metromanlives.client.SlamWaveFx;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

/** Mech network channel: pilot input packets to the server and the slam wave to clients. */
public final class MechNet {
  private static final String PROTOCOL = "1";
  /**
   * Both predicates accept only the exact string "1", so a peer with any other protocol string is
   * refused.
   */
  private static final SimpleChannel CHANNEL =
      NetworkRegistry.newSimpleChannel(
          new ResourceLocation("metromanlives", "mech"),
          () -> PROTOCOL,
          PROTOCOL::equals,
          PROTOCOL::equals);

  private MechNet() {}

  /** Client → server: switch this mech's flight on or off. */
  public static final class Flying {
    final boolean on;

    Flying(boolean on) {
      this.on = on;
    }

    Flying(FriendlyByteBuf buf) {
      this(buf.readBoolean());
    }

    void encode(FriendlyByteBuf buf) {
      buf.writeBoolean(on);
    }

    void handle(Supplier<NetworkEvent.Context> ctx) {
      ServerPlayer p = ctx.get().getSender();
      // Switching on needs positive charge and the flight module; off is always honoured.
      if (p != null && p.m_20202_() instanceof CopperMechEntity mech) {
        // flight needs charge and the flight module
        mech.setFlying(on && mech.getCharge() > 0 && mech.hasModule(p, MechUpgrades.FLIGHT));
      }
    }
  }

  /** Client → server: full leap (hop sends the small jump); ignored while flying. */
  public static void sendLeap() {
    // Full leap and hop share one message type, told apart by the `full` flag.
    CHANNEL.sendToServer(new Leap(true));
  }

  public static void sendHop() {
    CHANNEL.sendToServer(new Leap(false));
  }

  public static final class Leap {
    final boolean full;

    Leap(boolean full) {
      this.full = full;
    }

    void handle(Supplier<NetworkEvent.Context> ctx) {
      ServerPlayer p = ctx.get().getSender();
      // A packet is ignored when there is no sender, the sender is not riding a mech, or the mech
      // is flying.
      if (p == null
              || !(p.m_20202_() instanceof CopperMechEntity mech)
              || mech.isFlying()) {
        return;
      }
      if (full) mech.leapFx();
      else mech.hopFx();
    }
  }

  public static void sendFlying(boolean on) {
    CHANNEL.sendToServer(new Flying(on));
  }

  /** Client → server: select a weapon. */
  public static void sendWeapon(int weapon) {
    CHANNEL.sendToServer(new Weapon(weapon));
  }

  public static final class Weapon {
    final int weapon;

    Weapon(int weapon) {
      this.weapon = weapon;
    }

    void handle(Supplier<NetworkEvent.Context> ctx) {
      ServerPlayer p = ctx.get().getSender();
      if (p != null && p.m_20202_() instanceof CopperMechEntity mech) {
        // The index reaches `selectWeapon` unchecked. It travels as a byte, so values outside
        // -128..127 wrap; 200, for example, arrives as -56.
        mech.selectWeapon(p, weapon);
      }
    }
  }

  /** Client → server: toggle the headlights. */
  public static void sendHeadlights() {
    CHANNEL.sendToServer(new Headlights());
  }

  /**
   * Carries no data; the encoder writes nothing and the decoder just builds a new instance.
   */
  public static final class Headlights {
    void handle(Supplier<NetworkEvent.Context> ctx) {
      ServerPlayer p = ctx.get().getSender();
      if (p != null && p.m_20202_() instanceof CopperMechEntity mech) {
        mech.toggleHeadlights(p);
      }
    }
  }

  /** Client → server: trigger the selected weapon. */
  public static void sendTrigger() {
    CHANNEL.sendToServer(new Trigger());
  }

  public static final class Trigger {
    void handle(Supplier<NetworkEvent.Context> ctx) {
      ServerPlayer p = ctx.get().getSender();
      if (p != null && p.m_20202_() instanceof CopperMechEntity mech) {
        mech.trigger();
      }
    }
  }

  /** Client → server: grab or throw with the mech's grip. */
  public static void sendGrip(byte action) {
    CHANNEL.sendToServer(new Grip(action));
  }

  public static final class Grip {
    /**
     * The action byte is matched against these two values, and any other byte does nothing in
     * `handle`.
     */
    public static final byte GRAB = 0, THROW = 1;
    final byte action;

    Grip(byte action) {
      this.action = action;
    }

    void handle(Supplier<NetworkEvent.Context> ctx) {
      ServerPlayer p = ctx.get().getSender();
      if (p == null || !(p.m_20202_() instanceof CopperMechEntity mech) || mech.m_146895_() != p) {
        // only the first passenger works the grip
        return;
      }
      if (action == GRAB) mech.moves.grab(p);
      else if (action == THROW) mech.moves.startThrow(p);
    }
  }

  /**
   * The ids 0 to 6 double as the wire discriminators, so reordering or renumbering them breaks
   * compatibility with peers still registered the old way.
   */
  static void register() {
    CHANNEL.messageBuilder(Flying.class, 0, NetworkDirection.PLAY_TO_SERVER)
        .encoder(Flying::encode)
        .decoder(Flying::new)
        .consumerMainThread(Flying::handle)
        .add();
    CHANNEL.messageBuilder(Leap.class, 1, NetworkDirection.PLAY_TO_SERVER)
        .encoder((m, b) -> b.writeBoolean(m.full))
        .decoder(b -> new Leap(b.readBoolean()))
        .consumerMainThread(Leap::handle)
        .add();
    // Only the low byte of the weapon index is written here.
    CHANNEL.messageBuilder(Weapon.class, 2, NetworkDirection.PLAY_TO_SERVER)
        .encoder((m, b) -> b.writeByte(m.weapon))
        .decoder(b -> new Weapon(b.readByte()))
        .consumerMainThread(Weapon::handle)
        .add();
    CHANNEL.messageBuilder(Trigger.class, 3, NetworkDirection.PLAY_TO_SERVER)
        .encoder((m, b) -> {})
        .decoder(b -> new Trigger())
        .consumerMainThread(Trigger::handle)
        .add();
    CHANNEL.messageBuilder(Headlights.class, 4, NetworkDirection.PLAY_TO_SERVER)
        .encoder((m, b) -> {})
        .decoder(b -> new Headlights())
        .consumerMainThread(Headlights::handle)
        .add();
    CHANNEL.messageBuilder(Grip.class, 5, NetworkDirection.PLAY_TO_SERVER)
        .encoder((m, b) -> b.writeByte(m.action))
        .decoder(b -> new Grip(b.readByte()))
        .consumerMainThread(Grip::handle)
        .add();
    CHANNEL.messageBuilder(SlamWave.class, 6, NetworkDirection.PLAY_TO_CLIENT)
        .encoder(SlamWave::encode)
        .decoder(SlamWave::new)
        .consumerMainThread(SlamWave::handle)
        .add();
  }

  /** Server → clients: play the ground-slam shockwave animation around the mech. */
  static void sendSlamWave(CopperMechEntity mech, Vec3 at, float radius) {
    // Goes to the clients of players tracking the mech.
    CHANNEL.send(
        PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> mech),
        new SlamWave(at.f_82479_, at.f_82480_, at.f_82481_, radius));
  }

  public static final class SlamWave {
    public final double x, y, z;
    public final float radius;

    SlamWave(double x, double y, double z, float radius) {
      this.x = x;
      this.y = y;
      this.z = z;
      this.radius = radius;
    }

    /**
     * Fields are read in the order `encode` writes them, three doubles and then the float;
     * changing one side alone corrupts the message.
     */
    SlamWave(FriendlyByteBuf buf) {
      this(buf.readDouble(), buf.readDouble(), buf.readDouble(), buf.readFloat());
    }

    void encode(FriendlyByteBuf buf) {
      buf.writeDouble(x);
      buf.writeDouble(y);
      buf.writeDouble(z);
      buf.writeFloat(radius);
    }

    void handle(Supplier<NetworkEvent.Context> ctx) {
      // The nested supplier keeps `SlamWaveFx` from being loaded unless this runs on the client
      // distribution.
      DistExecutor.unsafeRunWhenOn(
          Dist.CLIENT, () -> () -> SlamWaveFx.start(this));
    }
  }
}
