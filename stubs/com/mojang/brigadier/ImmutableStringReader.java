// Stand-in for Mojang Brigadier (not served by any registry we reach): read-only view of a StringReader.
package com.mojang.brigadier;

/**
 * Declares only three of Brigadier's methods.
 */
public interface ImmutableStringReader {
    String getString();
    int getCursor();
    boolean canRead();
}
