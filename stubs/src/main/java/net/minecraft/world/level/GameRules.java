// Stand-in for Minecraft 1.20.1's GameRules (host): only the members this mod calls.
package net.minecraft.world.level;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import javax.annotation.Nullable;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;

public class GameRules {
    /**
     * Minecraft keeps rule types in a map sorted by rule name, so its /gamerule listing is
     * alphabetical; this linked map keeps registration order instead.
     */
    private static final Map<Key<?>, Type<?>> GAME_RULE_TYPES = new LinkedHashMap<>();

    private static final SimpleCommandExceptionType EXPECTED_BOOL =
            new SimpleCommandExceptionType(Component.m_237113_("Expected bool"));

    /** A /gamerule boolean: true or false. */
    private static final ArgumentType<Boolean> BOOL = (StringReader reader) -> {
        int start = reader.getCursor();
        String word = reader.readUnquotedString();
        if (word.equals("true") || word.equals("false")) return Boolean.valueOf(word);
        reader.setCursor(start);
        throw EXPECTED_BOOL.createWithContext(reader);
    };

    /**
     * Only mobGriefing is registered in this stub; Minecraft registers every vanilla rule in this
     * class.
     */
    public static final Key<BooleanValue> f_46132_ = m_46189_("mobGriefing", Category.MOBS, BooleanValue.m_46250_(true));

    private final Map<Key<?>, Value<?>> rules = new LinkedHashMap<>();

    public GameRules() {
        synchronized (GAME_RULE_TYPES) {
            for (Map.Entry<Key<?>, Type<?>> e : GAME_RULE_TYPES.entrySet()) rules.put(e.getKey(), e.getValue().m_46352_());
        }
    }

    public static <T extends Value<T>> Key<T> m_46189_(String name, Category category, Type<T> type) {
        Key<T> key = new Key<>(name, category);
        synchronized (GAME_RULE_TYPES) {
            if (GAME_RULE_TYPES.put(key, type) != null) throw new IllegalStateException("Duplicate game rule registration for " + name);
        }
        return key;
    }

    /** Every registered rule with its type, in registration order (the /gamerule command lists them). */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static void forEachRule(RuleVisitor visitor) {
        Map<Key<?>, Type<?>> rules;
        synchronized (GAME_RULE_TYPES) {
            rules = new LinkedHashMap<>(GAME_RULE_TYPES);
        }
        rules.forEach((key, type) -> visitor.visit((Key) key, (Type) type));
    }

    public interface RuleVisitor {
        <T extends Value<T>> void visit(Key<T> key, Type<T> type);
    }

    @SuppressWarnings("unchecked")
    public <T extends Value<T>> T m_46170_(Key<T> key) {
        synchronized (rules) {
            Value<?> v = rules.get(key);
            // A rule missing from this instance is created from its registered type on first read,
            // and an unregistered key throws; Minecraft's getRule just returns what the instance's
            // map holds, null for a rule it lacks.
            if (v == null) {
                Type<?> type;
                synchronized (GAME_RULE_TYPES) {
                    type = GAME_RULE_TYPES.get(key);
                }
                if (type == null) throw new IllegalArgumentException("Unknown game rule " + key);
                v = type.m_46352_();
                rules.put(key, v);
            }
            return (T) v;
        }
    }

    public boolean m_46207_(Key<BooleanValue> key) { return this.m_46170_(key).m_46223_(); }

    public int m_46215_(Key<IntegerValue> key) { return this.m_46170_(key).m_46288_(); }

    public enum Category {
        PLAYER, MOBS, SPAWNING, DROPS, UPDATES, CHAT, MISC
    }

    public static final class Key<T extends Value<T>> {
        final String id;
        private final Category category;

        public Key(String id, Category category) {
            this.id = id;
            this.category = category;
        }

        @Override
        public String toString() { return id; }

        @Override
        public boolean equals(Object o) { return this == o || o instanceof Key<?> k && k.id.equals(id); }

        @Override
        public int hashCode() { return id.hashCode(); }
    }

    public static class Type<T extends Value<T>> {
        private final ArgumentType<?> argument;
        private final Function<Type<T>, T> constructor;

        Type(ArgumentType<?> argument, Function<Type<T>, T> constructor) {
            this.argument = argument;
            this.constructor = constructor;
        }

        public T m_46352_() { return this.constructor.apply(this); }

        /** How a /gamerule value of this type is read. */
        public ArgumentType<?> argument() { return argument; }
    }

    public abstract static class Value<T extends Value<T>> {
        protected final Type<T> f_46360_;

        public Value(Type<T> type) { this.f_46360_ = type; }

        public abstract String m_5831_();

        /**
         * Change callbacks never run in this stub; Minecraft's version passes the server and the
         * value to the callback given when the rule type was made.
         */
        protected void m_46368_(@Nullable MinecraftServer server) {}

        /** Sets the value from a parsed /gamerule argument. */
        public void setFromArgument(CommandContext<CommandSourceStack> context, String name) {
            this.updateFromArgument(context, name);
            this.m_46368_(context.getSource().m_81377_());
        }

        protected abstract void updateFromArgument(CommandContext<CommandSourceStack> context, String name);

        @Override
        public String toString() { return this.m_5831_(); }
    }

    public static class BooleanValue extends Value<BooleanValue> {
        private boolean value;

        public BooleanValue(Type<BooleanValue> type, boolean value) {
            super(type);
            this.value = value;
        }

        public static Type<BooleanValue> m_46250_(boolean defaultValue) { return new Type<>(BOOL, t -> new BooleanValue(t, defaultValue)); }

        public boolean m_46223_() { return value; }

        public void m_46246_(boolean value, @Nullable MinecraftServer server) {
            this.value = value;
            this.m_46368_(server);
        }

        @Override
        protected void updateFromArgument(CommandContext<CommandSourceStack> context, String name) {
            this.value = context.getArgument(name, Boolean.class);
        }

        @Override
        public String m_5831_() { return Boolean.toString(value); }
    }

    public static class IntegerValue extends Value<IntegerValue> {
        private int value;

        public IntegerValue(Type<IntegerValue> type, int value) {
            super(type);
            this.value = value;
        }

        public static Type<IntegerValue> m_46312_(int defaultValue) { return new Type<>(IntegerArgumentType.integer(), t -> new IntegerValue(t, defaultValue)); }

        public int m_46288_() { return value; }

        public void m_151489_(int value, @Nullable MinecraftServer server) {
            this.value = value;
            this.m_46368_(server);
        }

        @Override
        protected void updateFromArgument(CommandContext<CommandSourceStack> context, String name) {
            this.value = context.getArgument(name, Integer.class);
        }

        @Override
        public String m_5831_() { return Integer.toString(value); }
    }
}
