/*
 * Builds one large museum structure piece during world generation. The static block method maps
 * every local (x, y, z) cell to a block state through region tests checked in a fixed priority
 * order. The chunk placement method walks the footprint columns inside the current chunk, converts
 * their world x/z back to local coordinates, writes 32 rotated layers and then fills foundation
 * downward. A second pass adds the exhibit cases, plaques, lights, vault door, seals, chests, pod
 * and golems, each only where its world position lies in the chunk box, so each chunk call places
 * just its own share. Origin, rotation and seed round-trip through NBT so the piece can be rebuilt
 * after a reload.
 */
package com.dravoro.metromanlives.museum;

import com.dravoro.metromanlives.pod.ModPods;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.LightBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Procedural museum build, computed cell by cell. Local grid: x -24..24,
 * floor y=0 at origin.y+1; the dome stands toward the +Z end.
 */
public class MuseumPiece extends StructurePiece {

    /**
     * Half-width of the bounding box in x and z around the origin; the rotated footprint (local x
     * ±15, layout z -21..21) stays inside ±24 for every rotation.
     */
    private static final int HALF = 24;
    /**
     * Must agree with the pod and plinth at local z 17 in the placement pass and with the ring
     * tests in block.
     */
    private static final int DOME_Z = 17;   // dome center (local)
    private static final int DOME_R = 8;
    /**
     * Layout z equals local z minus ZOFF: placement adds it after converting from world, and at
     * subtracts it. For example, the dome centre at local z 17 is layout z 3.
     */
    private static final int ZOFF = 14; // offset between piece-local Z and layout Z
    // loot table for the vault chests
    private static final ResourceLocation VAULT_LOOT =
            new ResourceLocation("metromanlives", "chests/museum_vault");

    /**
     * The anchor that the layout is measured from; the floor (local y 0) is one block above it.
     */
    private final BlockPos origin;
    private final Rotation rot;
    private final long seed;

    public MuseumPiece(BlockPos origin, Rotation rot, long seed) {
        // The vertical range 26 below to 34 above the origin covers the foundation (down to
        // origin.y-24) and the 32 built layers (up to origin.y+32).
        super(ModMuseum.MUSEUM_PIECE.get(), 0, new BoundingBox(
                origin.m_123341_() - HALF, origin.m_123342_() - 26, origin.m_123343_() - HALF,
                origin.m_123341_() + HALF, origin.m_123342_() + 34, origin.m_123343_() + HALF));
        this.origin = origin;
        this.rot = rot;
        this.seed = seed;
    }

    /**
     * Rebuilds a saved piece from the keys written by the save method below; the key names in both
     * must match.
     */
    public MuseumPiece(CompoundTag tag) {
        super(ModMuseum.MUSEUM_PIECE.get(), tag);
        this.origin = new BlockPos(tag.m_128451_("OX"), tag.m_128451_("OY"), tag.m_128451_("OZ"));
        // floorMod keeps an out-of-range saved rotation index inside the array.
        this.rot = Rotation.values()[Math.floorMod(tag.m_128451_("Rot"), 4)];
        this.seed = tag.m_128454_("Seed");
    }

    @Override
    protected void m_183620_(StructurePieceSerializationContext ctx, CompoundTag tag) {
        tag.m_128405_("OX", this.origin.m_123341_());
        tag.m_128405_("OY", this.origin.m_123342_());
        tag.m_128405_("OZ", this.origin.m_123343_());
        tag.m_128405_("Rot", this.rot.ordinal());
        tag.m_128356_("Seed", this.seed);
    }

    // ---------------------------------------------------------------- layout --

    /** Whether local (x, z) lies on the museum footprint. */
    private static boolean onPlatform(int x, int z) {
        // The main rectangle spans |x| ≤ 15 and z -6..35, plus a narrower front step row at z -7
        // with |x| ≤ 9; columns outside get neither blocks nor foundation.
        if (Math.abs(x) <= 15 && z >= -6 && z <= 35) return true;
        if (z == -7 && Math.abs(x) <= 9) return true;
        return false;
    }

    private static BlockState defaultState(Block block) {
        return block.m_49966_();
    }

    /** Upright pillar block (axis Y) for posts and columns. */
    private static BlockState pillar() {
        return Blocks.f_50283_.m_49966_().m_61124_(RotatedPillarBlock.f_55923_, Direction.Axis.Y);
    }

    private static BlockState vault() {
        return ModMuseum.VAULT_WALL.get().m_49966_();
    }

    /** Returns the block for local cell (x, y, z), with y counted up from the floor. */
    static BlockState block(int x, int y, int z) {
        int ax = Math.abs(x);

        // ---- front step: stairs at floor level, nothing above ----
        if (z == -7) {
            return y == 0 ? Blocks.f_50284_.m_49966_().m_61124_(StairBlock.f_56841_, Direction.SOUTH)
                    : defaultState(Blocks.f_50016_);
        }

        // ---- the dome, rising from the roof ----
        if (y >= 10) {
            // Sphere centred at (0, 10, DOME_Z); r is the 3D distance from it and h the horizontal
            // distance from the dome axis.
            double dx = x, dy = y - 10, dz = z - DOME_Z;
            double r = Math.sqrt(dx * dx + dy * dy + dz * dz);
            double h = Math.sqrt(dx * dx + dz * dz);
            // crown finial at the top
            if (x == 0 && z == DOME_Z && y == 20) return Blocks.f_50489_.m_49966_();
            // The shell is the band 8 ≤ r < 9.2. For example, at x 0, z 17, y 18: r = 8, h = 0 and
            // y ≥ 17, so it returns the cap block.
            if (r < DOME_R + 1.2) {
                if (r < DOME_R) return defaultState(Blocks.f_50016_); // hollow dome
                // cap at the top of the dome
                if (y >= 17 && h < 2.2) return defaultState(Blocks.f_50058_);
                // base course at the roof line, gilded shell above
                return y <= 10 ? defaultState(Blocks.f_50472_) : ModMuseum.GILDED_TILE.get().m_49966_();
            }
        }

        // ---- forecourt (z<=3) ----
        if (z <= 3) {
            if (y == 0) {
                // Inner floor for |x| < 14 behind the front row; the z -6 row and the |x| ≥ 14
                // edges get the rim block.
                return ax < 14 && z > -6 ? defaultState(Blocks.f_50472_) : defaultState(Blocks.f_50222_);
            }

            // corner posts at the front edge
            if (ax == 14 && z == -6) {
                // The shaft runs y 1..2 and the cap is at y 3; anything higher is left empty.
                return y <= 2 ? pillar()
                        : (y == 3 ? Blocks.f_50681_.m_49966_() : defaultState(Blocks.f_50016_));
            }
            // Colonnade at x ±2, ±6, ±10: base at y 1, shaft y 2..7, capital y 8. Higher cells
            // fall through to the porch roof test below.
            if (z == -3 && (ax == 2 || ax == 6 || ax == 10)) {
                if (y == 1) return defaultState(Blocks.f_50333_);
                if (y <= 7) return pillar();
                if (y == 8) return defaultState(Blocks.f_50282_);
            }

            // porch roof, stepping in toward the ridge
            if (z >= -4 && ax <= 12) {
                // At y 9 the porch ceiling is solid, with the front row z -4 gilded.
                if (y == 9) return z == -4 ? ModMuseum.GILDED_TILE.get().m_49966_() : defaultState(Blocks.f_50472_);
                int dy = y - 10;
                // The pediment narrows by 2 per layer: half-width 12 at dy 0 down to 2 at dy 5.
                // The outer two columns of each layer below the top are bottom slabs; for example,
                // at dy 2 cells with |x| ≤ 8 are filled and |x| 7..8 are slabs.
                if (dy >= 0 && dy <= 5 && ax <= 12 - 2 * dy) {
                    return ax >= 12 - 2 * dy - 1 && dy < 5
                            ? Blocks.f_50650_.m_49966_().m_61124_(SlabBlock.f_56353_, SlabType.BOTTOM)
                            : defaultState(Blocks.f_50472_);
                }
                if (x == 0 && z == 3 && y == 6) return defaultState(Blocks.f_50016_);
            }

            // Forecourt cells not matched above stay empty.
            return defaultState(Blocks.f_50016_);
        }

        // ---- the main hall (z 4..34, |x| <= 13) ----
        if (ax < 14 && z != 35) {
            // vault at the back of the hall
            if (z >= 30 && z <= 33 && ax <= 12) {
                // The front vault wall z 30 is solid from y 0 to 9. Behind it, z 31..33 have a
                // floor at y 0 and a ceiling band at y 5..9, with walls at y 1..4 only on |x| 12
                // and the back row z 33. The interior stays empty for the chests and case.
                if (z == 30) return y == 0 ? vault() : y <= 9 ? vault() : roof(x, y, z);
                if (y == 0 || (y >= 5 && y <= 9)) return vault();
                if (y >= 1 && y <= 4) return (ax == 12 || z == 33) ? vault() : defaultState(Blocks.f_50016_);
                return roof(x, y, z);
            }
            // outer walls
            if (ax == 13 || z == 4 || z == 34) {
                if (y == 0) return defaultState(Blocks.f_50472_);
                if (y >= 10) return roof(x, y, z);
                // Entrance opening 3 wide and 4 high; the next line caps it with a 5-wide lintel
                // at y 5.
                if (z == 4 && ax <= 1 && y <= 4) return defaultState(Blocks.f_50016_); // entrance
                if (z == 4 && ax <= 2 && y == 5) return defaultState(Blocks.f_50282_);
                boolean corner = ax == 13 && (z == 4 || z == 34);
                // Side-wall posts fall on z 6, 10, …, 34 (z % 4 == 2); front and back wall posts
                // fall on |x| 3, 7, 11.
                boolean window = (ax == 13 && z % 4 == 2) || ((z == 4 || z == 34) && ax % 4 == 3);
                if (corner || window) return pillar();
                // The band at y 5..7 skips post cells, the dome bay z 13..21 and the vault section
                // from z 30.
                if (ax == 13 && y >= 5 && y <= 7 && z % 4 != 2 && (z < 13 || z > 21) && z < 30) {
                    return defaultState(Blocks.f_50058_); // band in the side walls
                }
                return y == 9
                        ? defaultState(Blocks.f_50472_)
                        : defaultState(Blocks.f_50714_);
            }

            // ---- spine concourse ----
            if (y == 0) return (x + z & 1) == 0
                    ? defaultState(Blocks.f_50472_) : defaultState(Blocks.f_50734_);
            if (y >= 10) return roof(x, y, z);

            // The runner breaks at z 14..20 for the plinth and stops before the vault at z 29.
            if (y == 1 && ax <= 1 && (z <= 13 || (z >= 21 && z <= 28))) {
                return defaultState(Blocks.f_50350_); // runner along the center aisle
            }
            // the dome plinth and its gold ring
            int dz = z - DOME_Z;
            // 5×5 plinth around the dome centre with its four corners removed.
            if (y == 1 && ax <= 2 && Math.abs(dz) <= 2 && (ax != 2 || Math.abs(dz) != 2)) {
                return defaultState(Blocks.f_50472_);
            }
            // Ring at Chebyshev distance 3 from the centre, gilded only where |x| + |dz| is even.
            // For example, (3, 1) gives 4 and is gilded, while (3, 0) gives 3 and is left empty.
            if (y == 1 && Math.max(ax, Math.abs(dz)) == 3 && (ax + Math.abs(dz)) % 2 == 0) {
                return ModMuseum.GILDED_TILE.get().m_49966_();
            }
            return defaultState(Blocks.f_50016_);
        }

        // ---- grounds around the hall, with posts along the edge ----
        if (y == 0) return defaultState(Blocks.f_50222_);
        // Edge posts along |x| 14 at z 4, 12, 20, 28 and 35, and along the back row z 35 at |x| 6
        // and 14.
        boolean column = (ax == 14 && (z == 35 || z % 8 == 4)) || (z == 35 && ax % 8 == 6);
        if (column && y <= 3) return y <= 2 ? pillar() : Blocks.f_50681_.m_49966_();
        return defaultState(Blocks.f_50016_);
    }

    /**
     * Shared top for the hall and vault: a solid layer at y 10, slab eaves at y 11 over the outer
     * walls, and empty cells above.
     */
    private static BlockState roof(int x, int y, int z) {
        int ax = Math.abs(x);
        if (y == 10) return defaultState(Blocks.f_50472_);
        if (y == 11 && (ax == 13 || z == 4 || z == 34)) {
            return Blocks.f_50650_.m_49966_().m_61124_(SlabBlock.f_56353_, SlabType.BOTTOM); // eave
        }
        return defaultState(Blocks.f_50016_);
    }

    // -------------------------------------------------------------- building --

    @Override
    public void m_213694_(WorldGenLevel level, StructureManager sm, ChunkGenerator gen,
                          RandomSource random, BoundingBox chunkBox, ChunkPos chunkPos, BlockPos pivot) {
        // World height of local y 0; every later height in this method is an offset from it.
        int groundY = this.origin.m_123342_() + 1;

        // Pass 1: fill each footprint column that lies inside this chunk.
        int minX = Math.max(chunkBox.m_162395_(), this.f_73383_.m_162395_());
        int maxX = Math.min(chunkBox.m_162399_(), this.f_73383_.m_162399_());
        int minZ = Math.max(chunkBox.m_162398_(), this.f_73383_.m_162398_());
        int maxZ = Math.min(chunkBox.m_162401_(), this.f_73383_.m_162401_());

        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int wx = minX; wx <= maxX; wx++) {
            for (int wz = minZ; wz <= maxZ; wz++) {
                // Layout.toLocal takes the world offset from the origin under the rotation and
                // returns layout x/z; adding ZOFF gives the z that block and onPlatform expect.
                int[] p = Layout.toLocal(this.rot, wx - this.origin.m_123341_(), wz - this.origin.m_123343_());
                int lx = p[0], lz = p[1] + ZOFF;
                if (!onPlatform(lx, lz)) continue;

                // Layers 0..31 cover everything block can return, up to the finial at 20. Each
                // state is rotated so that facing properties such as the step stairs turn with the
                // piece.
                for (int y = 0; y <= 31; y++) {
                    put(level, chunkBox, cursor.m_122178_(wx, groundY + y, wz),
                            block(lx, y, lz).m_60717_(this.rot));
                }

                // Foundation down to solid terrain; under the vault the top two
                // layers are always vault wall.
                for (int y = groundY - 1; y > groundY - 26; y--) {
                    BlockState existing = level.m_8055_(cursor.m_122178_(wx, y, wz));
                    boolean vault = lz >= 30 && lz <= 33 && Math.abs(lx) <= 12 && y >= groundY - 2;
                    if (!vault && !existing.m_60795_() && !existing.m_247087_()
                            && existing.m_60819_().m_76178_()
                            && !existing.m_204336_(BlockTags.f_13106_)
                            && !existing.m_204336_(BlockTags.f_13035_)) {
                        break;
                    }
                    put(level, chunkBox, cursor, vault
                            ? vault() : defaultState(Blocks.f_50222_));
                }
            }
        }

        // Pass 2: detail in world coords via the rotation.
        // Exhibit cases; an unknown item leaves its case empty.
        Rotation r = this.rot;
        // Cases at negative x face east and those at positive x face west, so every case turns
        // toward the centre aisle.
        for (Object[] e : EXHIBITS) {
            int lx = (int) e[0], lz = (int) e[1];
            exhibit(level, chunkBox, lx, lz, lx < 0 ? Direction.EAST : Direction.WEST,
                    (String) e[2], (String) e[3]);
        }
        // Metro Man's first cape, inside the vault
        exhibit(level, chunkBox, 0, 32, Direction.NORTH, "metromanlives:first_cape",
                "Metro Man's First Cape");

        // Lore plaques on the side walls, facing into the hall.
        int[][] plaques = {{-12, 8}, {-12, 11}, {-12, 23}, {-12, 26},
                {12, 8}, {12, 11}, {12, 23}, {12, 26}};
        // The array index i is used as the LORE value, so the side plaques take 0..7 and the
        // entrance plaque takes 9.
        for (int i = 0; i < plaques.length; i++) {
            Direction facing = plaques[i][0] < 0 ? Direction.EAST : Direction.WEST;
            put(level, chunkBox, at(plaques[i][0], groundY + 2, plaques[i][1]),
                    ModMuseum.LORE_PLAQUE.get().m_49966_()
                            .m_61124_(LorePlaqueBlock.FACING, facing)
                            .m_61124_(LorePlaqueBlock.LORE, i).m_60717_(r));
        }

        // Plaque above the entrance, facing out.
        put(level, chunkBox, at(0, groundY + 6, 3),
                ModMuseum.LORE_PLAQUE.get().m_49966_()
                        .m_61124_(LorePlaqueBlock.FACING, Direction.NORTH)
                        .m_61124_(LorePlaqueBlock.LORE, 9).m_60717_(r));

        // Hidden light blocks above head height.
        BlockState pane = Blocks.f_152480_.m_49966_().m_61124_(LightBlock.f_153657_, 13);
        // Level-13 light blocks in a 3×4 grid at local y 7, one layer below the roof.
        for (int x : new int[]{-8, 0, 8}) {
            for (int lz : new int[]{7, 12, 22, 27}) {
                put(level, chunkBox, at(x, groundY + 8, lz), pane);
            }
        }
        // lights inside the vault
        for (int x : new int[]{-8, 0, 8}) {
            put(level, chunkBox, at(x, groundY + 4, 31), pane);
        }
        put(level, chunkBox, at(0, groundY + 8, -1), pane); // porch light

        // Vault door in the front vault wall.
        BlockPos door = at(0, groundY + 2, 30);
        // Written directly rather than through put, at local y 1 inside the z 30 wall, replacing
        // the wall block placed in pass 1.
        if (chunkBox.m_71051_(door)) {
            level.m_7731_(door, ModMuseum.VAULT_DOOR.get().m_49966_()
                    .m_61124_(VaultDoorBlock.FACING, Direction.NORTH).m_60717_(r), 2);
        }
        // vault seals framing the door
        for (int dx = -1; dx <= 1; dx++) {
            for (int dy = -1; dy <= 1; dy++) {
                if (dx == 0 && dy == 0) continue;
                put(level, chunkBox, at(dx, groundY + 2 + dy, 30), ModMuseum.VAULT_SEAL.get().m_49966_());
            }
        }
        // loot chests, with gilded trim beside them
        for (int x : new int[]{-5, 5}) {
            // The chest stands on the vault floor at local y 0 and gets the vault loot table from
            // this generation RandomSource.
            BlockPos chest = at(x, groundY + 1, 32);
            if (chunkBox.m_71051_(chest)) {
                level.m_7731_(chest, Blocks.f_50087_.m_49966_()
                        .m_61124_(ChestBlock.f_51478_, Direction.NORTH).m_60717_(r), 2);
                RandomizableContainerBlockEntity.m_222766_(level, random, chest, VAULT_LOOT);
            }
        }
        // Trim fills x ±9 and ±10 at floor+1, plus a second block at ±10 one layer higher.
        for (int x : new int[]{-10, -9, 9, 10}) {
            put(level, chunkBox, at(x, groundY + 1, 32), ModMuseum.GILDED_TILE.get().m_49966_());
            if (Math.abs(x) == 10) put(level, chunkBox, at(x, groundY + 2, 32), ModMuseum.GILDED_TILE.get().m_49966_());
        }

        // The pod on the plinth under the dome, placed open and already looted.
        BlockPos pod = at(0, groundY + 2, 17);
        if (chunkBox.m_71051_(pod)) {
            level.m_7731_(pod, ModPods.METROMAN_POD.get().m_49966_(), 2);
            BlockEntity be = level.m_7702_(pod);
            if (be != null) {
                CompoundTag tag = new CompoundTag();
                // Yaw turns with the piece: for example, rotation ordinal 1 gives 270.
                tag.m_128350_("Yaw", 180f + r.ordinal() * 90f);
                tag.m_128350_("Tilt", 8f);
                tag.m_128379_("Open", true);
                tag.m_128356_("OpenedAt", -1000L); // long settled
                tag.m_128379_("Looted", true);
                // The saved state is loaded into the new block entity and marked changed.
                be.m_142466_(tag);
                be.m_6596_();
            }
        }

        // Two persistent iron golems inside the hall.
        for (int[] g : new int[][]{{-3, 10}, {3, 24}}) {
            // Golems stand on the hall floor, centred in the block, with a random yaw between 0
            // and 360.
            BlockPos spawnAt = at(g[0], groundY + 1, g[1]);
            if (chunkBox.m_71051_(spawnAt)) {
                IronGolem golem = EntityType.f_20460_.m_20615_(level.m_6018_());
                if (golem != null) {
                    golem.m_7678_(spawnAt.m_123341_() + 0.5, spawnAt.m_123342_(), spawnAt.m_123343_() + 0.5,
                            random.m_188501_() * 360f, 0f);
                    golem.m_21530_();
                    golem.m_6518_(level, level.m_6436_(spawnAt), MobSpawnType.STRUCTURE, null, null);
                    level.m_47205_(golem);
                }
            }
        }
    }

    /** World position of local (x, z) at world height y. */
    private BlockPos at(int x, int y, int z) {
        // Converts to layout z by subtracting ZOFF, lets Layout.at place it with y 0, then
        // replaces the height with the given world y. For example, at(0, y, 17) maps layout (0,
        // 3).
        return Layout.at(this.origin, this.rot, x, 0, z - ZOFF).m_175288_(y);
    }

    // {localX, localZ, item id, nameplate}
    private static final Object[][] EXHIBITS = {
            {-6, 8, "metromanlives:mmtunic", "His First Suit: Tunic"},
            {6, 8, "metromanlives:mmpants", "His First Suit: Trousers"},
            {-6, 11, "metromanlives:mmboots", "His First Suit: Boots"},
            {6, 11, "metromanlives:metropoliton_fabric", "Metropoliton Fabric"},
            {-8, 17, "metromanlives:metropoliton_ingot", "Metropoliton, Refined"},
            {8, 17, "metromanlives:ingot_of_justice", "The Ingot of Justice"},
            {-6, 23, "minecraft:copper_ingot", "His One Weakness"},
            {6, 23, "metromanlives:de_gun", "Confiscated: The De-Gun"},
            {-6, 26, "metromanlives:mmjuice", ""},
            {6, 26, "metromanlives:cracked_metropoliton_ingot", ""},
    };

    /**
     * Cases stand at origin.y + 2, which is local y 1 on the hall floor.
     */
    private void exhibit(WorldGenLevel level, BoundingBox chunkBox, int lx, int lz, Direction caseFacing,
                         String itemId, String label) {
        BlockPos pos = at(lx, this.origin.m_123342_() + 2, lz);
        if (!chunkBox.m_71051_(pos)) return;
        level.m_7731_(pos, ModMuseum.EXHIBIT_CASE.get().m_49966_()
                .m_61124_(ExhibitCaseBlock.FACING, caseFacing).m_60717_(this.rot), 2);

        // An unknown id can come back as null or as the registry's default item, and either case
        // leaves the case empty. An empty label falls back to the item's display name.
        Item item = ForgeRegistries.ITEMS.getValue(ResourceLocation.m_135820_(itemId));
        if (item == null || item == Items.f_41852_) return;
        ItemStack displayed = new ItemStack(item);
        if (level.m_7702_(pos) instanceof ExhibitCaseBlockEntity be) {
            be.setExhibit(displayed, label.isEmpty() ? displayed.m_41786_().getString() : label);
        }
    }

    /** Place a block only if the chunk box contains it and it differs from what is there. */
    private static void put(WorldGenLevel level, BoundingBox chunkBox, BlockPos pos, BlockState state) {
        // Block states are shared canonical instances, so reference comparison is enough to skip
        // rewriting a block that is already correct.
        if (chunkBox.m_71051_(pos) && level.m_8055_(pos) != state) {
            level.m_7731_(pos, state, 2);
        }
    }
}
