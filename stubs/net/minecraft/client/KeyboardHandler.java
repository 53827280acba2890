// Stand-in for Minecraft 1.21.1 (not served by any registry we reach): the keyboard's clipboard; setting it prints what was copied.
package net.minecraft.client;

public class KeyboardHandler {
    private String clipboard = "";

    public void setClipboard(String text) {
        clipboard = text == null ? "" : text;
        System.out.println("[clipboard] " + clipboard);
    }

    public String getClipboard() { return clipboard; }
}
