/*
 * Builds Jade HUD tooltips for the assembly basin, spinner head, mech station, copper mechs
 * (entity and folded block), crashed pods and copper-tier blocks. Common registration attaches
 * server-data providers to four block entity types. Their appendServerData writes a CompoundTag on
 * the server, and the matching client appendTooltip reads it back through getServerData, so the
 * tag keys on both sides must match. Client registration attaches the tooltip components and a
 * ray-trace callback that redirects multiblock part blocks to their core, so each provider only
 * ever has to handle the core block. Shared helpers format coloured text, clamped percentages and
 * grouped numbers, and mechLines draws the mech lines for both the entity and the folded block.
 */
package com.dravoro.metromanlives.compat;

import com.dravoro.metromanlives.assembler.BasinBlock;
import com.dravoro.metromanlives.assembler.BasinBlockEntity;
import com.dravoro.metromanlives.assembler.BasinPartBlock;
import com.dravoro.metromanlives.assembler.SpinnerHeadBlock;
import com.dravoro.metromanlives.mech.CopperMechEntity;
import com.dravoro.metromanlives.mech.FoldedMechBlock;
import com.dravoro.metromanlives.mech.FoldedMechBlockEntity;
import com.dravoro.metromanlives.mech.MechUpgrades;
import com.dravoro.metromanlives.pod.CrashedPodBlock;
import com.dravoro.metromanlives.pod.CrashedPodBlockEntity;
import com.dravoro.metromanlives.station.GaragePartBlock;
import com.dravoro.metromanlives.station.MechStationBlock;
import com.dravoro.metromanlives.station.MechStationBlockEntity;
import com.dravoro.metromanlives.station.StationRecipe;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.BlockHitResult;

import snownee.jade.api.Accessor;
import snownee.jade.api.BlockAccessor;
import snownee.jade.api.EntityAccessor;
import snownee.jade.api.IBlockComponentProvider;
import snownee.jade.api.IEntityComponentProvider;
import snownee.jade.api.IServerDataProvider;
import snownee.jade.api.ITooltip;
import snownee.jade.api.IWailaClientRegistration;
import snownee.jade.api.IWailaCommonRegistration;
import snownee.jade.api.IWailaPlugin;
import snownee.jade.api.WailaPlugin;
import snownee.jade.api.config.IPluginConfig;

/**
 * Jade integration: HUD tooltips for the assembly basin, spinner head, mech station, mechs,
 * crashed pods and copper blocks.
 */
@WailaPlugin("metromanlives")
public final class JadePlugin implements IWailaPlugin {

    /**
     * Every provider uid and copper tier tag is created in the mod's own namespace through this
     * helper.
     */
    private static ResourceLocation id(String path) {
        return new ResourceLocation("metromanlives", path);
    }

    /**
     * Each provider enum returns exactly one of these from getUid, so each needs its own path.
     */
    static final ResourceLocation BASIN = id("assembly_basin");
    static final ResourceLocation SPINNER = id("spinner_head");
    static final ResourceLocation STATION = id("mech_station");
    static final ResourceLocation MECH = id("copper_mech");
    static final ResourceLocation FOLDED = id("folded_mech");
    static final ResourceLocation POD = id("crashed_pod");
    static final ResourceLocation COPPER = id("copper_weakness");

    /**
     * RGB colours passed to text: GOLD for power and progress, GOOD for working or finished
     * states, BAD for problems, INFO for hints.
     */
    private static final int GOLD = 0xFFC23A, GOOD = 0x6BE06B, BAD = 0xFF6A5A, INFO = 0x9FD8FF;

    @Override
    public void register(IWailaCommonRegistration reg) {
        // Only these four need server data; Spinner, Copper and Mech build their lines from state
        // the client already has.
        reg.registerBlockDataProvider(Basin.INSTANCE, BasinBlockEntity.class);
        reg.registerBlockDataProvider(Station.INSTANCE, MechStationBlockEntity.class);
        reg.registerBlockDataProvider(Folded.INSTANCE, FoldedMechBlockEntity.class);
        reg.registerBlockDataProvider(Pod.INSTANCE, CrashedPodBlockEntity.class);
    }

    @Override
    public void registerClient(IWailaClientRegistration reg) {
        // Each component is bound to the core block class; part blocks reach these providers only
        // through the ray-trace callback below.
        reg.registerBlockComponent(Basin.INSTANCE, BasinBlock.class);
        reg.registerBlockComponent(Spinner.INSTANCE, SpinnerHeadBlock.class);
        reg.registerBlockComponent(Station.INSTANCE, MechStationBlock.class);
        reg.registerBlockComponent(Folded.INSTANCE, FoldedMechBlock.class);
        reg.registerBlockComponent(Pod.INSTANCE, CrashedPodBlock.class);
        // Bound to Block.class, so Copper runs for every block and must return early for anything
        // outside the copper tags.
        reg.registerBlockComponent(Copper.INSTANCE, Block.class);
        reg.registerEntityComponent(Mech.INSTANCE, CopperMechEntity.class);

        // Looking at any part block of a multiblock aims the HUD at the core block that holds
        // the data, so every provider works on the core.
        reg.addRayTraceCallback((hit, accessor, original) -> toCore(reg, accessor));
    }

    /** The accessor retargeted at the core block that actually holds the data, when that is
     *  not the block under the crosshair. */
    private static Accessor<?> toCore(IWailaClientRegistration reg, Accessor<?> accessor) {
        if (!(accessor instanceof BlockAccessor ba)) return accessor;
        BlockState state = ba.getBlockState();
        BlockPos pos = ba.getPosition();
        BlockPos core = null;
        // Each part kind computes its own core position; a folded mech's upper half uses the block
        // directly below it as its core.
        if (state.m_60734_() instanceof BasinPartBlock) {
            core = BasinPartBlock.corePos(pos, state);
        } else if (state.m_60734_() instanceof GaragePartBlock) {
            core = GaragePartBlock.corePos(pos, state);
        } else if (state.m_60734_() instanceof FoldedMechBlock
                && state.m_61143_(FoldedMechBlock.HALF) == DoubleBlockHalf.UPPER) {
            core = pos.m_7495_();
        }
        // Not a part block, so the accessor is returned unchanged.
        if (core == null) return accessor;
        Level level = ba.getLevel();
        BlockState coreState = level.m_8055_(core);
        // An air core means the multiblock is gone, so the HUD stays on the part the player is
        // looking at.
        if (coreState.m_60795_()) return accessor;
        // A copy is needed for the lambda because core is assigned in several branches and cannot
        // be captured.
        BlockPos at = core;
        // Copies everything else from the original accessor, swaps in the core state, fetches the
        // core block entity lazily, and moves the hit result to the core so server-data requests
        // use the core position.
        return reg.blockAccessor()
                .from(ba)
                .blockState(coreState)
                .blockEntity(() -> level.m_7702_(at))
                .hit(((BlockHitResult) ba.getHitResult()).m_82430_(core))
                .build();
    }

    /** Literal text in the given RGB colour. */
    private static MutableComponent text(String s, int color) {
        // The colour is applied through the style, so the same helper serves every line colour.
        return Component.m_237113_(s).m_130938_(st -> st.m_178520_(color));
    }

    private static String pct(float f) {
        // The fraction is clamped to 0..1 before scaling: 0.456 becomes 46%, 1.3 becomes 100% and
        // -0.2 becomes 0%.
        return Math.round(Math.max(0f, Math.min(1f, f)) * 100f) + "%";
    }

    private static String num(long n) {
        // Locale.US fixes the grouping separator regardless of the player's locale, so 1234567
        // prints as 1,234,567.
        return String.format(java.util.Locale.US, "%,d", n);
    }

    private static String sentence(String hud) {
        // Spells out the R/L abbreviations and puts the HUD label in sentence case.
        String s = " " + hud.toLowerCase(java.util.Locale.ROOT) + " ";
        // Padding with spaces lets a lone R or L match at either end: "R ARM" becomes " r arm ",
        // then "right arm", then "Right arm". The label needs at least one non-space character,
        // because charAt(0) is read after trimming.
        s = s.replace(" r ", " right ").replace(" l ", " left ").trim();
        return Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    // ---- Assembly Basin ----

    enum Basin implements IBlockComponentProvider, IServerDataProvider<BlockAccessor> {
        INSTANCE;

        @Override public ResourceLocation getUid() { return BASIN; }

        @Override
        public void appendServerData(CompoundTag data, BlockAccessor accessor) {
            // Runs on the server; idle or missing basins add no keys, and the client then shows
            // "..." for the item.
            if (!(accessor.getBlockEntity() instanceof BasinBlockEntity be)) return;
            // Only while it works, so idle machines send nothing.
            if (!be.running()) return;
            // The recipe id is read back from the block entity's saved NBT under "Recipe".
            CompoundTag saved = be.m_187482_();
            net.minecraft.resources.ResourceLocation recipe =
                    saved.m_128441_("Recipe")
                            ? net.minecraft.resources.ResourceLocation.m_135820_(saved.m_128461_("Recipe"))
                            : null;
            // Only a recipe that resolves to an AssemblingRecipe writes "Making"; a missing or
            // unparseable id leaves the tag out.
            if (recipe != null
                    && accessor.getLevel().m_7465_().m_44043_(recipe).orElse(null)
                            instanceof com.dravoro.metromanlives.assembler.AssemblingRecipe r) {
                // The whole result stack is serialized, so the client can show its display name.
                data.m_128365_("Making", r.result().m_41739_(new CompoundTag()));
            }
        }

        @Override
        public void appendTooltip(ITooltip tip, BlockAccessor accessor, IPluginConfig config) {
            if (!(accessor.getBlockEntity() instanceof BasinBlockEntity be)) return;
            // Unformed basins show only setup instructions and skip every status line.
            if (!be.formed()) {
                tip.add(text("Not built yet: Spinner Head missing", BAD));
                tip.add(text("Hang one 10-18 blocks straight above, under a ceiling", INFO));
                tip.add(text("Right-click with an empty hand to project where it goes", INFO));
                return;
            }
            // headDy is the head's height above the basin, which is also used below to find the
            // shaft position.
            tip.add(text("Machine built (Spinner Head " + be.headDy() + " blocks up)", GOOD));
            // Shaft speed at the Spinner Head, if one drives it.
            float rpm = Kinetics.shaftRpm(accessor.getLevel(),
                    accessor.getPosition().m_6630_(be.headDy()));
            if (rpm > 0) {
                tip.add(text("Create shaft: " + Math.round(rpm) + " RPM, spins twice as fast", GOLD));
            }
            // Running takes priority over a finished result. The progress figure is be.charge(0f),
            // clamped by pct.
            if (be.running()) {
                CompoundTag data = accessor.getServerData();
                ItemStack making = data.m_128441_("Making")
                        ? ItemStack.m_41712_(data.m_128469_("Making")) : ItemStack.f_41583_;
                // An empty stack here usually means the server tag has not arrived yet, so "..."
                // is shown instead of a name.
                tip.add(text("Making: " + (making.m_41619_() ? "..." : making.m_41786_().getString())
                        + "  " + pct(be.charge(0f)), GOLD));
            } else if (!be.result().m_41619_()) {
                tip.add(text("Finished: " + be.result().m_41786_().getString() + " (take it off)", GOOD));
            } else {
                tip.add(text("Idle: load it and send a redstone signal", INFO));
            }
        }
    }

    enum Spinner implements IBlockComponentProvider {
        INSTANCE;

        @Override public ResourceLocation getUid() { return SPINNER; }

        @Override
        public void appendTooltip(ITooltip tip, BlockAccessor accessor, IPluginConfig config) {
            // Scans down for the basin and reports whether the head hangs at a working height.
            net.minecraft.world.level.Level level = accessor.getLevel();
            BlockPos head = accessor.getPosition();
            int found = -1, blocked = -1;
            // Scans up to 30 blocks down and stops at the first basin, so a farther basin below
            // the first one is never seen.
            for (int dy = 1; dy <= 30; dy++) {
                BlockPos p = head.m_6625_(dy);
                BlockState s = level.m_8055_(p);
                if (s.m_60713_(com.dravoro.metromanlives.assembler.ModAssembler.BASIN.get())) {
                    found = dy;
                    break;
                }
                // Remember the first solid block between the head and the basin.
                if (blocked < 0
                        && !s.m_60713_(com.dravoro.metromanlives.assembler.ModAssembler.BASIN_PART.get())
                        && !s.m_60812_(level, p).m_83281_()) {
                    // Basin parts are skipped because they belong to the structure; anything else
                    // with a non-empty collision shape counts.
                    blocked = dy;
                }
            }
            // With a basin 7 blocks down this reports "Too low by 3"; at 21 blocks, "Too high by
            // 3". Only 10..18 passes on to the obstruction check.
            if (found < 0) {
                tip.add(text("No Assembly Basin below", BAD));
                tip.add(text("It needs one 10-18 blocks straight down", INFO));
            } else if (found < 10) {
                int n = 10 - found;
                tip.add(text("Too low by " + n + " (move it " + n + " higher)", BAD));
            } else if (found > 18) {
                int n = found - 18;
                tip.add(text("Too high by " + n + " (move it " + n + " lower)", BAD));
            } else if (blocked > 0 && blocked < found) {
                tip.add(text("Height OK, but something solid is " + blocked + " blocks down", BAD));
            } else {
                tip.add(text("Height OK (" + found + " blocks above the Basin)", GOOD));
            }
            // The head reads shaft speed at its own position; the basin tooltip queries this same
            // spot through headDy.
            float rpm = Kinetics.shaftRpm(level, head);
            if (rpm > 0) {
                tip.add(text("Driven by a shaft at " + Math.round(rpm) + " RPM", GOLD));
            }
        }
    }

    // ---- Mech Station ----

    private static final String[] BAY = {
            "Empty", "Opening the doors", "Towing the mech in", "Closing the doors",
            "Taking the mech apart", "Servicing", "Putting the mech back together",
            "Opening the doors", "Rolling the mech out", "Closing the doors"
    };

    /**
     * Server side copies energy, bay stage, service and job progress, and the docked mech's hull
     * and damage into the tag that the client side formats.
     */
    enum Station implements IBlockComponentProvider, IServerDataProvider<BlockAccessor> {
        INSTANCE;

        @Override public ResourceLocation getUid() { return STATION; }

        @Override
        public void appendServerData(CompoundTag data, BlockAccessor accessor) {
            if (!(accessor.getBlockEntity() instanceof MechStationBlockEntity be)) return;
            CompoundTag saved = be.m_187482_();
            data.m_128405_("Energy", be.energy.getEnergyStored());
            data.m_128405_("Max", be.energy.getMaxEnergyStored());
            // Bay is an index into BAY; the client ignores values outside that array.
            data.m_128405_("Bay", saved.m_128451_("Bay"));
            data.m_128350_("Service", saved.m_128457_("Service"));
            if (saved.m_128441_("Job")) {
                // The job title is written only if the id resolves to a StationRecipe; the
                // progress below is written whenever a Job key exists.
                ResourceLocation job = ResourceLocation.m_135820_(saved.m_128461_("Job"));
                if (job != null && accessor.getLevel().m_7465_().m_44043_(job).orElse(null)
                        instanceof StationRecipe r) {
                    data.m_128359_("Job", r.title);
                }
                int total = saved.m_128451_("JobTotal");
                // A zero total gives 0 to avoid dividing by zero; with 30 of 120 done, JobPct is
                // 0.25 and shows as 25%.
                data.m_128350_("JobPct", total > 0 ? (float) saved.m_128451_("JobProgress") / total : 0f);
            }
            // The mech is found by UUID, which needs the ServerLevel; this block is skipped if
            // either is absent.
            if (saved.m_128403_("BayMech") && accessor.getLevel() instanceof net.minecraft.server.level.ServerLevel sl) {
                net.minecraft.world.entity.Entity e = sl.m_8791_(saved.m_128342_("BayMech"));
                if (e instanceof CopperMechEntity m) {
                    data.m_128350_("Hull", m.m_21223_() / m.m_21233_());
                    data.m_128405_("Broken", m.battle.count());
                    int job = m.battle.repairJob();
                    // Fixing and FixPct are written only while a repair is running, which is a
                    // negative repairJob check.
                    if (job >= 0) { data.m_128405_("Fixing", job); data.m_128350_("FixPct", m.battle.repairProgress()); }
                }
            }
        }

        @Override
        public void appendTooltip(ITooltip tip, BlockAccessor accessor, IPluginConfig config) {
            BlockState state = accessor.getBlockState();
            // An unbuilt station still shows power below; only the bay stage line also needs
            // GARAGE.
            if (!state.m_61143_(MechStationBlock.GARAGE)) {
                tip.add(text("Not built yet: needs a clear 5 x 5 x 5 behind it", BAD));
                tip.add(text("Right-click to project the garage and see what's in the way", INFO));
            }
            CompoundTag d = accessor.getServerData();
            // Energy is written on every server pass, so its absence means no server data has
            // arrived yet.
            if (!d.m_128441_("Energy")) return;
            tip.add(text("Power: " + num(d.m_128451_("Energy")) + " / " + num(d.m_128451_("Max")) + " FE", GOLD));
            int bay = d.m_128451_("Bay");
            if (state.m_61143_(MechStationBlock.GARAGE) && bay >= 0 && bay < BAY.length) {
                String line = "Bay: " + BAY[bay];
                // Stage 4 shows Service as is, and stage 6 shows its complement: with Service
                // 0.25, disassembly reads 25% and reassembly reads 75%.
                if (bay == 4) line += " " + pct(d.m_128457_("Service"));
                else if (bay == 6) line += " " + pct(1f - d.m_128457_("Service"));
                // Stage 0, the empty bay, uses the hint colour; every active stage uses the
                // success colour.
                tip.add(text(line, bay == 0 ? INFO : GOOD));
            }
            if (d.m_128441_("Hull")) {
                tip.add(text("Mech hull " + pct(d.m_128457_("Hull")) + ", " + d.m_128451_("Broken") + " broken parts", INFO));
            }
            if (d.m_128441_("Fixing")) {
                int part = d.m_128451_("Fixing");
                // Only indices 0 to 9 are looked up in the HUD label table.
                if (part >= 0 && part < 10) {
                    tip.add(text("Repairing: " + sentence(com.dravoro.metromanlives.mech.BattleDamage.HUD[part])
                            + " " + pct(d.m_128457_("FixPct")), GOOD));
                }
            }
            if (d.m_128441_("JobPct")) {
                // Without a resolved title, the progress still shows under the generic name "a
                // job".
                tip.add(text("Working on: " + (d.m_128441_("Job") ? d.m_128461_("Job") : "a job")
                        + " " + pct(d.m_128457_("JobPct")), GOLD));
            }
        }
    }

    // ---- Mech health, battery, broken parts ----

    /** Shared by the mech entity and the folded mech block. */
    static void mechLines(ITooltip tip, float health, float maxHealth, int charge, int maxCharge,
                          MechUpgrades up, int broken) {
        // A non-positive max gives 0 instead of dividing by it; 12 of 40 gives 30%, shown in BAD
        // because it is not above half.
        float hull = maxHealth > 0 ? health / maxHealth : 0f;
        tip.add(text("Hull " + pct(hull), hull > 0.5f ? GOOD : BAD));
        // The battery tier is clamped into 0..MAX_BATTERY before it indexes BATTERY_NAMES.
        int bat = Math.max(0, Math.min(MechUpgrades.MAX_BATTERY, up.battery));
        tip.add(text("Battery: " + MechUpgrades.BATTERY_NAMES[bat] + " " + pct(maxCharge > 0 ? (float) charge / maxCharge : 0f), GOLD));
        // Out-of-range arm or pod ids print "?" through name; the pod is listed only when its id
        // is above zero.
        tip.add(text("Arms: R " + name(MechUpgrades.ARM_NAMES, up.rightArm)
                + ", L " + name(MechUpgrades.ARM_NAMES, up.leftArm)
                + (up.pod > 0 ? ", pod: " + name(MechUpgrades.POD_NAMES, up.pod) : ""), INFO));
        java.util.List<String> parts = new java.util.ArrayList<>();
        // One bit per damageable part.
        for (int p = 0; p < 10; p++) if ((broken & (1 << p)) != 0) parts.add(sentence(com.dravoro.metromanlives.mech.BattleDamage.HUD[p]));
        if (!parts.isEmpty()) tip.add(text("Broken: " + String.join(", ", parts), BAD));
    }

    private static String name(String[] names, int i) {
        return i >= 0 && i < names.length ? names[i] : "?";
    }

    enum Mech implements IEntityComponentProvider {
        INSTANCE;

        @Override public ResourceLocation getUid() { return MECH; }

        @Override
        public void appendTooltip(ITooltip tip, EntityAccessor accessor, IPluginConfig config) {
            // Reads health, charge, upgrades and damage bits from the client-side entity; no
            // server-data provider is registered for mechs.
            if (!(accessor.getEntity() instanceof CopperMechEntity m)) return;
            mechLines(tip, m.m_21223_(), m.m_21233_(), m.getCharge(), m.getMaxCharge(), m.getUpgrades(), m.battle.bits());
            int job = m.battle.repairJob();
            // The label is looked up only for a job inside 0..9, so a negative repairJob means no
            // repair line.
            if (job >= 0 && job < 10) {
                tip.add(text("Being repaired: " + sentence(com.dravoro.metromanlives.mech.BattleDamage.HUD[job])
                        + " " + pct(m.battle.repairProgress()), GOOD));
            }
        }
    }

    enum Folded implements IBlockComponentProvider, IServerDataProvider<BlockAccessor> {
        INSTANCE;

        @Override public ResourceLocation getUid() { return FOLDED; }

        @Override
        public void appendServerData(CompoundTag data, BlockAccessor accessor) {
            // Upgrades are packed as battery, modules, rightArm, leftArm, pod; appendTooltip
            // unpacks them in the same order.
            if (!(accessor.getBlockEntity() instanceof FoldedMechBlockEntity be)) return;
            MechUpgrades u = be.getUpgrades();
            data.m_128350_("Hp", be.getHealth());
            data.m_128350_("MaxHp", be.getMaxHealth());
            data.m_128405_("Charge", be.getCharge());
            data.m_128405_("MaxCharge", be.getMaxCharge());
            data.m_128385_("Up", new int[]{u.battery, u.modules, u.rightArm, u.leftArm, u.pod});
            // The broken-part bitmask comes from the saved "MechDamage" value, the same format
            // mechLines decodes.
            data.m_128405_("Broken", be.m_187482_().m_128451_("MechDamage"));
        }

        @Override
        public void appendTooltip(ITooltip tip, BlockAccessor accessor, IPluginConfig config) {
            CompoundTag d = accessor.getServerData();
            // A missing key gives an empty array, so fewer than five entries means no server data
            // yet and no lines at all.
            int[] u = d.m_128465_("Up");
            if (u.length < 5) return;
            MechUpgrades up = new MechUpgrades(u[0], u[1], u[2], u[3], u[4]);
            mechLines(tip, d.m_128457_("Hp"), d.m_128457_("MaxHp"), d.m_128451_("Charge"), d.m_128451_("MaxCharge"), up, d.m_128451_("Broken"));
            tip.add(text("Folded: right-click to unfold", INFO));
        }
    }

    // ---- Crashed Pod ----

    enum Pod implements IBlockComponentProvider, IServerDataProvider<BlockAccessor> {
        INSTANCE;

        @Override public ResourceLocation getUid() { return POD; }

        @Override
        public void appendServerData(CompoundTag data, BlockAccessor accessor) {
            if (!(accessor.getBlockEntity() instanceof CrashedPodBlockEntity be)) return;
            data.m_128379_("Looted", be.looted());
            data.m_128379_("Open", be.isOpen());
        }

        @Override
        public void appendTooltip(ITooltip tip, BlockAccessor accessor, IPluginConfig config) {
            CompoundTag d = accessor.getServerData();
            // Looted and Open are always written together, so checking one is enough to know data
            // has arrived.
            if (!d.m_128441_("Looted")) return;  // no server data yet
            // Looted takes precedence, so a looted pod reads as looted whether or not it is open.
            if (d.m_128471_("Looted")) tip.add(text("Looted: nothing left inside", INFO));
            else if (d.m_128471_("Open")) tip.add(text("Open: something is still inside", GOOD));
            else tip.add(text("Sealed: something is inside", GOLD));
        }
    }

    // ---- Copper weakness ----

    private static final String[] TIER_NAMES = {
            "Raw copper", "Copper", "Compressed copper",
            "Super compressed copper", "Super duper compressed copper"
    };
    /** Poison strength per tier when the block is nearby; doubled when held. */
    private static final int[] NEAR_RATE = {3, 12, 62, 125, 250};

    /**
     * Tier tags are ordered to line up index for index with TIER_NAMES and NEAR_RATE.
     */
    private static final net.minecraft.tags.TagKey<net.minecraft.world.item.Item>[] TIERS = new net.minecraft.tags.TagKey[] {
            ItemTags.create(id("copper_held_0")),
            ItemTags.create(id("copper_held_1")),
            ItemTags.create(id("copper_held_2")),
            ItemTags.create(id("copper_held_3")),
            ItemTags.create(id("copper_held_4")),
    };

    enum Copper implements IBlockComponentProvider {
        INSTANCE;

        @Override public ResourceLocation getUid() { return COPPER; }

        @Override
        public void appendTooltip(ITooltip tip, BlockAccessor accessor, IPluginConfig config) {
            // Blocks without an item form have no tier.
            net.minecraft.world.item.Item item = accessor.getBlock().m_5456_();
            // Blocks without an item form return the air item, which cannot carry a copper tag.
            if (item == net.minecraft.world.item.Items.f_41852_) return;
            ItemStack stack = new ItemStack(item);
            // Searching from the highest tier down reports the strongest match: an item tagged for
            // tiers 1 and 3 shows tier 3, with poison 125 nearby and 250 held.
            for (int t = TIERS.length - 1; t >= 0; t--) {
                if (stack.m_204117_(TIERS[t])) {
                    tip.add(text("Metro Man weakness: " + TIER_NAMES[t], 0xE08A52));
                    tip.add(text("Poison " + NEAR_RATE[t] + " nearby, " + (NEAR_RATE[t] * 2) + " held", 0xE08A52));
                    return;
                }
            }
        }
    }
}
