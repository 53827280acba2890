// Stand-in for Minecraft 1.21.1 (not served by any registry we reach): thrown for a malformed id.
package net.minecraft.resources;

public class ResourceLocationException extends RuntimeException {
    public ResourceLocationException(String message) { super(message); }
}
