// Stand-in for Minecraft 1.20.1's AttributeSupplier (host): only the members this mod calls.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;
import javax.annotation.Nullable;

public class AttributeSupplier {
    private final Map<Attribute, Double> values;

    public AttributeSupplier(Map<Attribute, Double> values) {
        this.values = Map.copyOf(values);
    }

    public static AttributeSupplier.Builder m_22244_() {
        return new AttributeSupplier.Builder();
    }

    @Nullable
    public AttributeInstance m_22250_(Attribute attribute) {
        Double base = values.get(attribute);
        return base == null ? null : new AttributeInstance(attribute, base);
    }

    public static class Builder {
        private final Map<Attribute, Double> values = new LinkedHashMap<>();

        public Builder() {
        }

        /** Forge's: a builder starting from an existing supplier's attributes. */
        public Builder(AttributeSupplier base) {
            values.putAll(base.values);
        }

        /** Forge's: adds the other builder's attributes to this one. */
        public void combine(AttributeSupplier.Builder other) {
            values.putAll(other.values);
        }

        public AttributeSupplier.Builder m_22266_(Attribute attribute) {
            values.put(attribute, attribute.m_22082_());
            return this;
        }

        public AttributeSupplier.Builder m_22268_(Attribute attribute, double value) {
            values.put(attribute, value);
            return this;
        }

        /**
         * Building does not freeze this builder, unlike Minecraft, whose builder throws if an
         * attribute is set after it has been built.
         */
        public AttributeSupplier m_22265_() {
            return new AttributeSupplier(values);
        }
    }
}
