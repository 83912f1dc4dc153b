// Stand-in for mezz.jei.api.registration.IGuiHandlerRegistration (host): only the members this mod calls.
package mezz.jei.api.registration;

public interface IGuiHandlerRegistration {
}
