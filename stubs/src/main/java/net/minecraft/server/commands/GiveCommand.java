// Stand-in for Minecraft 1.20.1's GiveCommand (host): /give <targets> <item> [<count>], item by id (no NBT).
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import java.util.Collection;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;

public class GiveCommand {
    private static final DynamicCommandExceptionType ERROR_UNKNOWN_ITEM =
            new DynamicCommandExceptionType(id -> Component.m_237113_("Unknown item '" + id + "'"));

    /** The item argument: a namespaced id, read up to the next space. */
    private static final ArgumentType<Item> ITEM = reader -> {
        // Reads raw text up to a space and parses no NBT, unlike the game's item argument.
        int start = reader.getCursor();
        while (reader.canRead() && reader.peek() != ' ') reader.skip();
        String id = reader.getString().substring(start, reader.getCursor());
        Item item = ForgeRegistries.ITEMS.getValue(ResourceLocation.m_135820_(id));
        if (item == null || item == Items.f_41852_) {
            reader.setCursor(start);
            throw ERROR_UNKNOWN_ITEM.createWithContext(reader, id);
        }
        return item;
    };

    public static void m_214445_(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.m_82127_("give").requires(s -> s.m_6761_(2))
                .then(Commands.m_82129_("targets", EntityArgument.m_91470_())
                        .then(Commands.m_82129_("item", ITEM)
                                .executes(c -> give(c, 1))
                                .then(Commands.m_82129_("count", IntegerArgumentType.integer(1))
                                        .executes(c -> give(c, IntegerArgumentType.getInteger(c, "count")))))));
    }

    private static int give(CommandContext<CommandSourceStack> c, int count) throws CommandSyntaxException {
        Item item = c.getArgument("item", Item.class);
        Collection<ServerPlayer> targets = EntityArgument.m_91477_(c, "targets");
        for (ServerPlayer p : targets) {
            for (int left = count; left > 0; ) {
                int n = Math.min(item.m_41459_(), left);
                left -= n;
                ItemStack stack = new ItemStack(item, n);
                // A leftover stack is dropped without the no-pickup-delay and owner that the game
                // gives it, and a full add plays no pickup sound.
                if (!p.m_150109_().m_36054_(stack) || !stack.m_41619_()) p.m_36176_(stack, false);
            }
        }
        ItemStack shown = new ItemStack(item, count);
        c.getSource().m_288197_(() -> Component.m_237113_("Gave " + count + " ").m_7220_(shown.m_41786_())
                .m_130946_(" to " + (targets.size() == 1 ? targets.iterator().next().m_7755_().getString()
                        : targets.size() + " players")), true);
        return targets.size();
    }
}
