// Stand-in for Minecraft 1.21.1 (not served by any registry we reach): a stack of items with components; OPTIONAL_CODEC reads {id, count, components}.
package net.minecraft.world.item;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.TypedDataComponent;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(Items.AIR, 0);

    /**
     * The game's OPTIONAL_CODEC writes the empty stack as {} and reads {} back as empty. This one
     * fails on {} for lack of an id and writes EMPTY as air with count 0.
     */
    public static final Codec<ItemStack> OPTIONAL_CODEC = new Codec<>() {
        @Override public <T> DataResult<ItemStack> decode(DynamicOps<T> ops, T input) {
            return ops.getMapValues(input).flatMap(map -> {
                if (!map.containsKey("id")) return DataResult.error("No key id in MapLike");
                DataResult<String> id = ops.getStringValue(map.get("id"));
                if (id.result().isEmpty()) return DataResult.error(id.error().orElse("Bad id"));
                ResourceLocation rl = ResourceLocation.tryParse(id.result().get());
                Item item = rl == null ? null : Items.REGISTRY.getOptional(rl).orElse(null);
                if (item == null) return DataResult.error("Unknown registry key: " + id.result().get());
                // This stub accepts any count, where the game's codec rejects counts outside 1 to
                // 99.
                int count = map.containsKey("count") ? ops.getNumberValue(map.get("count")).result().map(Number::intValue).orElse(1) : 1;
                ItemStack stack = new ItemStack(item, count);
                if (map.containsKey("components")) {
                    DataResult<Map<String, T>> comps = ops.getMapValues(map.get("components"));
                    if (comps.result().isEmpty()) return DataResult.error(comps.error().orElse("Bad components"));
                    for (Map.Entry<String, T> e : comps.result().get().entrySet()) {
                        ResourceLocation key = ResourceLocation.tryParse(e.getKey());
                        if (key == null) return DataResult.error("Not a valid resource location: " + e.getKey());
                        stack.components.set(DataComponentType.<Tag>byId(key), ops.convertTo(NbtOps.INSTANCE, e.getValue()));
                    }
                }
                return DataResult.success(stack.isEmpty() ? EMPTY : stack);
            });
        }

        @Override public <T> DataResult<T> encode(DynamicOps<T> ops, ItemStack stack) {
            Map<String, T> map = new LinkedHashMap<>();
            map.put("id", ops.createString(Items.REGISTRY.getKey(stack.item).toString()));
            map.put("count", ops.createInt(stack.count));
            if (!stack.components.isEmpty()) {
                Map<String, T> comps = new LinkedHashMap<>();
                for (TypedDataComponent<?> c : stack.components)
                    comps.put(c.type().toString(), NbtOps.INSTANCE.convertTo(ops, (Tag) c.value()));
                map.put("components", ops.createMap(comps));
            }
            return DataResult.success(ops.createMap(map));
        }
    };

    private final Item item;
    private int count;
    private final DataComponentMap components;

    public ItemStack(ItemLike item) { this(item, 1); }

    public ItemStack(ItemLike item, int count) { this(item.asItem(), count, new DataComponentMap()); }

    private ItemStack(Item item, int count, DataComponentMap components) { this.item = item; this.count = count; this.components = components; }

    public Item getItem() { return isEmpty() ? Items.AIR : item; }
    public boolean is(Item item) { return getItem() == item; }
    public boolean isEmpty() { return item == Items.AIR || count <= 0; }
    public int getCount() { return isEmpty() ? 0 : count; }
    public void setCount(int count) { this.count = count; }
    public void shrink(int n) { count -= n; }
    /**
     * Always 64 in this stub, while the game takes the limit from the item's max stack size
     * component, so some items stack lower.
     */
    public int getMaxStackSize() { return 64; }
    public ItemStack copy() { return isEmpty() ? EMPTY : new ItemStack(item, count, components.copy()); }
    public DataComponentMap getComponents() { return components; }
    public <T> T get(DataComponentType<? extends T> component) { return components.get(component); }
    /**
     * This stub ignores any custom name component, which the game's getHoverName shows first.
     */
    public Component getHoverName() { return item.getName(); }

    public static boolean isSameItemSameComponents(ItemStack stack, ItemStack other) {
        return stack.is(other.getItem()) && stack.components.equals(other.components);
    }

    @Override public String toString() {
        return getCount() + " " + Items.REGISTRY.getKey(getItem()) + (components.isEmpty() ? "" : components.toString());
    }
}
