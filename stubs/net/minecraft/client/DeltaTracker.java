// Stand-in for Minecraft 1.21.1 (not served by any registry we reach): how far the game is between ticks when a frame is drawn.
package net.minecraft.client;

public interface DeltaTracker {
    /** Game ticks passed since the last frame. */
    float getGameTimeDeltaTicks();

    /** A tracker answering the same value everywhere (the host makes one per frame with the ticks passed). */
    record DefaultValue(float value) implements DeltaTracker {
        @Override public float getGameTimeDeltaTicks() { return value; }
    }
}
