// Stand-in for Minecraft 1.21.1 (not served by any registry we reach): the one world, with its day time; sounds played here are printed.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;

public class Level {
    private long dayTime;

    public long getDayTime() { return dayTime; }

    public void setDayTime(long dayTime) { this.dayTime = dayTime; }

    public void playLocalSound(BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch, boolean distanceDelay) {
        System.out.println("[sound] " + sound.location() + " (" + source.name().toLowerCase() + ", volume " + volume + ", pitch " + pitch + ") at " + pos.x() + " " + pos.y() + " " + pos.z());
    }
}
