// Stand-in for mezz.jei.api.constants.VanillaTypes (host): only the members this mod calls.
package mezz.jei.api.constants;

public class VanillaTypes {
}
