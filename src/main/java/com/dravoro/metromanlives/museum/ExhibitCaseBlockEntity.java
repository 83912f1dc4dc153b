/*
 * Holds the case's single exhibit, its label, an alarm flag and the game time of the last change,
 * and does the server-side swap that ExhibitCaseBlock passes clicks to. setExhibit installs an
 * armed exhibit, while an item placed by a player leaves the alarm off. Taking an armed exhibit
 * runs robbed once and disarms it. Each successful interact stamps changedAt and pushes a block
 * update, so the client copy drives lift() and the renderer. The same fields round-trip through
 * NBT under Item, Label, Alarmed and ChangedAt.
 */
package com.dravoro.metromanlives.museum;

import com.dravoro.metromanlives.chronicle.Chronicle;
import com.dravoro.metromanlives.chronicle.Reputation;
import com.dravoro.metromanlives.hero.Identity;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

import org.joml.Vector3f;

/**
 * Holds one exhibit item and its label. Taking an installed exhibit out sounds the alarm,
 * turns nearby iron golems on the thief and costs them reputation.
 */
public class ExhibitCaseBlockEntity extends BlockEntity {

    /**
     * Lift phases: 10 ticks rising, 25 held, 15 lowering, 50 in all.
     */
    public static final int LIFT = 10, HOLD = 25, LOWER = 15; // ticks of the lift animation

    private ItemStack item = ItemStack.f_41583_;
    private String label = "";
    private boolean alarmed;
    /**
     * Starts 1000 ticks in the past, well beyond the 50-tick animation, so a fresh case shows no
     * lift.
     */
    private long changedAt = -1000L;

    public ExhibitCaseBlockEntity(BlockPos pos, BlockState state) {
        super(ModMuseum.EXHIBIT_CASE_BE.get(), pos, state);
    }

    public ItemStack item() {
        return this.item;
    }

    public String label() {
        return this.label;
    }

    /** Server-side exhibit installation (museum setup). */
    public void setExhibit(ItemStack stack, String name) {
        // Keeps a count of one whatever size the given stack is.
        this.item = stack.m_255036_(1);
        this.label = name;
        // Armed, so the first removal by a player runs robbed.
        this.alarmed = true;
        // Only marks the data for saving: it does not call sync, so no lift starts and clients are
        // not sent an update here.
        m_6596_();
    }

    /** Progress of the lift animation, 0..1, at the given render partial tick. */
    public float lift(float partial) {
        if (this.f_58857_ == null) return 0f;
        // Ticks since the last change plus the partial tick. For example, 17.5 ticks after a
        // change falls in the hold phase and returns 1.
        float t = (this.f_58857_.m_46467_() - this.changedAt) + partial;
        // Before the change and after all 50 ticks, the case sits lowered.
        if (t < 0 || t > LIFT + HOLD + LOWER) return 0f;
        if (t < LIFT) return smooth(t / LIFT);
        if (t < LIFT + HOLD) return 1f;
        // For example, t = 42.5 gives (42.5 - 35) / 15 = 0.5, smooth(0.5) = 0.5, so the lift is
        // 0.5.
        return 1f - smooth((t - LIFT - HOLD) / LOWER);
    }

    private static float smooth(float t) {
        t = Mth.m_14036_(t, 0f, 1f);
        // Smoothstep 3t² - 2t³, which eases both ends. For example, 0.25 gives 0.15625.
        return t * t * (3f - 2f * t);
    }

    boolean wouldAccept(Player player, InteractionHand hand) {
        // Mirrors interact's checks: an empty case wants a non-empty hand, and a full case wants
        // an empty one.
        return this.item.m_41619_() ? !player.m_21120_(hand).m_41619_() : player.m_21120_(hand).m_41619_();
    }

    boolean interact(Player player, InteractionHand hand) {
        if (this.f_58857_ == null) return false;
        ItemStack held = player.m_21120_(hand);
        if (this.item.m_41619_()) {
            if (held.m_41619_()) return false;
            // One item goes in. The held stack is shrunk by one below unless the player has the
            // instant-build ability.
            this.item = held.m_255036_(1);
            // The label is the item's display name as text, so a renamed item shows its custom
            // name.
            this.label = held.m_41786_().getString();
            // Player-placed exhibits are not armed, so taking them back costs nothing.
            this.alarmed = false;
            if (!player.m_150110_().f_35937_) held.m_41774_(1);
            this.f_58857_.m_5594_(null, this.f_58858_, SoundEvents.f_12013_, SoundSource.BLOCKS, 1f, 0.9f);
        } else {
            if (!held.m_41619_()) return false;
            ItemStack taken = this.item;
            this.item = ItemStack.f_41583_;
            // If the inventory cannot take the item, it is dropped at the player instead.
            if (!player.m_150109_().m_36054_(taken)) {
                player.m_36176_(taken, false);
            }
            this.f_58857_.m_5594_(null, this.f_58858_, SoundEvents.f_12019_, SoundSource.PLAYERS, 0.8f, 0.9f);
            // Only a ServerPlayer taker fires the alarm. The flag is cleared first so it fires
            // once.
            if (this.alarmed && player instanceof ServerPlayer sp) {
                this.alarmed = false;
                robbed(sp);
            }
        }
        // Both branches end with the same two sounds, restart the lift at the current game time,
        // and resend the data.
        this.f_58857_.m_5594_(null, this.f_58858_, SoundEvents.f_12312_, SoundSource.BLOCKS, 0.4f, 1.6f);
        this.f_58857_.m_5594_(null, this.f_58858_, SoundEvents.f_276532_, SoundSource.BLOCKS, 0.6f, 1.4f);
        this.changedAt = this.f_58857_.m_46467_();
        sync();
        return true;
    }

    private void robbed(ServerPlayer thief) {
        // Metro Man, creative-mode players and non-server levels set nothing off. The caller has
        // already cleared the flag either way.
        if (Identity.of(thief) != Identity.Who.METRO_MAN && !thief.m_7500_() && this.f_58857_ instanceof ServerLevel sl) {
            sl.m_5594_(null, this.f_58858_, SoundEvents.f_11699_, SoundSource.BLOCKS, 2f, 1.3f);
            sl.m_5594_(null, this.f_58858_, SoundEvents.f_11700_, SoundSource.BLOCKS, 1.5f, 1.0f);
            // Thirty red dust particles of size 2, spread 0.8, 0.6 and 0.8 around a point 1.2
            // blocks above the case.
            sl.m_8767_(new DustParticleOptions(new Vector3f(1f, 0.1f, 0.1f), 2f),
                    this.f_58858_.m_123341_() + 0.5, this.f_58858_.m_123342_() + 1.2, this.f_58858_.m_123343_() + 0.5,
                    30, 0.8, 0.6, 0.8, 0);
            // guards
            int guards = 0;
            // Every iron golem within 40 blocks of the case targets the thief, records them as its
            // anger target by UUID and starts its anger timer.
            for (IronGolem g : sl.m_45976_(IronGolem.class, new AABB(this.f_58858_).m_82400_(40))) {
                g.m_6710_(thief);
                g.m_6925_(thief.m_20148_());
                g.m_6825_();
                guards++;
            }
            // The guard count picks the message, and true shows it on the action bar.
            thief.m_5661_(Component.m_237113_(guards > 0
                            ? "ALARM! The museum guards are coming for you!" : "ALARM! You set off the museum bells.")
                    .m_130944_(ChatFormatting.RED, ChatFormatting.BOLD), true);
            // A flat 15-point reputation loss per robbery.
            Reputation.add(thief, -15, "robbed the Metro Man Museum");
            // Megamind also earns the heist award, in addition to the penalty.
            if (Identity.of(thief) == Identity.Who.MEGAMIND) {
                Chronicle.award(thief, "villain/heist");
            }
        }
    }

    /** Server side: dump the exhibit as a plain item (block broken). */
    void spill() {
        // Client calls and empty cases do nothing. The stack drops at the centre one block up and
        // is then cleared, so a second call cannot drop it again.
        if (this.f_58857_ != null && !this.f_58857_.f_46443_ && !this.item.m_41619_()) {
            Containers.m_18992_(this.f_58857_,
                    this.f_58858_.m_123341_() + 0.5, this.f_58858_.m_123342_() + 1,
                    this.f_58858_.m_123343_() + 0.5, this.item);
            this.item = ItemStack.f_41583_;
        }
    }

    private void sync() {
        m_6596_();
        if (this.f_58857_ != null) {
            // Old and new states are the same. The call only asks for the block to be resent to
            // clients along with this entity's data.
            this.f_58857_.m_7260_(this.f_58858_, m_58900_(), m_58900_(), 3);
        }
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        // The item is omitted when empty, and loading treats a missing key as empty.
        if (!this.item.m_41619_()) tag.m_128365_("Item", this.item.m_41739_(new CompoundTag()));
        tag.m_128359_("Label", this.label);
        tag.m_128379_("Alarmed", this.alarmed);
        // Saving the game time keeps lift() consistent after a reload and on clients that receive
        // this tag.
        tag.m_128356_("ChangedAt", this.changedAt);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        this.item = tag.m_128441_("Item") ? ItemStack.m_41712_(tag.m_128469_("Item")) : ItemStack.f_41583_;
        this.label = tag.m_128461_("Label");
        this.alarmed = tag.m_128471_("Alarmed");
        // A tag without ChangedAt falls back to the field's -1000 default.
        this.changedAt = tag.m_128441_("ChangedAt") ? tag.m_128454_("ChangedAt") : -1000L;
    }

    @Override
    public CompoundTag m_5995_() {
        // The update tag is the full saved data, so clients get the item, label, alarm flag and
        // change time.
        return m_187482_();
    }

    @Override
    public Packet<ClientGamePacketListener> m_58483_() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    @Override
    public AABB getRenderBoundingBox() {
        // A box two blocks tall keeps the raised case and beam from being culled when only their
        // upper part is on screen.
        return new AABB(this.f_58858_, this.f_58858_.m_7918_(1, 2, 1));
    }
}
