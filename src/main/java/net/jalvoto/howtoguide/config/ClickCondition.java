package net.jalvoto.howtoguide.config;

import java.util.Objects;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.core.component.TypedDataComponent;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.nbt.TagParser;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.jalvoto.howtoguide.api.IClickCondition;
import net.jalvoto.howtoguide.client.ClientAdvancementTracker;

import org.jetbrains.annotations.Nullable;

/**
 * A condition that determines whether an action should execute.
 * Used by CONDITIONAL {@link ClickAction}s to branch on player state.
 */
public class ClickCondition implements IClickCondition {

    // Type is a plain String, mapped via switch in evaluate().

    /** Condition type name (e.g. "ALWAYS", "HAS_ITEM"), matched case-insensitively. Unknown types pass. */
    public String type = "ALWAYS";

    /** Item registry ID — HAS_ITEM. */
    @Nullable public String itemId;
    /** Minimum count the player must carry — HAS_ITEM. */
    public int count = 1;
    /** SNBT item string to compare against — HAS_ITEM. Null = components not checked. */
    @Nullable public String itemNbt;
    /**
     * How to match item components when {@link #itemNbt} is set:
     * <ul>
     *   <li>"NONE" — ignore components (default)</li>
     *   <li>"STRICT" — the stack must have the same item and components as the parsed sample</li>
     *   <li>any other value — every component of the parsed sample must be equal on the stack;
     *       extra components on the stack are OK</li>
     * </ul>
     */
    public String nbtCheck = "NONE";

    /** Advancement ID — HAS_ADVANCEMENT. */
    @Nullable public String advancementId;
    /** Preset name — PRESET_SHOWN / PRESET_NOT_SHOWN. */
    @Nullable public String presetName;
    /** Minimum op permission level — HAS_PERMISSION. */
    public int permissionLevel = 2;

    // -------------------------------------------------------------------------
    // Evaluation
    // -------------------------------------------------------------------------

    /**
     * @param shownPresets names of presets that are currently active/showing;
     *                     used for PRESET_SHOWN / PRESET_NOT_SHOWN checks.
     */
    @Override
    @OnlyIn(Dist.CLIENT)
    public boolean evaluate(Set<String> shownPresets) {
        // A null type evaluates as ALWAYS. shownPresets must be non-null for the two PRESET cases.
        return switch (type != null ? type.toUpperCase() : "ALWAYS") {
            case "ALWAYS"           -> true;
            case "NEVER"            -> false;
            case "HAS_ITEM"         -> evaluateHasItem();
            case "HAS_ADVANCEMENT"  -> evaluateHasAdvancement();
            case "IS_DAYTIME"       -> evaluateDaytime(true);
            case "IS_NIGHTTIME"     -> evaluateDaytime(false);
            case "PRESET_SHOWN"     -> presetName != null && shownPresets.contains(presetName);
            // With a null presetName, PRESET_SHOWN is false and PRESET_NOT_SHOWN is true, so the
            // pair always give opposite answers.
            case "PRESET_NOT_SHOWN" -> presetName == null || !shownPresets.contains(presetName);
            case "HAS_PERMISSION"   -> evaluateHasPermission();
            default -> true;
        };
    }

    @OnlyIn(Dist.CLIENT)
    private boolean evaluateHasItem() {
        // A missing id, no player, or an unregistered item all fail the check rather than pass it.
        if (itemId == null || itemId.isBlank()) return false;
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return false;
        try {
            ResourceLocation rl = ResourceLocation.parse(itemId);
            Item item = BuiltInRegistries.ITEM.getOptional(rl).orElse(null);
            if (item == null) return false;

            // Parse the reference stack once (only when component matching is enabled)
            String mode = nbtCheck != null ? nbtCheck.toUpperCase() : "NONE";
            // The sample stays EMPTY when the mode is NONE or itemNbt is blank. It also stays
            // EMPTY when the codec yields no result. Any of these means stacks are matched by item
            // alone.
            ItemStack sample = ItemStack.EMPTY;
            if (!"NONE".equals(mode) && itemNbt != null && !itemNbt.isBlank()) {
                try {
                    RegistryOps<Tag> ops = RegistryOps.create(NbtOps.INSTANCE, mc.player.registryAccess());
                    CompoundTag tag = TagParser.parseTag(itemNbt);
                    sample = ItemStack.OPTIONAL_CODEC
                            .parse(ops, tag).result().orElse(ItemStack.EMPTY);
                } catch (Exception e) { return false; } // components that do not parse match no stack
            }

            int found = 0;
            // Only the main items list is scanned, so armour and offhand slots are not counted.
            for (ItemStack stack : mc.player.getInventory().items) {
                if (!stack.is(item)) continue;
                if ("NONE".equals(mode) || sample.isEmpty()) {
                    found += stack.getCount();
                } else if ("STRICT".equals(mode)) {
                    if (ItemStack.isSameItemSameComponents(stack, sample))
                        found += stack.getCount();
                } else {
                    // Partial match — every component present on sample must match stack
                    boolean matches = true;
                    for (TypedDataComponent<?> entry : sample.getComponents()) {
                        if (!Objects.equals(stack.get(entry.type()), entry.value())) {
                            matches = false;
                            break;
                        }
                    }
                    if (matches) found += stack.getCount();
                }
            }
            // Counts are summed across stacks. Stacks of 40 and 30 together satisfy a count of 64.
            // A count of 0 or less passes whenever the item id is valid.
            return found >= count;
        } catch (Exception ignored) {
            return false;
        }
    }

    @OnlyIn(Dist.CLIENT)
    private boolean evaluateHasAdvancement() {
        if (advancementId == null || advancementId.isBlank()) return false;
        try {
            ResourceLocation id = ResourceLocation.parse(advancementId);
            return ClientAdvancementTracker.isCompleted(id);
        } catch (Exception ignored) {
            return false;
        }
    }

    @OnlyIn(Dist.CLIENT)
    private boolean evaluateDaytime(boolean wantDay) {
        try {
            Minecraft mc = Minecraft.getInstance();
            // With no level loaded, both IS_DAYTIME and IS_NIGHTTIME fail.
            if (mc.level == null) return false;
            // The modulo keeps only the time within the current day: 37000 becomes 13000, which is
            // night.
            long time = mc.level.getDayTime() % 24000L;
            // Java's % keeps the sign, so a negative day time yields a negative remainder and
            // counts as night.
            boolean isDay = time >= 0 && time < 13000; // Minecraft day = 0 – 12999 ticks
            return wantDay == isDay;
        } catch (Exception ignored) {
            return false;
        }
    }

    @OnlyIn(Dist.CLIENT)
    private boolean evaluateHasPermission() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return false;
        return mc.player.hasPermissions(permissionLevel);
    }
}
