// Stand-in for Minecraft 1.21.1 (not served by any registry we reach): the built-in item and sound registries (a short list of vanilla ids).
package net.minecraft.core.registries;

import net.minecraft.core.DefaultedRegistry;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.sounds.SoundEvents;

public final class BuiltInRegistries {
    public static final DefaultedRegistry<Item> ITEM = Items.REGISTRY;
    public static final Registry<SoundEvent> SOUND_EVENT = SoundEvents.REGISTRY;

    private BuiltInRegistries() {}
}
