// Stand-in for Minecraft 1.21.1 (not served by any registry we reach): a short list of vanilla sound ids.
package net.minecraft.sounds;

import net.minecraft.core.MappedRegistry;
import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
    /**
     * This stub registers only these sixteen sounds and gives them no named constants, while the
     * game registers every vanilla sound in BuiltInRegistries.SOUND_EVENT.
     */
    public static final MappedRegistry<SoundEvent> REGISTRY = new MappedRegistry<>(null);

    static {
        for (String id : new String[]{"ui.button.click", "ui.toast.in", "ui.toast.out", "ui.toast.challenge_complete",
                "entity.experience_orb.pickup", "entity.player.levelup", "entity.item.pickup", "entity.villager.yes",
                "entity.villager.no", "block.note_block.pling", "block.note_block.bell", "block.note_block.chime",
                "block.amethyst_block.chime", "block.chest.open", "item.book.page_turn", "entity.ender_dragon.growl"})
            REGISTRY.register(id, new SoundEvent(ResourceLocation.withDefaultNamespace(id)));
    }

    private SoundEvents() {}
}
