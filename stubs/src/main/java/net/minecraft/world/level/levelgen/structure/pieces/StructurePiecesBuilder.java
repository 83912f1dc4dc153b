// Stand-in for Minecraft 1.20.1's StructurePiecesBuilder (host): only the members this mod calls.
package net.minecraft.world.level.levelgen.structure.pieces;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.level.levelgen.structure.StructurePiece;

public class StructurePiecesBuilder {
    private final List<StructurePiece> pieces = new ArrayList<>();

    public void m_142679_(StructurePiece piece) { this.pieces.add(piece); }

    public List<StructurePiece> pieces() { return List.copyOf(pieces); }
}
