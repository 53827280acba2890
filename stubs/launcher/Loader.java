// Part of the start (plays the host's part): what a mod loader does at start and fires while the game runs.
package launcher;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;

interface Loader {
    /** Builds the mod and runs its common set-up, before the server starts. */
    void initCommon() throws Exception;

    /** Runs the mod's client set-up. */
    void initClient() throws Exception;

    void endClientTick(Minecraft mc);

    void renderHud(GuiGraphics graphics, DeltaTracker delta);

    void afterScreenInit(Minecraft mc, Screen screen);

    void afterScreenRender(Screen screen, GuiGraphics graphics, int mouseX, int mouseY, float delta);

    void screenRemoved(Screen screen);

    /** False when a listener takes the click before the screen gets it. */
    boolean allowMouseClick(Screen screen, double mouseX, double mouseY, int button);

    /** After the screen had the key press; {@code handled} is what the screen answered. */
    void afterKeyPress(Screen screen, int key, int scancode, int modifiers, boolean handled);

    void disconnect(Minecraft mc);
}
