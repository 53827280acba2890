// Stand-in for Minecraft 1.21.1 (not served by any registry we reach): one component of an item stack.
package net.minecraft.core.component;

public record TypedDataComponent<T>(DataComponentType<T> type, T value) {}
