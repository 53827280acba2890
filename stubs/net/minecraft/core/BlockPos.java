// Stand-in for Minecraft 1.21.1 (not served by any registry we reach): a block position.
package net.minecraft.core;

/**
 * The accessors here are x(), y() and z(); the game's BlockPos has getX(), getY() and getZ().
 */
public record BlockPos(int x, int y, int z) {}
