/*
 * Carries a speaker name and message in synced entity data for a client renderer and floats
 * without gravity. Both sides count ticks locally. The server writes its count to synced data
 * every 20 ticks and removes the entity at 400. The client only moves its count forward to that
 * value when it has fallen behind, so its age stays close to the server's.
 */
package com.dravoro.metromanlives.satellite;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

/**
 * Message projected in the sky. Holds only display state (speaker, text,
 * age) and removes itself after {@link #LIFE} ticks.
 */
public class SkyHologramEntity extends Entity {

    public static final int ABOVE = 45;
    public static final int LIFE = 400;

    private static final EntityDataAccessor<String> WHO =
        SynchedEntityData.m_135353_(SkyHologramEntity.class, EntityDataSerializers.f_135030_);
    private static final EntityDataAccessor<String> TEXT =
        SynchedEntityData.m_135353_(SkyHologramEntity.class, EntityDataSerializers.f_135030_);
    /**
     * Server tick count sent to clients, written only every 20 ticks.
     */
    private static final EntityDataAccessor<Integer> AGE =
        SynchedEntityData.m_135353_(SkyHologramEntity.class, EntityDataSerializers.f_135028_);

    /**
     * Local tick counter; each side advances it itself.
     */
    private int age;

    public SkyHologramEntity(EntityType<? extends SkyHologramEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.m_20242_(true);  // no gravity
    }

    void setup(double x, double y, double z, String who, String text) {
        m_6034_(x, y, z);
        f_19804_.m_135381_(WHO, who);
        f_19804_.m_135381_(TEXT, text);
    }

    @Override
    protected void m_8097_() {
        // Empty strings and zero until setup writes real values.
        f_19804_.m_135372_(WHO, "");
        f_19804_.m_135372_(TEXT, "");
        f_19804_.m_135372_(AGE, 0);
    }

    public String who() {
        return f_19804_.m_135370_(WHO);
    }

    public String text() {
        return f_19804_.m_135370_(TEXT);
    }

    /**
     * Local count, which on the client can jump forward when it catches up.
     */
    public int age() {
        return age;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        age++;
        // On the client the count only moves forward. It jumps to the synced value when that is
        // more than 2 ticks ahead (local 5 and synced 20 becomes 20), and a smaller lead is
        // ignored. The return leaves syncing and removal to the server.
        if (m_9236_().f_46443_) {
            int s = f_19804_.m_135370_(AGE);
            if (s > age + 2) {
                age = s;  // catch up with the server's age
            }
            return;
        }
        // Every 20 ticks is enough, since clients keep counting locally in between.
        if (age % 20 == 0) {
            f_19804_.m_135381_(AGE, age);
        }
        // Removal happens here on the server, after the client branch has already returned.
        if (age >= LIFE) {
            m_146870_();
        }
    }

    @Override
    public boolean m_6783_(double dist) {
        return dist < 640000.0;  // squared distance, 800 blocks
    }

    @Override
    public AABB m_6921_() {
        // Bounds grown by 45 blocks each way so the whole drawing stays inside the culling box,
        // including the 10-scale head and the text 24 blocks below.
        return m_20191_().m_82400_(45);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
    }
}
