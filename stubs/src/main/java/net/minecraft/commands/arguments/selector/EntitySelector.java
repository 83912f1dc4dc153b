// Stand-in for Minecraft 1.20.1's EntitySelector (host): only the members this mod calls.
package net.minecraft.commands.arguments.selector;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.commands.CommandSourceStack;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

public class EntitySelector {
    public static final SimpleCommandExceptionType NO_PLAYERS_FOUND =
            new SimpleCommandExceptionType(Component.m_237113_("No player was found"));

    private final char kind;
    @Nullable
    private final String playerName;
    @Nullable
    private final UUID entityUUID;
    private final boolean single;

    public EntitySelector(char kind, @Nullable String playerName, @Nullable UUID entityUUID, boolean single) {
        this.kind = kind;
        this.playerName = playerName;
        this.entityUUID = entityUUID;
        this.single = single;
    }

    /**
     * Unlike Minecraft, neither this nor m_121166_ checks that the source has permission level 2
     * before an @ selector is used.
     */
    public ServerPlayer m_121163_(CommandSourceStack source) throws CommandSyntaxException {
        List<ServerPlayer> list = m_121166_(source);
        if (list.size() != 1) throw NO_PLAYERS_FOUND.create();
        return list.get(0);
    }

    public List<ServerPlayer> m_121166_(CommandSourceStack source) {
        var players = source.m_81377_().m_6846_();
        if (playerName != null) {
            ServerPlayer p = players.m_11255_(playerName);
            return p == null ? Collections.emptyList() : List.of(p);
        }
        if (entityUUID != null) {
            ServerPlayer p = players.m_11259_(entityUUID);
            return p == null ? Collections.emptyList() : List.of(p);
        }
        switch (kind) {
            case 's':
                return source.m_81373_() instanceof ServerPlayer p ? List.of(p) : Collections.emptyList();
            case 'p': {
                Vec3 at = source.m_81371_();
                ServerPlayer best = null;
                double bestDist = Double.MAX_VALUE;
                for (ServerPlayer p : source.m_81372_().m_6907_()) {
                    double d = p.m_20238_(at);
                    if (d < bestDist) {
                        bestDist = d;
                        best = p;
                    }
                }
                return best == null ? Collections.emptyList() : List.of(best);
            }
            case 'r': {
                List<ServerPlayer> all = new ArrayList<>(players.m_11314_());
                if (all.isEmpty()) return all;
                return List.of(all.get(source.m_81372_().f_46441_.m_188503_(all.size())));
            }
            default:
                return new ArrayList<>(players.m_11314_());
        }
    }
}
