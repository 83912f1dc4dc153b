// Stand-in for Minecraft 1.20.1's TitleCommand (host): /title <targets> actionbar <json text>.
package net.minecraft.server.commands;

import com.google.gson.JsonParseException;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import java.util.Collection;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public class TitleCommand {
    private static final DynamicCommandExceptionType ERROR_INVALID_JSON =
            new DynamicCommandExceptionType(m -> Component.m_237113_("Invalid chat component: " + m));

    /** A JSON text component: the rest of the line. */
    private static final ArgumentType<Component> TEXT = reader -> {
        int start = reader.getCursor();
        String json = reader.getRemaining();
        try {
            Component c = Component.Serializer.m_130701_(json);
            if (c == null) throw new JsonParseException("empty");
            reader.setCursor(reader.getTotalLength());
            return c;
        } catch (JsonParseException | IllegalStateException | UnsupportedOperationException e) {
            reader.setCursor(start);
            throw ERROR_INVALID_JSON.createWithContext(reader, e.getMessage());
        }
    };

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.m_82127_("title").requires(s -> s.m_6761_(2))
                .then(Commands.m_82129_("targets", EntityArgument.m_91470_())
                        .then(Commands.m_82127_("actionbar")
                                .then(Commands.m_82129_("title", TEXT).executes(TitleCommand::actionbar)))));
    }

    private static int actionbar(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        Component text = c.getArgument("title", Component.class);
        Collection<ServerPlayer> targets = EntityArgument.m_91477_(c, "targets");
        // Sends the text as parsed, where the game first resolves its selector, score and NBT
        // parts for each target.
        for (ServerPlayer p : targets) p.m_5661_(text, true);
        c.getSource().m_288197_(() -> Component.m_237113_("Showing new actionbar title for "
                + (targets.size() == 1 ? targets.iterator().next().m_7755_().getString() : targets.size() + " players")), true);
        return targets.size();
    }
}
