// Stand-in for mezz.jei.api.registration.IRecipeRegistration (host): only the members this mod calls.
package mezz.jei.api.registration;

public interface IRecipeRegistration {
}
