// Stand-in for Minecraft 1.21.1 (not served by any registry we reach): the client's copy of the world.
package net.minecraft.client.multiplayer;

import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
}
