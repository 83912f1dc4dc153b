// Stand-in for Minecraft 1.20.1's LivingEntity (host): only the members this mod calls.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

public abstract class LivingEntity extends Entity {
    private final AttributeMap attributes;
    private final Map<MobEffect, MobEffectInstance> activeEffects = new HashMap<>();
    private final Map<MobEffect, Integer> effectStarted = new HashMap<>();
    private final Brain<?> brain = new Brain<>();
    private float health;
    protected boolean dead;
    private float lastHurt;
    public int f_20916_;
    public int f_20917_;
    public int f_20919_;
    public float f_20883_;
    public float f_20884_;
    public float f_20885_;
    public float f_20886_;
    public float f_20900_;
    public float f_20901_;
    public float f_20902_;
    protected boolean f_20899_;
    public boolean f_20911_;
    public InteractionHand f_20912_ = InteractionHand.MAIN_HAND;
    public int f_20913_;
    private float attackAnim;
    private float oAttackAnim;
    private float speed;
    @Nullable
    private LivingEntity lastHurtByMob;
    private int lastHurtByMobTimestamp;
    @Nullable
    private LivingEntity lastHurtMob;
    private int lastHurtMobTimestamp;
    @Nullable
    protected Player lastHurtByPlayer;
    protected int lastHurtByPlayerTime;
    protected ItemStack useItem = ItemStack.f_41583_;
    protected int useItemRemaining;
    @Nullable
    private InteractionHand usedHand;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.attributes = new AttributeMap(DefaultAttributes.m_22297_(type));
        this.health = m_21233_();
        this.f_20885_ = m_146908_();
        this.f_20883_ = m_146908_();
    }

    public static AttributeSupplier.Builder m_21183_() {
        return AttributeSupplier.m_22244_()
                .m_22266_(Attributes.f_22276_)
                .m_22266_(Attributes.f_22278_)
                .m_22266_(Attributes.f_22279_)
                .m_22266_(Attributes.f_22284_)
                .m_22266_(Attributes.f_22285_);
    }

    // ---- equipment ----

    public abstract ItemStack m_6844_(EquipmentSlot slot);

    public abstract void m_8061_(EquipmentSlot slot, ItemStack stack);

    public abstract HumanoidArm m_5737_();

    public ItemStack m_21120_(InteractionHand hand) {
        return m_6844_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    public void m_21008_(InteractionHand hand, ItemStack stack) {
        m_8061_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    public ItemStack m_21205_() {
        return m_6844_(EquipmentSlot.MAINHAND);
    }

    public ItemStack m_21206_() {
        return m_6844_(EquipmentSlot.OFFHAND);
    }

    public void m_6674_(InteractionHand hand) {
        m_21011_(hand, false);
    }

    public void m_21011_(InteractionHand hand, boolean updateSelf) {
        if (!f_20911_ || f_20913_ < 0) {
            this.f_20913_ = -1;
            this.f_20911_ = true;
            this.f_20912_ = hand;
        }
    }

    public float m_21324_(float partial) {
        float diff = attackAnim - oAttackAnim;
        if (diff < 0.0F) diff += 1.0F;
        return oAttackAnim + diff * partial;
    }

    public void m_21190_(InteractionHand hand) {
        m_9236_().m_7605_(this, (byte) (hand == InteractionHand.MAIN_HAND ? 47 : 48));
    }

    public boolean m_5803_() {
        return m_20089_() == Pose.SLEEPING;
    }

    protected void m_21203_() {
        if (f_20911_) {
            f_20913_++;
            if (f_20913_ >= 6) {
                f_20913_ = 0;
                f_20911_ = false;
            }
        } else {
            f_20913_ = 0;
        }
        attackAnim = f_20913_ / 6.0F;
    }

    // ---- item use ----

    public void m_6672_(InteractionHand hand) {
        // No Forge item-use start event is posted here, so its listeners can't change or cancel
        // the duration.
        ItemStack stack = m_21120_(hand);
        if (stack.m_41619_() || m_6117_()) return;
        int duration = stack.m_41720_().m_8105_(stack);
        if (duration <= 0) return;
        this.useItem = stack;
        this.useItemRemaining = duration;
        this.usedHand = hand;
    }

    public boolean m_6117_() {
        return !useItem.m_41619_();
    }

    public ItemStack m_21211_() {
        return useItem;
    }

    public InteractionHand m_7655_() {
        return usedHand == null ? InteractionHand.MAIN_HAND : usedHand;
    }

    public int m_21252_() {
        return m_6117_() ? useItem.m_41720_().m_8105_(useItem) - useItemRemaining : 0;
    }

    public void m_5810_() {
        this.useItem = ItemStack.f_41583_;
        this.useItemRemaining = 0;
        this.usedHand = null;
    }

    public void m_21253_() {
        // Posts no Forge item-use stop event, unlike Forge's LivingEntity, so a release cannot be
        // cancelled.
        if (!useItem.m_41619_()) useItem.m_41720_().m_5551_(useItem, m_9236_(), this, useItemRemaining);
        m_5810_();
    }

    protected void m_8095_() {
        if (useItem.m_41619_()) return;
        InteractionHand hand = m_7655_();
        ItemStack copy = useItem.m_41777_();
        ItemStack result = useItem.m_41720_().m_5922_(useItem, m_9236_(), this);
        LivingEntityUseItemEvent.Finish event = new LivingEntityUseItemEvent.Finish(this, copy, useItemRemaining, result);
        MinecraftForge.EVENT_BUS.post(event);
        result = event.getResultStack();
        if (result != useItem) m_21008_(hand, result);
        m_5810_();
    }

    private void updateUsingItem() {
        if (!m_6117_()) return;
        if (m_21120_(m_7655_()) != useItem) {
            m_5810_();
            return;
        }
        // No Forge item-use tick event and no eating particles or sounds here, unlike Forge's
        // LivingEntity.
        useItem.m_41720_().m_5929_(m_9236_(), this, useItem, useItemRemaining);
        if (--useItemRemaining <= 0 && !m_9236_().f_46443_) m_8095_();
    }

    // ---- attributes and health ----

    @Nullable
    public AttributeInstance m_21051_(Attribute attribute) {
        return attributes.m_22146_(attribute);
    }

    public double m_21133_(Attribute attribute) {
        return attributes.m_22181_(attribute);
    }

    public float m_21223_() {
        return health;
    }

    public void m_21153_(float health) {
        this.health = Math.max(0.0F, Math.min(health, m_21233_()));
    }

    public float m_21233_() {
        return (float) m_21133_(Attributes.f_22276_);
    }

    public void m_5634_(float amount) {
        // Posts no Forge heal event, unlike Forge's LivingEntity, whose listeners can change or
        // cancel the amount.
        if (m_21223_() > 0.0F) m_21153_(m_21223_() + amount);
    }

    public boolean m_21224_() {
        return m_21223_() <= 0.0F;
    }

    @Override
    public boolean m_6084_() {
        return !m_213877_() && m_21223_() > 0.0F;
    }

    @Override
    public boolean m_6087_() {
        return !m_213877_();
    }

    public int m_21230_() {
        return (int) Math.floor(m_21133_(Attributes.f_22284_));
    }

    public float m_6113_() {
        return speed;
    }

    public void m_7910_(float speed) {
        this.speed = speed;
    }

    // ---- effects ----

    public boolean m_7292_(MobEffectInstance effect) {
        return m_147207_(effect, null);
    }

    public boolean m_147207_(MobEffectInstance effect, @Nullable Entity source) {
        MobEffectInstance old = m_21124_(effect.m_19544_());
        // Unlike Minecraft, there is no applicability check or added event, and no merging with
        // the old effect: a weaker or shorter effect is refused whole, otherwise the new one
        // replaces it.
        if (old != null && (old.m_19564_() > effect.m_19564_()
                || old.m_19564_() == effect.m_19564_() && remaining(old) >= effect.m_19557_() && remaining(old) >= 0)) {
            return false;
        }
        activeEffects.put(effect.m_19544_(), effect);
        effectStarted.put(effect.m_19544_(), f_19797_);
        return true;
    }

    private int remaining(MobEffectInstance effect) {
        if (effect.m_19557_() < 0) return -1;
        Integer started = effectStarted.get(effect.m_19544_());
        return effect.m_19557_() - (started == null ? 0 : f_19797_ - started);
    }

    @Nullable
    public MobEffectInstance m_21124_(MobEffect effect) {
        MobEffectInstance stored = activeEffects.get(effect);
        if (stored == null) return null;
        int left = remaining(stored);
        if (left == stored.m_19557_()) return stored;
        return new MobEffectInstance(effect, left, stored.m_19564_());
    }

    public boolean m_21023_(MobEffect effect) {
        return activeEffects.containsKey(effect);
    }

    public Collection<MobEffectInstance> m_21220_() {
        List<MobEffectInstance> out = new ArrayList<>();
        for (MobEffect effect : activeEffects.keySet()) out.add(m_21124_(effect));
        return out;
    }

    public boolean m_21195_(MobEffect effect) {
        effectStarted.remove(effect);
        return activeEffects.remove(effect) != null;
    }

    private void tickEffects() {
        // Effects only expire here; Minecraft also applies each effect's action every tick and
        // posts an expiry event.
        for (MobEffect effect : List.copyOf(activeEffects.keySet())) {
            int left = remaining(activeEffects.get(effect));
            if (left == 0 || left < -1) m_21195_(effect);
        }
    }

    // ---- combat ----

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Unlike Minecraft, there's no shield blocking, hurt sound or hurt broadcast.
        if (MinecraftForge.EVENT_BUS.post(new LivingAttackEvent(this, source, amount))) return false;
        if (m_6673_(source)) return false;
        if (m_9236_().f_46443_) return false;
        if (m_21224_()) return false;
        boolean full = true;
        if (f_19802_ > 10) {
            if (amount <= lastHurt) return false;
            m_6475_(source, amount - lastHurt);
            lastHurt = amount;
            full = false;
        } else {
            lastHurt = amount;
            f_19802_ = 20;
            m_6475_(source, amount);
            f_20917_ = 10;
            f_20916_ = f_20917_;
        }
        Entity attacker = source.m_7639_();
        if (attacker != null) {
            if (attacker instanceof LivingEntity living) m_6703_(living);
            if (attacker instanceof Player player) {
                lastHurtByPlayerTime = 100;
                lastHurtByPlayer = player;
            }
        }
        if (full) {
            f_19864_ = true;
            if (attacker != null) {
                double dx = attacker.m_20185_() - m_20185_();
                double dz = attacker.m_20189_() - m_20189_();
                if (dx * dx + dz * dz < 1.0E-4) {
                    dx = (f_19796_.m_188500_() - f_19796_.m_188500_()) * 0.01;
                    dz = (f_19796_.m_188500_() - f_19796_.m_188500_()) * 0.01;
                }
                m_147240_(0.4, dx, dz);
            }
        }
        if (m_21224_()) m_6667_(source);
        return true;
    }

    protected void m_6475_(DamageSource source, float amount) {
        // No armor, resistance or absorption reduction is applied here, unlike Minecraft, so the
        // amount left after the Forge events comes straight off health.
        if (m_6673_(source)) return;
        LivingHurtEvent hurt = new LivingHurtEvent(this, source, amount);
        if (MinecraftForge.EVENT_BUS.post(hurt)) return;
        amount = hurt.getAmount();
        if (amount <= 0.0F) return;
        LivingDamageEvent damage = new LivingDamageEvent(this, source, amount);
        if (MinecraftForge.EVENT_BUS.post(damage)) return;
        amount = damage.getAmount();
        if (amount != 0.0F) m_21153_(m_21223_() - amount);
    }

    public void m_147240_(double strength, double x, double z) {
        // Posts no Forge knockback event, unlike Forge's LivingEntity.
        strength *= 1.0 - m_21133_(Attributes.f_22278_);
        if (strength <= 0.0) return;
        f_19812_ = true;
        double len = Math.sqrt(x * x + z * z);
        Vec3 motion = m_20184_();
        double kx = x / len * strength;
        double kz = z / len * strength;
        m_20334_(motion.f_82479_ / 2.0 - kx, m_20096_() ? Math.min(0.4, motion.f_82480_ / 2.0 + strength) : motion.f_82480_,
                motion.f_82481_ / 2.0 - kz);
    }

    public void m_6667_(DamageSource source) {
        if (MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source))) return;
        if (m_213877_() || dead) return;
        this.dead = true;
        Entity killer = source.m_7639_();
        if (killer instanceof LivingEntity living) living.m_21335_(this);
        if (!m_9236_().f_46443_) m_6668_(source);
        m_20124_(Pose.DYING);
    }

    protected void m_6668_(DamageSource source) {
        // Looting is always 0 here, and there is no loot game rule check, drops event, equipment
        // drop or experience, unlike Forge's LivingEntity.
        m_7625_(source, lastHurtByPlayerTime > 0);
        m_7472_(source, 0, lastHurtByPlayerTime > 0);
    }

    /** Drops the entity type's default loot table, entities/&lt;path&gt;. */
    protected void m_7625_(DamageSource source, boolean recentlyHit) {
        // recentlyHit is ignored; Minecraft adds the last attacking player and their luck when it
        // is true.
        ResourceLocation type = EntityType.m_20613_(m_6095_());
        if (type == null || !(m_9236_() instanceof ServerLevel level)) return;
        LootParams params = new LootParams.Builder(level)
                .m_287286_(LootContextParams.f_81455_, this)
                .m_287286_(LootContextParams.f_81460_, m_20182_())
                .m_287286_(LootContextParams.f_81457_, source)
                .m_287235_(LootContextParamSets.f_81415_);
        ResourceLocation table = new ResourceLocation(type.m_135827_(), "entities/" + type.m_135815_());
        for (ItemStack stack : level.m_7654_().m_278653_().m_278676_(table).m_287195_(params)) m_19983_(stack);
    }

    protected void m_7472_(DamageSource source, int looting, boolean recentlyHit) {
    }

    protected void m_6153_() {
        ++f_20919_;
        // Removal sends no death-particles event here, unlike Minecraft.
        if (f_20919_ >= 20 && !m_9236_().f_46443_ && !m_213877_()) m_142687_(Entity.RemovalReason.KILLED);
    }

    protected boolean m_6124_() {
        return false;
    }

    public boolean m_7327_(Entity target) {
        m_21335_(target);
        return false;
    }

    @Nullable
    public LivingEntity m_21188_() {
        return lastHurtByMob;
    }

    public int m_21213_() {
        return lastHurtByMobTimestamp;
    }

    public void m_6703_(@Nullable LivingEntity attacker) {
        this.lastHurtByMob = attacker;
        this.lastHurtByMobTimestamp = f_19797_;
    }

    @Nullable
    public LivingEntity m_21214_() {
        return lastHurtMob;
    }

    public int m_21215_() {
        return lastHurtMobTimestamp;
    }

    public void m_21335_(Entity target) {
        this.lastHurtMob = target instanceof LivingEntity living ? living : null;
        this.lastHurtMobTimestamp = f_19797_;
    }

    @Override
    public boolean m_142535_(float distance, float multiplier, DamageSource source) {
        LivingFallEvent event = new LivingFallEvent(this, distance, multiplier);
        if (MinecraftForge.EVENT_BUS.post(event)) return false;
        int damage = m_5639_(event.getDistance(), event.getDamageMultiplier());
        if (damage > 0) {
            m_6469_(source, damage);
            return true;
        }
        return false;
    }

    protected int m_5639_(float distance, float multiplier) {
        // Jump boost isn't subtracted here as it is in Minecraft; e.g. distance 5 with multiplier
        // 1 gives ceil(2) = 2.
        return (int) Math.ceil((distance - 3.0F) * multiplier);
    }

    public boolean m_142582_(Entity other) {
        if (other.m_9236_() != m_9236_()) return false;
        Vec3 from = new Vec3(m_20185_(), m_20188_(), m_20189_());
        Vec3 to = new Vec3(other.m_20185_(), other.m_20188_(), other.m_20189_());
        if (to.m_82554_(from) > 128.0) return false;
        return m_9236_().m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this))
                .m_6662_() == HitResult.Type.MISS;
    }

    // ---- looks and sounds ----

    @Override
    public float m_6080_() {
        return f_20885_;
    }

    @Override
    public void m_5616_(float yHeadRot) {
        this.f_20885_ = yHeadRot;
    }

    @Override
    public void m_5618_(float yBodyRot) {
        this.f_20883_ = yBodyRot;
    }

    @Nullable
    protected SoundEvent m_7975_(DamageSource source) {
        return null;
    }

    @Nullable
    protected SoundEvent m_5592_() {
        return null;
    }

    public float m_6100_() {
        return (f_19796_.m_188501_() - f_19796_.m_188501_()) * 0.2F + 1.0F;
    }

    protected float m_6121_() {
        return 1.0F;
    }

    public Brain<?> m_6274_() {
        return brain;
    }

    public MobType m_6336_() {
        return MobType.f_21640_;
    }

    public boolean m_6040_() {
        return false;
    }

    public boolean m_6147_() {
        return false;
    }

    public boolean m_142065_() {
        return !m_5833_() && m_6084_();
    }

    public boolean m_142066_() {
        return !m_20147_() && m_142065_();
    }

    public boolean m_21255_() {
        return m_20291_(7);
    }

    // ---- save and load ----

    @Override
    protected void m_8097_() {
    }

    @Override
    protected void m_7380_(net.minecraft.nbt.CompoundTag tag) {
        tag.m_128350_("Health", m_21223_());
        tag.m_128405_("HurtTime", f_20916_);
        tag.m_128405_("DeathTime", f_20919_);
    }

    @Override
    protected void m_7378_(net.minecraft.nbt.CompoundTag tag) {
        if (tag.m_128425_("Health", 99)) m_21153_(tag.m_128457_("Health"));
        this.f_20916_ = tag.m_128451_("HurtTime");
        this.f_20919_ = tag.m_128451_("DeathTime");
    }

    // ---- ticking and movement ----

    @Override
    public void m_8119_() {
        if (MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingTickEvent(this))) return;
        super.m_8119_();
        updateUsingItem();
        f_20886_ = f_20885_;
        f_20884_ = f_20883_;
        oAttackAnim = attackAnim;
        m_8107_();
        if (f_20916_ > 0) f_20916_--;
        if (lastHurtByPlayerTime > 0 && --lastHurtByPlayerTime == 0) lastHurtByPlayer = null;
        if (lastHurtByMob != null && (!lastHurtByMob.m_6084_() || f_19797_ - lastHurtByMobTimestamp > 100)) {
            lastHurtByMob = null;
        }
        tickEffects();
        if (m_21224_() && !m_213877_()) m_6153_();
    }

    /** The base tick, then air: a living entity whose eyes are out of water regains 4 a tick up to its most. */
    @Override
    public void m_6075_() {
        super.m_6075_();
        // Air is only regained here; Minecraft also spends air underwater and deals drowning
        // damage.
        if (m_6084_() && !m_204029_(FluidTags.f_13131_) && m_20146_() < m_6062_()) {
            m_20301_(Math.min(m_20146_() + 4, m_6062_()));
        }
    }

    public void m_8107_() {
        Vec3 motion = m_20184_();
        if (Math.abs(motion.f_82479_) < 0.003 && Math.abs(motion.f_82480_) < 0.003 && Math.abs(motion.f_82481_) < 0.003) {
            m_20256_(Vec3.f_82478_);
        }
        if (m_21224_()) {
            f_20899_ = false;
            f_20900_ = 0.0F;
            f_20902_ = 0.0F;
        } else if (!m_9236_().f_46443_) {
            m_6140_();
        }
        if (f_20899_) {
            if (m_20069_() || m_20077_()) m_20256_(m_20184_().m_82520_(0.0, 0.04, 0.0));
            else if (m_20096_()) m_6135_();
        }
        Vec3 input = new Vec3(f_20900_, f_20901_, f_20902_);
        if (m_6688_() instanceof Player rider && m_6084_()) {
            Vec3 ridden = m_274312_(rider, input);
            m_274498_(rider, ridden);
            if (m_6109_()) {
                m_7910_(m_245547_(rider));
                m_7023_(ridden);
            } else {
                m_20256_(Vec3.f_82478_);
            }
        } else {
            m_7023_(input);
        }
    }

    protected void m_6140_() {
    }

    public void m_6862_(boolean jumping) {
        this.f_20899_ = jumping;
    }

    protected void m_6135_() {
        Vec3 motion = m_20184_();
        m_20334_(motion.f_82479_, 0.42, motion.f_82481_);
        f_19812_ = true;
    }

    public void m_7023_(Vec3 input) {
        if (!m_6109_() || m_20159_()) return;
        boolean grounded = m_20096_();
        // Ground friction is fixed at 0.6 here, where Minecraft reads it from the block below, and
        // water, lava and elytra get no movement of their own; with 0.6 the speed factor is about
        // 1.
        float friction = grounded ? 0.6F * 0.91F : 0.91F;
        float moveSpeed = grounded ? m_6113_() * (0.21600002F / (0.6F * 0.6F * 0.6F)) : m_274460_();
        m_19920_(moveSpeed, input);
        m_6478_(MoverType.SELF, m_20184_());
        Vec3 motion = m_20184_();
        double dy = motion.f_82480_;
        if (!m_20068_()) dy -= 0.08;
        m_20334_(motion.f_82479_ * friction, dy * 0.98, motion.f_82481_ * friction);
    }

    public void m_19920_(float amount, Vec3 input) {
        double len = input.f_82479_ * input.f_82479_ + input.f_82480_ * input.f_82480_ + input.f_82481_ * input.f_82481_;
        if (len < 1.0E-7) return;
        Vec3 v = len > 1.0 ? input.m_82541_() : input;
        v = v.m_82490_(amount);
        double sin = Math.sin(m_146908_() * (Math.PI / 180.0));
        double cos = Math.cos(m_146908_() * (Math.PI / 180.0));
        m_20256_(m_20184_().m_82520_(v.f_82479_ * cos - v.f_82481_ * sin, v.f_82480_, v.f_82481_ * cos + v.f_82479_ * sin));
    }

    protected float m_274460_() {
        return 0.02F;
    }

    protected void m_274498_(Player rider, Vec3 input) {
    }

    protected Vec3 m_274312_(Player rider, Vec3 input) {
        return input;
    }

    protected float m_245547_(Player rider) {
        return m_6113_();
    }
}
