// Stand-in for Minecraft 1.21.1 (not served by any registry we reach): the sound engine; a sound played is printed.
package net.minecraft.client.sounds;

import net.minecraft.client.resources.sounds.SoundInstance;

public class SoundManager {
    public void play(SoundInstance sound) {
        System.out.println("[sound] " + sound.getLocation() + " (volume " + sound.getVolume() + ", pitch " + sound.getPitch() + ")");
    }
}
