// Stand-in for Pehkui's scale command: /scale set, /scale delay set and /scale get, kept in ScaleData.
package virtuoel.pehkui.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import java.util.Collection;
import java.util.List;
import java.util.function.BiConsumer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import virtuoel.pehkui.api.ScaleData;

/** {@code scale set <type> <value> [<targets>]}, {@code scale delay set <type> <ticks> [<targets>]}, {@code scale get <type> [<target>]}. */
public final class ScaleCommand {
    private static final SimpleCommandExceptionType ERROR_EXPECTED_FLOAT =
            new SimpleCommandExceptionType(Component.m_237113_("Expected float"));

    /** A decimal number such as 0.75. */
    private static final ArgumentType<Float> FLOAT = (StringReader reader) -> {
        int start = reader.getCursor();
        while (reader.canRead() && StringReader.isAllowedNumber(reader.peek())) reader.skip();
        try {
            return Float.parseFloat(reader.getString().substring(start, reader.getCursor()));
        } catch (NumberFormatException e) {
            reader.setCursor(start);
            throw ERROR_EXPECTED_FLOAT.createWithContext(reader);
        }
    };

    private ScaleCommand() {}

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        BiConsumer<ScaleData, CommandContext<CommandSourceStack>> scale =
                (d, c) -> d.setTargetScale(c.getArgument("value", Float.class));
        BiConsumer<ScaleData, CommandContext<CommandSourceStack>> delay =
                (d, c) -> d.setScaleTickDelay(IntegerArgumentType.getInteger(c, "ticks"));
        dispatcher.register(Commands.m_82127_("scale").requires(s -> s.m_6761_(2))
                .then(Commands.m_82127_("set")
                        .then(Commands.m_82129_("type", ResourceLocationArgument.m_106984_())
                                .then(Commands.m_82129_("value", FLOAT)
                                        .executes(c -> set(c, List.of(c.getSource().m_81375_()), scale))
                                        .then(Commands.m_82129_("targets", EntityArgument.m_91470_())
                                                .executes(c -> set(c, EntityArgument.m_91477_(c, "targets"), scale))))))
                .then(Commands.m_82127_("delay").then(Commands.m_82127_("set")
                        .then(Commands.m_82129_("type", ResourceLocationArgument.m_106984_())
                                .then(Commands.m_82129_("ticks", IntegerArgumentType.integer(0))
                                        .executes(c -> set(c, List.of(c.getSource().m_81375_()), delay))
                                        .then(Commands.m_82129_("targets", EntityArgument.m_91470_())
                                                .executes(c -> set(c, EntityArgument.m_91477_(c, "targets"), delay)))))))
                .then(Commands.m_82127_("get")
                        .then(Commands.m_82129_("type", ResourceLocationArgument.m_106984_())
                                .executes(c -> get(c, c.getSource().m_81375_()))
                                .then(Commands.m_82129_("target", EntityArgument.m_91466_())
                                        .executes(c -> get(c, EntityArgument.m_91474_(c, "target")))))));
    }

    private static int set(CommandContext<CommandSourceStack> c, Collection<ServerPlayer> targets,
                           BiConsumer<ScaleData, CommandContext<CommandSourceStack>> change) {
        ResourceLocation type = ResourceLocationArgument.m_107011_(c, "type");
        // The value is only recorded in ScaleData's in-process store, so the target's size never
        // changes here, unlike Pehkui, which resizes the entity toward the new target scale over
        // the scale tick delay.
        for (ServerPlayer p : targets) change.accept(ScaleData.of(p, type), c);
        c.getSource().m_288197_(() -> Component.m_237113_("Set the " + type + " scale of " + targets.size() + " target(s)"), true);
        return targets.size();
    }

    private static int get(CommandContext<CommandSourceStack> c, ServerPlayer target) {
        ResourceLocation type = ResourceLocationArgument.m_107011_(c, "type");
        ScaleData data = ScaleData.of(target, type);
        c.getSource().m_288197_(() -> Component.m_237113_(target.m_7755_().getString() + "'s " + type + " scale is "
                + data.getTargetScale() + " (" + data.getScaleTickDelay() + " ticks)"), false);
        return Math.round(data.getTargetScale());
    }
}
