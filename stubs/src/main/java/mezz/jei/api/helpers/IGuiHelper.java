// Stand-in for mezz.jei.api.helpers.IGuiHelper (host): only the members this mod calls.
package mezz.jei.api.helpers;

public interface IGuiHelper {
}
