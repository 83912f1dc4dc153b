// Stand-in for Minecraft 1.20.1's TagCommand (host): /tag <targets> add|remove <name>, on players' entity tags.
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import java.util.Collection;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public class TagCommand {
    private static final SimpleCommandExceptionType ERROR_ADD_FAILED =
            new SimpleCommandExceptionType(Component.m_237113_("Target either already has the tag or has too many tags"));
    private static final SimpleCommandExceptionType ERROR_REMOVE_FAILED =
            new SimpleCommandExceptionType(Component.m_237113_("Target does not have this tag"));

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Only add and remove are registered here, while the game's command also has a list form.
        dispatcher.register(Commands.m_82127_("tag").requires(s -> s.m_6761_(2))
                .then(Commands.m_82129_("targets", EntityArgument.m_91470_())
                        .then(Commands.m_82127_("add")
                                .then(Commands.m_82129_("name", StringArgumentType.word()).executes(c -> change(c, true))))
                        .then(Commands.m_82127_("remove")
                                .then(Commands.m_82129_("name", StringArgumentType.word()).executes(c -> change(c, false))))));
    }

    private static int change(CommandContext<CommandSourceStack> c, boolean add) throws CommandSyntaxException {
        String name = StringArgumentType.getString(c, "name");
        Collection<ServerPlayer> targets = EntityArgument.m_91477_(c, "targets");
        int changed = 0;
        for (ServerPlayer p : targets) if (add ? p.m_20049_(name) : p.m_20137_(name)) changed++;
        if (changed == 0) throw (add ? ERROR_ADD_FAILED : ERROR_REMOVE_FAILED).create();
        String who = targets.size() == 1 ? targets.iterator().next().m_7755_().getString() : targets.size() + " entities";
        c.getSource().m_288197_(() -> Component.m_237113_((add ? "Added tag '" : "Removed tag '") + name
                + (add ? "' to " : "' from ") + who), true);
        return changed;
    }
}
