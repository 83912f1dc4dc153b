// Stand-in for Minecraft 1.20.1's CommandSourceStack (host): only the members this mod calls.
package net.minecraft.commands;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Supplier;
import javax.annotation.Nullable;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;

public class CommandSourceStack implements SharedSuggestionProvider {
    /**
     * The message is fixed English text here, where Minecraft's uses the translation key
     * permissions.requires.player.
     */
    public static final SimpleCommandExceptionType f_81287_ =
            new SimpleCommandExceptionType(new LiteralMessage("A player is required to run this command here"));

    private final CommandSource source;
    private final Vec3 worldPosition;
    private final ServerLevel level;
    private final int permissionLevel;
    private final String textName;
    private final Component displayName;
    private final MinecraftServer server;
    private final boolean silent;
    @Nullable
    private final Entity entity;
    private final Vec2 rotation;

    public CommandSourceStack(CommandSource source, Vec3 pos, Vec2 rotation, ServerLevel level, int permission,
                              String textName, Component displayName, MinecraftServer server, @Nullable Entity entity) {
        this(source, pos, rotation, level, permission, textName, displayName, server, entity, false);
    }

    protected CommandSourceStack(CommandSource source, Vec3 pos, Vec2 rotation, ServerLevel level, int permission,
                                 String textName, Component displayName, MinecraftServer server,
                                 @Nullable Entity entity, boolean silent) {
        this.source = source;
        this.worldPosition = pos;
        this.rotation = rotation;
        this.level = level;
        this.permissionLevel = permission;
        this.textName = textName;
        this.displayName = displayName;
        this.server = server;
        this.entity = entity;
        this.silent = silent;
    }

    public CommandSourceStack m_81324_() {
        return silent ? this : new CommandSourceStack(source, worldPosition, rotation, level, permissionLevel, textName,
                displayName, server, entity, true);
    }

    public CommandSourceStack m_81325_(int permission) {
        return permission == permissionLevel ? this : new CommandSourceStack(source, worldPosition, rotation, level,
                permission, textName, displayName, server, entity, silent);
    }

    @Override
    public boolean m_6761_(int level) { return permissionLevel >= level; }

    public Vec3 m_81371_() { return worldPosition; }

    public ServerLevel m_81372_() { return level; }

    @Nullable
    public Entity m_81373_() { return entity; }

    public ServerPlayer m_81375_() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer p) return p;
        throw f_81287_.create();
    }

    public MinecraftServer m_81377_() { return server; }

    public void m_288197_(Supplier<Component> message, boolean broadcastToAdmins) {
        boolean success = source.m_6999_() && !silent;
        boolean inform = broadcastToAdmins && source.m_6102_() && !silent;
        if (!success && !inform) return;
        Component c = message.get();
        if (success) source.m_213846_(c);
        if (inform) broadcastToAdmins(c);
    }

    /**
     * No game rules are checked here. Minecraft tells operators only when sendCommandFeedback is
     * on, and logs to the server only when logAdminCommands is on.
     */
    private void broadcastToAdmins(Component message) {
        Component c = Component.m_237110_("chat.type.admin", displayName, message)
                .m_130944_(ChatFormatting.GRAY, ChatFormatting.ITALIC);
        for (ServerPlayer p : server.m_6846_().m_11314_()) {
            if (p != source && server.m_6846_().m_11303_(p.m_36316_())) p.m_213846_(c);
        }
        if (source != server) server.m_213846_(c);
    }

    public void m_81352_(Component message) {
        if (source.m_7028_() && !silent) {
            source.m_213846_(Component.m_237119_().m_7220_(message).m_130940_(ChatFormatting.RED));
        }
    }

    @Override
    public Collection<String> m_5982_() {
        List<String> names = new ArrayList<>();
        for (ServerPlayer p : server.m_6846_().m_11314_()) names.add(p.m_36316_().getName());
        return names;
    }
}
