// Stand-in for Minecraft 1.21.1 (not served by any registry we reach): a named key binding; presses count up until consumed.
package net.minecraft.client;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.blaze3d.platform.InputConstants;

public class KeyMapping {
    private static final Map<String, KeyMapping> ALL = new LinkedHashMap<>();
    /** The mappings in the game's controls (Options' key mappings): those the player can bind and press. */
    private static final Map<String, KeyMapping> CONTROLS = new LinkedHashMap<>();

    private final String name;
    private InputConstants.Key key;
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int keyCode, String category) {
        this.name = name;
        this.key = type.getOrCreate(keyCode);
        synchronized (ALL) { ALL.put(name, this); }
    }

    public InputConstants.Key getKey() { return key; }
    public void setKey(InputConstants.Key key) { this.key = key; }
    public boolean isUnbound() { return key == InputConstants.UNKNOWN; }

    /** True once for each press not yet consumed. */
    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    public boolean matches(int keysym, int scancode) {
        return keysym == InputConstants.UNKNOWN.getValue()
                ? key.getType() == InputConstants.Type.SCANCODE && key.getValue() == scancode
                : key.getType() == InputConstants.Type.KEYSYM && key.getValue() == keysym;
    }

    /** Adds a mapping to the game's controls (what Fabric's KeyBindingHelper and NeoForge's RegisterKeyMappingsEvent do). */
    public static void register(KeyMapping mapping) {
        synchronized (ALL) { CONTROLS.put(mapping.name, mapping); }
    }

    /** The mappings in the controls, in the order they were registered. */
    public static Collection<KeyMapping> controls() {
        synchronized (ALL) { return Collections.unmodifiableCollection(new java.util.ArrayList<>(CONTROLS.values())); }
    }

    /** A press of a bound key, as the game counts it when no screen takes it. */
    public static void click(InputConstants.Key key) {
        if (key == InputConstants.UNKNOWN) return;
        for (KeyMapping m : all()) if (m.key == key) m.clickCount++;
    }

    /** Every mapping made so far, in the order they were made. */
    public static Collection<KeyMapping> all() {
        synchronized (ALL) { return Collections.unmodifiableCollection(new java.util.ArrayList<>(ALL.values())); }
    }

    public static KeyMapping get(String name) {
        synchronized (ALL) { return ALL.get(name); }
    }

    @Override public String toString() { return name + " (" + key.getName() + ")"; }
}
