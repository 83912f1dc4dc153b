// Stand-in for Minecraft 1.20.1's GameRuleCommand (host): /gamerule <rule> [<value>] for every registered rule.
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.GameRules;

public class GameRuleCommand {
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        LiteralArgumentBuilder<CommandSourceStack> root = Commands.m_82127_("gamerule").requires(s -> s.m_6761_(2));
        GameRules.forEachRule(new GameRules.RuleVisitor() {
            @Override
            public <T extends GameRules.Value<T>> void visit(GameRules.Key<T> key, GameRules.Type<T> type) {
                root.then(Commands.m_82127_(key.toString())
                        .executes(c -> query(c.getSource(), key))
                        .then(Commands.m_82129_("value", type.argument()).executes(c -> set(c, key))));
            }
        });
        dispatcher.register(root);
    }

    private static <T extends GameRules.Value<T>> int set(CommandContext<CommandSourceStack> c, GameRules.Key<T> key) {
        T value = c.getSource().m_81377_().m_129900_().m_46170_(key);
        value.setFromArgument(c, "value");
        // Sends plain text here, where the game sends a translatable message with the same English
        // wording.
        c.getSource().m_288197_(() -> Component.m_237113_("Gamerule " + key + " is now set to: " + value), true);
        return result(value);
    }

    private static <T extends GameRules.Value<T>> int query(CommandSourceStack source, GameRules.Key<T> key) {
        T value = source.m_81377_().m_129900_().m_46170_(key);
        source.m_288197_(() -> Component.m_237113_("Gamerule " + key + " is currently set to: " + value), false);
        return result(value);
    }

    private static int result(GameRules.Value<?> value) {
        if (value instanceof GameRules.BooleanValue b) return b.m_46223_() ? 1 : 0;
        return value instanceof GameRules.IntegerValue i ? i.m_46288_() : 0;
    }
}
