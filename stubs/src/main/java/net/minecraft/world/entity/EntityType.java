// Stand-in for Minecraft 1.20.1's EntityType (host): only the members this mod calls.
package net.minecraft.world.entity;

import java.util.Optional;
import java.util.function.Function;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;

public class EntityType<T extends Entity> {
    public static final EntityType<ArmorStand> f_20529_ = vanilla("armor_stand", ArmorStand::new, MobCategory.MISC, 0.5F, 1.975F);
    public static final EntityType<LightningBolt> f_20465_ = vanilla("lightning_bolt", LightningBolt::new, MobCategory.MISC, 0.0F, 0.0F);
    public static final EntityType<Villager> f_20492_ = vanilla("villager", Villager::new, MobCategory.MISC, 0.6F, 1.95F);
    public static final EntityType<IronGolem> f_20460_ = vanilla("iron_golem", IronGolem::new, MobCategory.MISC, 1.4F, 2.7F);
    public static final EntityType<Display.BlockDisplay> f_268573_ = vanilla("block_display", Display.BlockDisplay::new, MobCategory.MISC, 0.0F, 0.0F);
    public static final EntityType<ItemEntity> f_20461_ = vanilla("item", ItemEntity::new, MobCategory.MISC, 0.25F, 0.25F);
    public static final EntityType<FallingBlockEntity> f_20450_ = vanilla("falling_block", FallingBlockEntity::new, MobCategory.MISC, 0.98F, 0.98F);
    public static final EntityType<net.minecraft.world.entity.projectile.LargeFireball> f_20463_ = vanilla("fireball", net.minecraft.world.entity.projectile.LargeFireball::new, MobCategory.MISC, 1.0F, 1.0F);
    public static final EntityType<net.minecraft.world.entity.projectile.SmallFireball> f_20527_ = vanilla("small_fireball", net.minecraft.world.entity.projectile.SmallFireball::new, MobCategory.MISC, 0.3125F, 0.3125F);
    public static final EntityType<net.minecraft.world.entity.projectile.DragonFireball> f_20561_ = vanilla("dragon_fireball", net.minecraft.world.entity.projectile.DragonFireball::new, MobCategory.MISC, 1.0F, 1.0F);
    public static final EntityType<net.minecraft.world.entity.projectile.WitherSkull> f_20498_ = vanilla("wither_skull", net.minecraft.world.entity.projectile.WitherSkull::new, MobCategory.MISC, 0.3125F, 0.3125F);
    public static final EntityType<net.minecraft.world.entity.projectile.FireworkRocketEntity> f_20451_ = vanilla("firework_rocket", net.minecraft.world.entity.projectile.FireworkRocketEntity::new, MobCategory.MISC, 0.25F, 0.25F);
    public static final EntityType<Player> f_20532_ = vanilla("player", null, MobCategory.MISC, 0.6F, 1.8F);
    /**
     * These mob types get a null factory, so m_20615_ and m_20592_ give null for them in this
     * stub, unlike Minecraft, which builds the actual zombie, skeleton, pig and so on.
     */
    public static final EntityType<Mob> f_20501_ = vanilla("zombie", null, MobCategory.MONSTER, 0.6F, 1.95F);
    public static final EntityType<Mob> f_20458_ = vanilla("husk", null, MobCategory.MONSTER, 0.6F, 1.95F);
    public static final EntityType<Mob> f_20562_ = vanilla("drowned", null, MobCategory.MONSTER, 0.6F, 1.95F);
    public static final EntityType<Mob> f_20524_ = vanilla("skeleton", null, MobCategory.MONSTER, 0.6F, 1.99F);
    public static final EntityType<Mob> f_20481_ = vanilla("stray", null, MobCategory.MONSTER, 0.6F, 1.99F);
    public static final EntityType<Mob> f_20497_ = vanilla("wither_skeleton", null, MobCategory.MONSTER, 0.7F, 2.4F);
    public static final EntityType<Mob> f_20511_ = vanilla("piglin", null, MobCategory.MONSTER, 0.6F, 1.95F);
    public static final EntityType<Mob> f_20531_ = vanilla("zombified_piglin", null, MobCategory.MONSTER, 0.6F, 1.95F);
    public static final EntityType<Mob> f_20512_ = vanilla("piglin_brute", null, MobCategory.MONSTER, 0.6F, 1.95F);
    public static final EntityType<Mob> f_20530_ = vanilla("zombie_villager", null, MobCategory.MONSTER, 0.6F, 1.95F);
    public static final EntityType<Mob> f_20454_ = vanilla("giant", null, MobCategory.MONSTER, 3.6F, 12.0F);
    public static final EntityType<Mob> f_20510_ = vanilla("pig", null, MobCategory.CREATURE, 0.9F, 0.9F);

    private final EntityType.EntityFactory<T> factory;
    private final MobCategory category;
    private final boolean serialize;
    private final boolean fireImmune;
    private final EntityDimensions dimensions;
    private final int clientTrackingRange;
    private final String buildName;
    private String descriptionId;

    public EntityType(EntityType.EntityFactory<T> factory, MobCategory category, boolean serialize,
                      boolean fireImmune, EntityDimensions dimensions, int clientTrackingRange, String buildName) {
        this.factory = factory;
        this.category = category;
        this.serialize = serialize;
        this.fireImmune = fireImmune;
        this.dimensions = dimensions;
        this.clientTrackingRange = clientTrackingRange;
        this.buildName = buildName;
    }

    private static <T extends Entity> EntityType<T> vanilla(String name, EntityType.EntityFactory<T> factory,
                                                            MobCategory category, float width, float height) {
        return Registry.m_122965_(BuiltInRegistries.f_256780_, name,
                EntityType.Builder.m_20704_(factory, category).m_20699_(width, height).m_20712_(name));
    }

    @Nullable
    public T m_20615_(Level level) {
        return factory == null ? null : factory.m_20721_(this, level);
    }

    @Nullable
    public T m_20592_(ServerLevel level, @Nullable ItemStack stack, @Nullable Player player, BlockPos pos,
                      MobSpawnType spawnType, boolean offsetY, boolean offsetYMore) {
        T entity = m_20615_(level);
        if (entity == null) return null;
        double y = pos.m_123342_();
        // The lift here is a fixed 1.0 or 0.0, while Minecraft works it out from the collision
        // shapes of the blocks under the entity's bounding box.
        if (offsetY) y += offsetYMore ? 1.0 : 0.0;
        entity.m_7678_(pos.m_123341_() + 0.5, y, pos.m_123343_() + 0.5, level.f_46441_.m_188501_() * 360.0F, 0.0F);
        if (entity instanceof Mob mob) {
            mob.f_20885_ = mob.m_146908_();
            mob.f_20883_ = mob.m_146908_();
            mob.m_6518_(level, level.m_6436_(mob.m_20183_()), spawnType, null, null);
        }
        // Only the custom name is taken from the stack in this stub; Minecraft also applies the
        // stack's stored entity tag data to the new entity.
        if (stack != null && stack.m_41788_()) entity.m_6593_(stack.m_41786_());
        // This stub adds only the entity itself, returns null when the add fails and plays no
        // sound, unlike Minecraft, which adds the entity with its passengers, returns it
        // regardless and plays a mob's ambient sound.
        return level.m_7967_(entity) ? entity : null;
    }

    public static Optional<EntityType<?>> m_20637_(CompoundTag tag) {
        String id = tag.m_128461_("id");
        if (id.isEmpty()) return Optional.empty();
        // An id that is not a valid resource location gives an empty result in this stub, whereas
        // in Minecraft the ResourceLocation constructor throws and the lookup fails with that
        // exception.
        try {
            ResourceLocation key = new ResourceLocation(id);
            return BuiltInRegistries.f_256780_.m_7804_(key) ? Optional.of(BuiltInRegistries.f_256780_.m_7745_(key))
                    : Optional.empty();
        } catch (RuntimeException e) {
            return Optional.empty();
        }
    }

    public static Optional<Entity> m_20642_(CompoundTag tag, Level level) {
        return m_20637_(tag).map(type -> (Entity) type.m_20615_(level)).map(e -> {
            e.m_20258_(tag);
            return e;
        });
    }

    @Nullable
    public static Entity m_20645_(CompoundTag tag, Level level, Function<Entity, Entity> onCreated) {
        Entity entity = m_20642_(tag, level).map(onCreated).orElse(null);
        if (entity != null && tag.m_128425_("Passengers", 9)) {
            net.minecraft.nbt.ListTag list = tag.m_128437_("Passengers", 10);
            for (int i = 0; i < list.size(); i++) {
                Entity passenger = m_20645_(list.m_128728_(i), level, onCreated);
                if (passenger != null) passenger.m_7998_(entity, true);
            }
        }
        return entity;
    }

    public boolean m_20654_() {
        return serialize;
    }

    public boolean m_20672_() {
        return fireImmune;
    }

    public String m_20675_() {
        if (descriptionId == null) {
            ResourceLocation key = m_20613_(this);
            descriptionId = key != null ? "entity." + key.m_135827_() + "." + key.m_135815_().replace('/', '.')
                    : "entity.minecraft." + buildName;
        }
        return descriptionId;
    }

    @Nullable
    public static ResourceLocation m_20613_(EntityType<?> type) {
        return BuiltInRegistries.f_256780_.m_7981_(type);
    }

    public String m_147048_() {
        ResourceLocation key = m_20613_(this);
        return key != null ? key.m_135815_() : buildName;
    }

    public boolean m_204039_(TagKey<EntityType<?>> tag) {
        return BuiltInRegistries.f_256780_.m_263177_(this).m_203656_(tag);
    }

    public Component m_20676_() {
        return Component.m_237115_(m_20675_());
    }

    public EntityDimensions m_20680_() {
        return dimensions;
    }

    /** How far, in chunks, players see this entity (host machinery: the server level's tracking). */
    public int clientTrackingRange() {
        return clientTrackingRange;
    }

    public String toString() {
        return m_20675_();
    }

    public interface EntityFactory<T extends Entity> {
        T m_20721_(EntityType<T> type, Level level);
    }

    public static class Builder<T extends Entity> {
        private final EntityType.EntityFactory<T> factory;
        private final MobCategory category;
        private boolean serialize = true;
        private boolean fireImmune;
        private EntityDimensions dimensions = EntityDimensions.m_20395_(0.6F, 1.8F);
        private int clientTrackingRange = 5;

        private Builder(EntityType.EntityFactory<T> factory, MobCategory category) {
            this.factory = factory;
            this.category = category;
        }

        public static <T extends Entity> EntityType.Builder<T> m_20704_(EntityType.EntityFactory<T> factory, MobCategory category) {
            return new EntityType.Builder<>(factory, category);
        }

        public EntityType.Builder<T> m_20699_(float width, float height) {
            this.dimensions = EntityDimensions.m_20395_(width, height);
            return this;
        }

        /**
         * Does nothing in this stub; Minecraft marks the built type as one that cannot be summoned
         * by command.
         */
        public EntityType.Builder<T> m_20698_() {
            return this;
        }

        public EntityType.Builder<T> m_20716_() {
            this.serialize = false;
            return this;
        }

        public EntityType.Builder<T> m_20719_() {
            this.fireImmune = true;
            return this;
        }

        public EntityType.Builder<T> m_20702_(int range) {
            this.clientTrackingRange = range;
            return this;
        }

        /**
         * The interval is ignored in this stub; Minecraft stores it as the type's client update
         * interval.
         */
        public EntityType.Builder<T> m_20717_(int interval) {
            return this;
        }

        public EntityType<T> m_20712_(String name) {
            return new EntityType<>(factory, category, serialize, fireImmune, dimensions, clientTrackingRange, name);
        }
    }
}
