// Stand-in for Minecraft 1.21.1 (not served by any registry we reach): keys as GLFW numbers them, with their names.
package com.mojang.blaze3d.platform;

import java.util.HashMap;
import java.util.Map;

import org.lwjgl.glfw.GLFW;

public final class InputConstants {
    public static final int KEY_ESCAPE = GLFW.GLFW_KEY_ESCAPE;

    public static final Key UNKNOWN = Type.KEYSYM.getOrCreate(-1);

    private InputConstants() {}

    public static Key getKey(int keysym, int scancode) {
        return keysym == -1 ? Type.SCANCODE.getOrCreate(scancode) : Type.KEYSYM.getOrCreate(keysym);
    }

    public static Key getKey(int keysym) { return getKey(keysym, -1); }

    public enum Type {
        KEYSYM("key.keyboard"), SCANCODE("scancode"), MOUSE("key.mouse");

        private final String prefix;
        private final Map<Integer, Key> keys = new HashMap<>();

        Type(String prefix) { this.prefix = prefix; }

        public synchronized Key getOrCreate(int value) {
            return keys.computeIfAbsent(value, v -> new Key(prefix + "." + suffix(this, v), this, v));
        }
    }

    private static String suffix(Type type, int v) {
        if (v == -1) return "unknown";
        if (type == Type.SCANCODE) return String.valueOf(v);
        if (type == Type.MOUSE) return switch (v) { case 0 -> "left"; case 1 -> "right"; case 2 -> "middle"; default -> String.valueOf(v + 1); };
        if (v >= GLFW.GLFW_KEY_A && v <= GLFW.GLFW_KEY_Z || v >= GLFW.GLFW_KEY_0 && v <= GLFW.GLFW_KEY_9)
            return String.valueOf((char) Character.toLowerCase(v));
        if (v >= GLFW.GLFW_KEY_F1 && v <= GLFW.GLFW_KEY_F25) return "f" + (v - GLFW.GLFW_KEY_F1 + 1);
        return switch (v) {
            case GLFW.GLFW_KEY_SPACE -> "space"; case GLFW.GLFW_KEY_ESCAPE -> "escape"; case GLFW.GLFW_KEY_ENTER -> "enter";
            case GLFW.GLFW_KEY_TAB -> "tab"; case GLFW.GLFW_KEY_BACKSPACE -> "backspace"; case GLFW.GLFW_KEY_DELETE -> "delete";
            case GLFW.GLFW_KEY_RIGHT -> "right"; case GLFW.GLFW_KEY_LEFT -> "left"; case GLFW.GLFW_KEY_DOWN -> "down";
            case GLFW.GLFW_KEY_UP -> "up"; case GLFW.GLFW_KEY_HOME -> "home"; case GLFW.GLFW_KEY_END -> "end";
            case GLFW.GLFW_KEY_LEFT_SHIFT -> "left.shift"; case GLFW.GLFW_KEY_LEFT_CONTROL -> "left.control";
            case GLFW.GLFW_KEY_LEFT_ALT -> "left.alt"; case GLFW.GLFW_KEY_RIGHT_SHIFT -> "right.shift";
            case GLFW.GLFW_KEY_RIGHT_CONTROL -> "right.control"; case GLFW.GLFW_KEY_RIGHT_ALT -> "right.alt";
            // Keys not listed above, such as Insert, Page Up or the keypad keys, get their GLFW
            // number here, whereas Minecraft gives them names like key.keyboard.insert.
            default -> String.valueOf(v);
        };
    }

    public static final class Key {
        private final String name;
        private final Type type;
        private final int value;

        Key(String name, Type type, int value) { this.name = name; this.type = type; this.value = value; }

        public Type getType() { return type; }
        public int getValue() { return value; }
        public String getName() { return name; }

        @Override public String toString() { return name; }
    }
}
