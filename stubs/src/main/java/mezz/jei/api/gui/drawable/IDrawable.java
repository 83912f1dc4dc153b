// Stand-in for mezz.jei.api.gui.drawable.IDrawable (host): only the members this mod calls.
package mezz.jei.api.gui.drawable;

public interface IDrawable {
}
