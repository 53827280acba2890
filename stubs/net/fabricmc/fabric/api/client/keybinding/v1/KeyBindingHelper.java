// Stand-in for Fabric API (not served by any registry we reach): adds a mod's key mapping to the game's controls.
package net.fabricmc.fabric.api.client.keybinding.v1;

import net.minecraft.client.KeyMapping;

public final class KeyBindingHelper {
    private KeyBindingHelper() {}

    /** The game keeps every constructed mapping; registering makes it one of the controls the player can press. */
    public static KeyMapping registerKeyBinding(KeyMapping keyBinding) {
        KeyMapping.register(keyBinding);
        return keyBinding;
    }
}
