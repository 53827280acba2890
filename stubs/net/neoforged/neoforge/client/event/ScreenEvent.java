// Stand-in for NeoForge (not served by any registry we reach): posted on the game bus around what the open screen does.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

/**
 * Only Render.Post, Closing, MouseButtonPressed.Pre and KeyPressed.Post exist in this stub.
 * NeoForge also has Render.Pre, MouseButtonPressed.Post, KeyPressed.Pre and others such as Init.
 */
public abstract class ScreenEvent extends Event {
    private final Screen screen;

    protected ScreenEvent(Screen screen) { this.screen = screen; }

    public Screen getScreen() { return screen; }

    public static abstract class Render extends ScreenEvent {
        private final GuiGraphics guiGraphics;
        private final int mouseX, mouseY;
        private final float partialTick;

        protected Render(Screen screen, GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
            super(screen);
            this.guiGraphics = guiGraphics;
            this.mouseX = mouseX;
            this.mouseY = mouseY;
            this.partialTick = partialTick;
        }

        public GuiGraphics getGuiGraphics() { return guiGraphics; }
        public int getMouseX() { return mouseX; }
        public int getMouseY() { return mouseY; }
        public float getPartialTick() { return partialTick; }

        /** After the screen is drawn. */
        public static class Post extends Render {
            public Post(Screen screen, GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
                super(screen, guiGraphics, mouseX, mouseY, partialTick);
            }
        }
    }

    /** The screen is about to be closed (removed). */
    public static class Closing extends ScreenEvent {
        public Closing(Screen screen) { super(screen); }
    }

    public static abstract class MouseButtonPressed extends ScreenEvent {
        private final double mouseX, mouseY;
        private final int button;

        protected MouseButtonPressed(Screen screen, double mouseX, double mouseY, int button) {
            super(screen);
            this.mouseX = mouseX;
            this.mouseY = mouseY;
            this.button = button;
        }

        public double getMouseX() { return mouseX; }
        public double getMouseY() { return mouseY; }
        public int getButton() { return button; }

        /** Before the screen gets the click; cancelled, the screen does not get it. */
        public static class Pre extends MouseButtonPressed implements ICancellableEvent {
            public Pre(Screen screen, double mouseX, double mouseY, int button) { super(screen, mouseX, mouseY, button); }
        }
    }

    public static abstract class KeyPressed extends ScreenEvent {
        /**
         * No modifier flags are kept in this stub, while NeoForge's KeyPressed also carries them
         * through getModifiers().
         */
        private final int keyCode, scanCode;

        protected KeyPressed(Screen screen, int keyCode, int scanCode) {
            super(screen);
            this.keyCode = keyCode;
            this.scanCode = scanCode;
        }

        public int getKeyCode() { return keyCode; }
        public int getScanCode() { return scanCode; }

        /** After the screen had the key press. */
        public static class Post extends KeyPressed {
            public Post(Screen screen, int keyCode, int scanCode) { super(screen, keyCode, scanCode); }
        }
    }
}
