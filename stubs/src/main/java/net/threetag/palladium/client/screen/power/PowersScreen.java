// Stand-in for Palladium's powers screen: one tab per power the local player holds, selected by a click on its header.
package net.threetag.palladium.client.screen.power;

import java.util.ArrayList;
import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.threetag.palladium.power.EntityPowers;
import net.threetag.palladium.power.PowerHolder;

/**
 * The tabs' headers are a row of 28 x 28 squares along the top edge of the 252 x 196 window centred on the
 * screen, in the order the powers were added; a left click on a header selects its tab. The first tab is
 * selected when the screen opens.
 */
public class PowersScreen extends Screen {
    private static final int WINDOW_W = 252, WINDOW_H = 196, TAB_SIZE = 28;

    @Nullable
    public PowerTab selectedTab;
    @Nullable
    public Screen overlayScreen;
    private final List<PowerTab> tabs = new ArrayList<>();

    public PowersScreen() {
        super(Component.m_237115_("gui.palladium.powers"));
    }

    @Override
    protected void m_7856_() {
        tabs.clear();
        if (f_96541_.f_91074_ != null)
            for (PowerHolder holder : EntityPowers.of(f_96541_.f_91074_.m_20148_())) tabs.add(new PowerTab(holder));
        selectedTab = tabs.isEmpty() ? null : tabs.get(0);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        int left = (f_96543_ - WINDOW_W) / 2, top = (f_96544_ - WINDOW_H) / 2;
        int i = (int) Math.floor((mouseX - left) / TAB_SIZE);
        if (overlayScreen == null && button == 0 && mouseY >= top - TAB_SIZE && mouseY < top && mouseX >= left
                && i < tabs.size()) {
            selectedTab = tabs.get(i);
            return true;
        }
        return super.m_6375_(mouseX, mouseY, button);
    }
}
