// Stand-in for Minecraft 1.21.1 (not served by any registry we reach): keys as GLFW numbers them, with their names.
package com.mojang.blaze3d.platform;

import java.util.HashMap;
import java.util.Map;

import org.lwjgl.glfw.GLFW;

public final class InputConstants {
    public static final int KEY_ESCAPE = GLFW.GLFW_KEY_ESCAPE;
    public static final int KEY_RETURN = GLFW.GLFW_KEY_ENTER;
    public static final int KEY_TAB = GLFW.GLFW_KEY_TAB;
    public static final int KEY_BACKSPACE = GLFW.GLFW_KEY_BACKSPACE;
    public static final int KEY_DELETE = GLFW.GLFW_KEY_DELETE;
    public static final int KEY_RIGHT = GLFW.GLFW_KEY_RIGHT;
    public static final int KEY_LEFT = GLFW.GLFW_KEY_LEFT;
    public static final int KEY_DOWN = GLFW.GLFW_KEY_DOWN;
    public static final int KEY_UP = GLFW.GLFW_KEY_UP;
    public static final int KEY_HOME = GLFW.GLFW_KEY_HOME;
    public static final int KEY_END = GLFW.GLFW_KEY_END;
    public static final int KEY_SPACE = GLFW.GLFW_KEY_SPACE;
    public static final int KEY_A = GLFW.GLFW_KEY_A;
    public static final int KEY_C = GLFW.GLFW_KEY_C;
    public static final int KEY_V = GLFW.GLFW_KEY_V;
    public static final int KEY_X = GLFW.GLFW_KEY_X;
    public static final int KEY_LSHIFT = GLFW.GLFW_KEY_LEFT_SHIFT;
    public static final int KEY_RSHIFT = GLFW.GLFW_KEY_RIGHT_SHIFT;
    public static final int KEY_LCONTROL = GLFW.GLFW_KEY_LEFT_CONTROL;
    public static final int KEY_RCONTROL = GLFW.GLFW_KEY_RIGHT_CONTROL;

    public static final Key UNKNOWN = Type.KEYSYM.getOrCreate(-1);

    private InputConstants() {}

    public static Key getKey(int keysym, int scancode) {
        return keysym == -1 ? Type.SCANCODE.getOrCreate(scancode) : Type.KEYSYM.getOrCreate(keysym);
    }

    public static Key getKey(int keysym) { return getKey(keysym, -1); }

    /** A key by its name, e.g. "key.keyboard.g" or "key.mouse.left". */
    public static Key getKey(String name) {
        for (Type t : Type.values())
            for (Key k : t.keys.values()) if (k.getName().equals(name)) return k;
        for (int code = 32; code <= 348; code++) {
            Key k = Type.KEYSYM.getOrCreate(code);
            if (k.getName().equals(name)) return k;
        }
        if (name.startsWith("key.mouse.")) {
            String n = name.substring(10);
            int b = switch (n) { case "left" -> 0; case "right" -> 1; case "middle" -> 2; default -> n.matches("\\d+") ? Integer.parseInt(n) - 1 : -2; };
            if (b >= 0) return Type.MOUSE.getOrCreate(b);
        }
        throw new IllegalArgumentException("Unknown key name: " + name);
    }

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
        if (v >= GLFW.GLFW_KEY_KP_0 && v <= GLFW.GLFW_KEY_KP_9) return "keypad." + (v - GLFW.GLFW_KEY_KP_0);
        return switch (v) {
            case GLFW.GLFW_KEY_SPACE -> "space"; case GLFW.GLFW_KEY_APOSTROPHE -> "apostrophe";
            case GLFW.GLFW_KEY_COMMA -> "comma"; case GLFW.GLFW_KEY_MINUS -> "minus"; case GLFW.GLFW_KEY_PERIOD -> "period";
            case GLFW.GLFW_KEY_SLASH -> "slash"; case GLFW.GLFW_KEY_SEMICOLON -> "semicolon"; case GLFW.GLFW_KEY_EQUAL -> "equal";
            case GLFW.GLFW_KEY_LEFT_BRACKET -> "left.bracket"; case GLFW.GLFW_KEY_BACKSLASH -> "backslash";
            case GLFW.GLFW_KEY_RIGHT_BRACKET -> "right.bracket"; case GLFW.GLFW_KEY_GRAVE_ACCENT -> "grave.accent";
            case GLFW.GLFW_KEY_ESCAPE -> "escape"; case GLFW.GLFW_KEY_ENTER -> "enter"; case GLFW.GLFW_KEY_TAB -> "tab";
            case GLFW.GLFW_KEY_BACKSPACE -> "backspace"; case GLFW.GLFW_KEY_INSERT -> "insert"; case GLFW.GLFW_KEY_DELETE -> "delete";
            case GLFW.GLFW_KEY_RIGHT -> "right"; case GLFW.GLFW_KEY_LEFT -> "left"; case GLFW.GLFW_KEY_DOWN -> "down";
            case GLFW.GLFW_KEY_UP -> "up"; case GLFW.GLFW_KEY_PAGE_UP -> "page.up"; case GLFW.GLFW_KEY_PAGE_DOWN -> "page.down";
            case GLFW.GLFW_KEY_HOME -> "home"; case GLFW.GLFW_KEY_END -> "end"; case GLFW.GLFW_KEY_CAPS_LOCK -> "caps.lock";
            case GLFW.GLFW_KEY_LEFT_SHIFT -> "left.shift"; case GLFW.GLFW_KEY_LEFT_CONTROL -> "left.control";
            case GLFW.GLFW_KEY_LEFT_ALT -> "left.alt"; case GLFW.GLFW_KEY_RIGHT_SHIFT -> "right.shift";
            case GLFW.GLFW_KEY_RIGHT_CONTROL -> "right.control"; case GLFW.GLFW_KEY_RIGHT_ALT -> "right.alt";
            case GLFW.GLFW_KEY_KP_ENTER -> "keypad.enter";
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
