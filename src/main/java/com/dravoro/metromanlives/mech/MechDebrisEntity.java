/*
 * Spawns short-lived cosmetic plates on the server with a random kick, then simulates each one
 * every tick: gravity, a bounce on first landing, friction while grounded and drag in the air. On
 * the client the same tick also advances the spin angles, plays the landing sounds and sheds
 * smoke. The kind is the only synced value, and `size` shrinks the plate over the final `FADE`
 * ticks before removal at `LIFE`.
 */
package com.dravoro.metromanlives.mech;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Knocked-off armour debris: plate entities that tumble, bounce on the
 * ground and shrink away at the end of their life; spin, sounds and
 * particles run on the client. Cosmetic only.
 */
public class MechDebrisEntity extends Entity {

  /**
   * Values stored in `DATA_KIND`, which selects the plate's model. Any kind not set through
   * `fling` stays `PLATE`, the default set in `m_8097_`.
   */
  public static final int PAULDRON_R = 0, PAULDRON_L = 1, PLATE = 2;

  private static final EntityDataAccessor<Integer> DATA_KIND =
      SynchedEntityData.m_135353_(MechDebrisEntity.class, EntityDataSerializers.f_135028_);

  /** Client-side spin angles (degrees). */
  public float spinX, spinY, spinXO, spinYO;

  /**
   * Each axis gets a random per-tick spin centred on zero, spread 50 and 40 wide. Bounces and
   * ground friction only ever scale these down.
   */
  private float spinSpeedX = (f_19796_.m_188501_() - 0.5f) * 50;
  private float spinSpeedY = (f_19796_.m_188501_() - 0.5f) * 40;

  /**
   * Removal comes one tick after `age` passes this, so a plate lasts 240 ticks. The last `FADE` of
   * those are the shrink.
   */
  static final int LIFE = 240;
  static final int FADE = 20;
  private int age;

  public MechDebrisEntity(EntityType<? extends MechDebrisEntity> type, Level level) {
    super(type, level);
  }

  /** Server side: fling a plate out of the damaged place with a random kick. */
  public static void fling(ServerLevel level, Vec3 at, Vec3 dir, int kind) {
    MechDebrisEntity debris = ModMech.DEBRIS.get().m_20615_(level);
    // No debris is spawned if the entity type yields no instance.
    if (debris == null) return;
    debris.f_19804_.m_135381_(DATA_KIND, kind);
    debris.m_7678_(at.f_82479_, at.f_82480_ - 0.15, at.f_82481_, level.f_46441_.m_188501_() * 360f, 0f);
    // Short or zero directions fall back to the zero vector, leaving only the random sideways
    // jitter. For example, `dir` (0,0,2) becomes (0,0,1), which gives a z speed of 0.35 ± 0.075.
    // The upward speed is 0.3 to 0.5 either way.
    Vec3 base = dir.m_82556_() > 1.0E-4 ? dir.m_82541_() : Vec3.f_82478_;
    debris.m_20334_(
        base.f_82479_ * 0.35 + (level.f_46441_.m_188500_() - 0.5) * 0.15,
        0.3 + level.f_46441_.m_188500_() * 0.2,
        base.f_82481_ * 0.35 + (level.f_46441_.m_188500_() - 0.5) * 0.15);
    level.m_7967_(debris);
  }

  public int kind() {
    return f_19804_.m_135370_(DATA_KIND);
  }

  /** 1 → 0 over the last FADE ticks of its life (the model shrinks with this). */
  public float size(float partial) {
    // For example, at age 230 with partial 0 this gives (240-230)/20 = 0.5. Any age up to 220
    // clamps to 1, and 240 gives 0.
    return Mth.m_14036_((LIFE - (age + partial)) / FADE, 0f, 1f);
  }

  @Override
  protected void m_8097_() {
    f_19804_.m_135372_(DATA_KIND, PLATE);
  }

  @Override
  public void m_8119_() {
    super.m_8119_();
    age++;
    if (age > LIFE) {
      m_146870_();
      return;
    }

    Vec3 v = m_20184_();
    if (!m_20068_()) v = v.m_82520_(0, -0.05, 0);
    boolean wasGround = m_20096_();
    // The fall speed is captured before the move because `v` is re-read after it. The bounce test
    // needs the speed the plate had coming in.
    double fallSpeed = v.f_82480_;
    m_6478_(MoverType.SELF, v);
    v = m_20184_();
    if (m_20096_()) {
      if (!wasGround && fallSpeed < -0.2) {
        // Bounce on a fresh landing faster than 0.2 down. Sideways speed keeps 60% and the fall
        // reverses at 35%, so a fall of -0.5 rebounds at 0.175.
        v = new Vec3(v.f_82479_ * 0.6, -fallSpeed * 0.35, v.f_82481_ * 0.6);
        spinSpeedX *= 0.5f;
        spinSpeedY *= 0.6f;
        if (m_9236_().f_46443_) {
          m_9236_().m_7785_(m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_11743_, SoundSource.NEUTRAL, 0.8F, 0.6F + f_19796_.m_188501_() * 0.3F, false);
          m_9236_().m_7785_(m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_144120_, SoundSource.NEUTRAL, 1.0F, 0.7F, false);
          for (int i = 0; i < 4; i++) {
            m_9236_().m_7106_(ParticleTypes.f_175830_, m_20185_(), m_20186_() + 0.05, m_20189_(),
                (f_19796_.m_188500_() - 0.5) * 0.3, f_19796_.m_188500_() * 0.2, (f_19796_.m_188500_() - 0.5) * 0.3);
          }
        }
      } else {
        // Ground friction for later grounded ticks and soft landings. It also damps the spin a
        // little more each tick.
        v = new Vec3(v.f_82479_ * 0.55, v.f_82480_, v.f_82481_ * 0.55);
        spinSpeedX *= 0.6f;
        spinSpeedY *= 0.7f;
      }
    } else {
      v = v.m_82490_(0.98);
    }
    m_20256_(v);

    if (m_9236_().f_46443_) {
      spinXO = spinX;
      spinYO = spinY;
      spinX += spinSpeedX;
      spinY += spinSpeedY;
      if (m_20096_() && Math.abs(spinSpeedX) < 1) {
        // Eases 30% of the way to the nearest multiple of 180 once spin is slow. For example, 170
        // targets 180 and becomes 173.
        float flat = Math.round(spinX / 180f) * 180f; // settle lying flat
        spinX += (flat - spinX) * 0.3f;
      }
      // Particles only appear before the fade starts, and only when the random draw returns 0. The
      // bound is 2 for the first 60 ticks and 6 after, with a different particle kind in each
      // phase.
      if (age < LIFE - FADE && this.f_19796_.m_188503_(age < 60 ? 2 : 6) == 0) {
        m_9236_()
            .m_7106_(
                age < 60 ? ParticleTypes.f_123755_ : ParticleTypes.f_123762_,
                m_20185_(),
                m_20186_() + 0.15,
                m_20189_(),
                0,
                0.03,
                0);
      }
    }
  }

  /**
   * Nothing is read or written. The kind is not stored, so it would come back as `PLATE` if a
   * plate were ever loaded.
   */
  @Override
  protected void m_7378_(CompoundTag tag) {}

  @Override
  protected void m_7380_(CompoundTag tag) {}

  /** Debris is never saved with the chunk. */
  public boolean m_142391_() {
    return false;
  }

  @Override
  public boolean m_6087_() {
    return false;
  }

  @Override
  public Packet<ClientGamePacketListener> m_5654_() {
    // Cast to the raw `Packet` type so the spawn packet fits the declared generic return type.
    return (Packet) new ClientboundAddEntityPacket(this);
  }
}
