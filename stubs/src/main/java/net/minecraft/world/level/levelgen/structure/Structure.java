// Stand-in for Minecraft 1.20.1's Structure (host): only the members this mod calls.
package net.minecraft.world.level.levelgen.structure;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.WorldgenRandom;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePiecesBuilder;

public abstract class Structure {
    protected final Structure.StructureSettings f_226555_;

    protected Structure(Structure.StructureSettings settings) {
        this.f_226555_ = settings;
    }

    public static <S extends Structure> RecordCodecBuilder<S, Structure.StructureSettings> m_226567_(RecordCodecBuilder.Instance<S> instance) {
        // Settings decode to an empty record here, while the game's codec reads biomes, spawn
        // overrides, generation step and terrain adaptation.
        return RecordCodecBuilder.of(s -> s.f_226555_, fields -> new StructureSettings());
    }

    public static <S extends Structure> Codec<S> m_226607_(Function<Structure.StructureSettings, S> factory) {
        return RecordCodecBuilder.create(inst -> inst.group(m_226567_(inst)).apply(inst, factory));
    }

    protected abstract Optional<Structure.GenerationStub> m_214086_(Structure.GenerationContext context);

    public abstract StructureType<?> m_213658_();

    public record StructureSettings() {
    }

    public record GenerationContext(ChunkGenerator f_226622_, RandomState f_226624_, WorldgenRandom f_226626_, ChunkPos f_226628_,
                                    LevelHeightAccessor f_226629_) {
    }

    public record GenerationStub(BlockPos f_226675_, Consumer<StructurePiecesBuilder> f_226676_) {
        public StructurePiecesBuilder m_226682_() {
            StructurePiecesBuilder builder = new StructurePiecesBuilder();
            this.f_226676_.accept(builder);
            return builder;
        }
    }
}
