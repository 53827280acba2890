// Stand-in for Minecraft 1.21.1 (not served by any registry we reach): a sound with a fixed volume and pitch.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;

public class SimpleSoundInstance implements SoundInstance {
    private final ResourceLocation location;
    private final SoundSource source;
    private final float volume;
    private final float pitch;

    public SimpleSoundInstance(ResourceLocation location, SoundSource source, float volume, float pitch) {
        this.location = location; this.source = source; this.volume = volume; this.pitch = pitch;
    }

    /** A user-interface sound, heard the same everywhere; volume 0.25 as the game uses. */
    public static SimpleSoundInstance forUI(SoundEvent sound, float pitch) { return forUI(sound, pitch, 0.25f); }

    public static SimpleSoundInstance forUI(SoundEvent sound, float pitch, float volume) {
        return new SimpleSoundInstance(sound.location(), SoundSource.MASTER, volume, pitch);
    }

    @Override public ResourceLocation getLocation() { return location; }
    @Override public SoundSource getSource() { return source; }
    @Override public float getVolume() { return volume; }
    @Override public float getPitch() { return pitch; }
}
