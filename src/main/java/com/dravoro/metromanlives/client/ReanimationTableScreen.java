/*
 * Shows a reanimation table's tier requirements without moving any items. The screen opens on the
 * tier whose parts are most present in the table's slots, and one tab button per tier switches
 * between tiers. Each frame it redraws a turning preview model, the body that tier needs, each
 * part's count against the slots, stats and powers. The constructor picks the starting tier
 * through closest(), which depends on have() summing the slot stacks. The layout method then
 * builds the tabs, and refreshTabs() disables the selected one. Preview entities are built lazily
 * and cached in an array indexed by tier ordinal.
 */
package com.dravoro.metromanlives.client;

import com.dravoro.metromanlives.reanimen.ModReanimen;
import com.dravoro.metromanlives.reanimen.ReanimationTableBlockEntity;
import com.dravoro.metromanlives.reanimen.ReanimenEntity;
import com.dravoro.metromanlives.reanimen.Tier;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/** Read-only screen showing what each tier needs and what it does. */
public class ReanimationTableScreen extends Screen {

    /**
     * Panel size in pixels; the model column takes the left 82 px, and text starts at left + 92.
     */
    private static final int W = 300;
    private static final int H = 196;
    /** Cycled through as the preview for a tag-based part. */
    private static final Item[] IRON = {
            Items.f_42468_, Items.f_42469_, Items.f_42470_, Items.f_42471_};

    private final ReanimationTableBlockEntity table;
    private final List<Button> tabs = new ArrayList<>();
    /**
     * One cached preview per tier, indexed by ordinal; an entry stays null until preview() runs
     * while a client world exists.
     */
    private final ReanimenEntity[] previews = new ReanimenEntity[Tier.values().length];
    private Tier tab;
    private int left;
    private int top;

    private ReanimationTableScreen(ReanimationTableBlockEntity table) {
        super(Component.m_237115_("screen.metromanlives.reanimation_table.title"));
        this.table = table;
        // Chosen before any layout, so tab already holds a tier when refreshTabs first reads its
        // ordinal.
        this.tab = closest();
    }

    public static void open(ReanimationTableBlockEntity table) {
        Minecraft.m_91087_().m_91152_(new ReanimationTableScreen(table));
    }

    /** How many of one required part are sitting in the slots. */
    private int have(Tier.Part p) {
        int n = 0;
        // Adds stack sizes rather than counting stacks, so two matching stacks of 3 give 6.
        for (ItemStack s : table.parts()) if (p.matches(s)) n += s.m_41613_();
        return n;
    }

    /** The tier with the most of its parts already in the slots — the screen opens on it. */
    private Tier closest() {
        // A tier wins only by strictly beating the current most, so STANDARD stays when nothing
        // counts, and ties keep the earlier tier in Tier.values() order.
        Tier best = Tier.STANDARD;
        int most = 0;
        for (Tier t : Tier.values()) {
            int any = 0;
            // Each part contributes at most its required count, so surplus doesn't inflate a tier:
            // 5 in the slots for a part needing 2 adds only 2. Parts with no item are skipped.
            for (Tier.Part p : t.cost) if (p.item() != null) any += Math.min(p.count(), have(p));
            if (any > most) { most = any; best = t; }
        }
        return best;
    }

    @Override
    protected void m_7856_() {
        // Centres the panel, then shifts it 10 px down to leave room for the tab row drawn at top
        // - 20.
        left = (this.f_96543_ - W) / 2;
        top = (this.f_96544_ - H) / 2 + 10;
        // Cleared so a repeated layout call leaves exactly one button per tier in ordinal order,
        // which refreshTabs relies on.
        tabs.clear();
        Tier[] all = Tier.values();
        // Splits the panel width evenly between tiers; with three tiers each tab would be 100 px
        // wide, drawn 98 px to leave a gap.
        int tw = W / all.length;
        for (Tier t : all) {
            Button b = Button.m_253074_(
                            Component.m_237115_("screen.metromanlives.reanimation_table.tab." + t.key()),
                            btn -> { tab = t; refreshTabs(); })
                    .m_252987_(left + t.ordinal() * tw, top - 20, tw - 2, 20).m_253136_();
            tabs.add(m_142416_(b));
        }
        refreshTabs();
    }

    private void refreshTabs() {
        // Deactivates only the current tier's button, so it marks the open tab.
        for (int i = 0; i < tabs.size(); i++) tabs.get(i).f_93623_ = i != tab.ordinal();
    }

    private ReanimenEntity preview(Tier t) {
        Minecraft mc = Minecraft.m_91087_();
        // Without a client world no preview can be built; null is returned and render skips the
        // model.
        if (previews[t.ordinal()] == null && mc.f_91073_ != null) {
            ReanimenEntity e = new ReanimenEntity(ModReanimen.REANIMEN.get(), mc.f_91073_);
            e.setTier(t);
            previews[t.ordinal()] = e;
        }
        return previews[t.ordinal()];
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partial) {
        m_280273_(g);
        // Two panels side by side: the model on the left, everything text on the right.
        g.m_280509_(left - 2, top - 2, left + W + 2, top + H + 2, 0xFFB0683A);
        g.m_280509_(left, top, left + W, top + H, 0xF0181A20);
        g.m_280509_(left + 82, top + 6, left + 83, top + H - 6, 0x40FFFFFF);
        super.m_88315_(g, mouseX, mouseY, partial);

        Tier t = tab;
        // The day time wrapped to 24000 plus the partial tick gives a smooth clock for the spin,
        // the flicker and the part-icon cycle; it is 0 with no world.
        float time = (Minecraft.m_91087_().f_91073_ == null ? 0L
                : Minecraft.m_91087_().f_91073_.m_46467_() % 24000L) + partial;

        // The model on its stage, slowly turning; the stage flickers now and then.
        if (Mth.m_14031_(time * 0.37F) > 0.93F)
            g.m_280509_(left + 6, top + 6, left + 78, top + H - 6, 0x2280B0FF);
        ReanimenEntity e = preview(t);
        if (e != null) {
            // Setting the preview's tick count from the clock lets its model animation advance
            // although the entity is never ticked.
            e.f_19797_ = (int) time;
            float spin = Mth.m_14031_(time * 0.03F) * 60.0F;
            // Larger tiers are drawn smaller to fit the stage: a tier with scale 2 gets 17.
            // MASTERMIND is shrunk by a further 1.15, because its model has a bigger head.
            int scale = (int) (34.0F / t.scale / (t == Tier.MASTERMIND ? 1.15F : 1.0F));
            InventoryScreen.m_274545_(
                    g, left + 41, top + 140, scale,
                    left + 41 - spin, top + 60 - mouseY * 0.05F, e);
        }
        g.m_280653_(f_96547_,
                Component.m_237115_("entity.metromanlives.reanimen." + t.key()),
                left + 41, top + 150, 0xFFE0B080);
        g.m_280653_(f_96547_,
                Component.m_237110_("screen.metromanlives.reanimation_table.tier", t.ordinal() + 1),
                left + 41, top + 162, 0xFF909090);

        int x = left + 92;
        int y = top + 8;
        g.m_280430_(f_96547_, Component.m_237115_("screen.metromanlives.reanimation_table.body")
                .m_130940_(ChatFormatting.GOLD), x, y, 0xFFFFFF);
        y += 11;
        // The first tier needs no body; later ones name the previous tier.
        Component body = t.ordinal() == 0
                ? Component.m_237115_("screen.metromanlives.reanimation_table.body_none")
                : Component.m_237110_("screen.metromanlives.reanimation_table.body_prev",
                        Component.m_237115_("entity.metromanlives.reanimen."
                                + Tier.of(t.ordinal() - 1).key()));
        g.m_280554_(f_96547_, body, x, y, 200, 0xFFCCCCCC);
        // Advances past however many wrapped lines the body text took, plus 6 px, so the parts
        // header never overlaps it.
        y += f_96547_.m_239133_(body, 200) + 6;

        g.m_280430_(f_96547_, Component.m_237115_("screen.metromanlives.reanimation_table.parts")
                .m_130940_(ChatFormatting.GOLD), x, y, 0xFFFFFF);
        y += 11;
        int px = x;
        ItemStack hovered = ItemStack.f_41583_;
        for (Tier.Part p : t.cost) {
            Item it = p.item();
            // Item-less parts are skipped here too, matching closest().
            if (it == null) continue;
            // Parts whose id starts with "#" cycle through IRON, changing every 20 ticks: at time
            // 45 the index is 2.
            if (p.id().startsWith("#")) it = IRON[(int) (time / 20.0F) % IRON.length];
            ItemStack s = new ItemStack(it);
            int got = have(p);
            boolean ok = got >= p.count();
            // A wash behind each part, tinted once enough are in the slots.
            g.m_280509_(px - 1, y - 1, px + 17, y + 17, ok ? 0x6040C060 : 0x40FFFFFF);
            g.m_280480_(s, px, y);
            // The shown count is capped at the requirement, so 7 held of 4 needed reads 4/4.
            String cnt = Math.min(got, p.count()) + "/" + p.count();
            g.m_280137_(f_96547_, cnt, px + 8, y + 19, ok ? 0xFF60E060 : 0xFFE0E0E0);
            // Only the 16x16 icon area counts for hover; the last hovered part is kept for the
            // tooltip.
            if (mouseX >= px && mouseX < px + 16 && mouseY >= y && mouseY < y + 16) hovered = s;
            px += 36;
        }
        // Leaves room for the 16 px icons and the count line drawn 19 px below their top.
        y += 32;

        g.m_280430_(f_96547_, Component.m_237115_("screen.metromanlives.reanimation_table.stats")
                .m_130940_(ChatFormatting.GOLD), x, y, 0xFFFFFF);
        y += 11;
        // fraction is shown as a rounded percentage, so 0.746 reads 75%.
        String pct = (Math.round(t.fraction * 100.0F)) + "%";
        g.m_280430_(f_96547_, Component.m_237110_("screen.metromanlives.reanimation_table.strength", pct),
                x, y, 0xFFCCCCCC);
        y += 10;
        g.m_280430_(f_96547_, Component.m_237110_("screen.metromanlives.reanimation_table.numbers",
                Math.round(t.health()), Math.round(t.damage()), Math.round(t.armor())), x, y, 0xFFCCCCCC);
        y += 10;
        g.m_280430_(f_96547_, Component.m_237110_("screen.metromanlives.reanimation_table.size",
                t.scale + "x"), x, y, 0xFFCCCCCC);
        y += 14;
        // The tier's powers.
        Component powers = Component.m_237115_(
                "screen.metromanlives.reanimation_table.powers." + t.key());
        g.m_280554_(f_96547_, powers, x, y, 200, 0xFF9FD0FF);

        // The hint line along the bottom.
        Component how = Component.m_237115_("screen.metromanlives.reanimation_table.how")
                .m_130940_(ChatFormatting.DARK_GRAY);
        g.m_280653_(f_96547_, how, left + W / 2, top + H - 12, 0xFF707070);

        // Drawn last so the tooltip sits over every other element.
        if (!hovered.m_41619_()) g.m_280153_(f_96547_, hovered, mouseX, mouseY);
    }

    @Override
    public void m_86600_() {
        if (table.m_58901_()) m_7379_();
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
