// Stand-in for JEI's IDrawable (host): only the members this mod calls.
package mezz.jei.api.gui.drawable;

public interface IDrawable {
    int getWidth();
    int getHeight();
}
