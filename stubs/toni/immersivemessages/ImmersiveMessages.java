// Stand-in for Immersive Messages (toni.immersivemessages; not served by any registry we reach): the mod's global switches.
package toni.immersivemessages;

public final class ImmersiveMessages {
    /**
     * True when the game runs with Caxton installed: messages then draw through CaxtonRenderer, else VanillaRenderer.
     * Starts from the system property {@code caxton.installed}; the launcher may also set it directly.
     */
    public static boolean CAXTON_LOADED = Boolean.getBoolean("caxton.installed");

    private ImmersiveMessages() {}
}
