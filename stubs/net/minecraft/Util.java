// Stand-in for Minecraft 1.21.1 (not served by any registry we reach): platform helpers; opening a link prints it.
package net.minecraft;

import java.net.URI;
import java.util.Locale;

public final class Util {
    private Util() {}

    public static long getMillis() { return System.nanoTime() / 1_000_000L; }

    public static OS getPlatform() {
        String os = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
        if (os.contains("win")) return OS.WINDOWS;
        if (os.contains("mac")) return OS.OSX;
        if (os.contains("solaris") || os.contains("sunos")) return OS.SOLARIS;
        if (os.contains("linux") || os.contains("unix")) return OS.LINUX;
        return OS.UNKNOWN;
    }

    public enum OS {
        LINUX, SOLARIS, WINDOWS, OSX, UNKNOWN;

        /** The game would hand the link to the system browser; here the player is shown it. */
        public void openUri(URI uri) { System.out.println("[open url] " + uri); }
    }
}
