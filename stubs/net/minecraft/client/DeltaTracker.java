// Stand-in for Minecraft 1.21.1 (not served by any registry we reach): how far the game is between ticks when a frame is drawn.
package net.minecraft.client;

public interface DeltaTracker {
    DeltaTracker ZERO = new DefaultValue(0f);
    DeltaTracker ONE = new DefaultValue(1f);

    /** Game ticks passed since the last frame. */
    float getGameTimeDeltaTicks();

    float getGameTimeDeltaPartialTick(boolean runsNormally);

    float getRealtimeDeltaTicks();

    /** A tracker answering the same value everywhere. */
    record DefaultValue(float value) implements DeltaTracker {
        @Override public float getGameTimeDeltaTicks() { return value; }
        @Override public float getGameTimeDeltaPartialTick(boolean runsNormally) { return value; }
        @Override public float getRealtimeDeltaTicks() { return value; }
    }

    /** A frame's values: ticks passed since the last frame, and the partial tick. */
    record Frame(float deltaTicks, float partialTick) implements DeltaTracker {
        @Override public float getGameTimeDeltaTicks() { return deltaTicks; }
        @Override public float getGameTimeDeltaPartialTick(boolean runsNormally) { return runsNormally ? partialTick : 1f; }
        @Override public float getRealtimeDeltaTicks() { return deltaTicks; }
    }
}
