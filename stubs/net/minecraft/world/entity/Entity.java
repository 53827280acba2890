// Stand-in for Minecraft 1.21.1 (not served by any registry we reach): an entity in the world.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.level.Level;

public class Entity {
    protected final Level level;
    private final String name;

    public Entity(Level level, String name) { this.level = level; this.name = name; }

    public Level level() { return level; }
    public String getScoreboardName() { return name; }
    public RegistryAccess registryAccess() { return RegistryAccess.BUILTIN; }
    public BlockPos blockPosition() { return new BlockPos(0, 64, 0); }
}
