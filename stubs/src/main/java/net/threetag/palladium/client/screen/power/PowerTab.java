// Stand-in for a tab of Palladium's powers screen: the tab of one power the player holds.
package net.threetag.palladium.client.screen.power;

import net.threetag.palladium.power.PowerHolder;

public class PowerTab {
    private final PowerHolder powerHolder;

    public PowerTab(PowerHolder powerHolder) {
        this.powerHolder = powerHolder;
    }
}
