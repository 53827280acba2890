// Stand-in for Minecraft 1.21.1 (not served by any registry we reach): one file of a resource pack (its contents are never read here).
package net.minecraft.server.packs.resources;

public class Resource {}
