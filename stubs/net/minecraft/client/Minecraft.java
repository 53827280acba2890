// Stand-in for Minecraft 1.21.1 (not served by any registry we reach): the client: window, font, player, world, open screen and task queue.
package net.minecraft.client;

import java.io.File;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.Consumer;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.packs.resources.ResourceManager;

public class Minecraft {
    private static Minecraft instance;

    /** Host: called at the end of each {@code Screen.init(Minecraft, int, int)} (first open and re-inits), as Fabric's ScreenEvents.AFTER_INIT. */
    public static Consumer<Screen> afterScreenInit;
    /** Host: called when {@link #setScreen} is about to call removed() on the old screen (Fabric's ScreenEvents.remove, NeoForge's ScreenEvent.Closing). */
    public static Consumer<Screen> beforeScreenRemoved;

    public final File gameDirectory;
    public final Font font;
    public final KeyboardHandler keyboardHandler = new KeyboardHandler();
    public final MouseHandler mouseHandler = new MouseHandler();
    public LocalPlayer player;
    public ClientLevel level;
    public Screen screen;

    private final Window window;
    private final SoundManager soundManager = new SoundManager();
    private final ResourceManager resourceManager;
    private final ModelManager modelManager;
    private final Thread clientThread = Thread.currentThread();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private int runningTasks;

    /** The host makes the one client; its thread (the caller's) is the client thread. GUI scale 2. */
    public Minecraft(File gameDirectory, int guiScaledWidth, int guiScaledHeight) {
        System.setProperty("java.awt.headless", "true");
        this.gameDirectory = gameDirectory;
        this.window = new Window(guiScaledWidth, guiScaledHeight, 2.0);
        this.font = new Font();
        this.resourceManager = new ResourceManager.ClassPath();
        this.modelManager = new ModelManager(resourceManager);
        instance = this;
    }

    public static Minecraft getInstance() { return instance; }

    public Window getWindow() { return window; }
    public SoundManager getSoundManager() { return soundManager; }
    public ResourceManager getResourceManager() { return resourceManager; }
    public ModelManager getModelManager() { return modelManager; }

    /** Closes the open screen (removed(), after the beforeScreenRemoved hook) and opens {@code screen} (init at the window's GUI size); null returns to the game. */
    public void setScreen(Screen screen) {
        Screen old = this.screen;
        if (old != null) {
            if (beforeScreenRemoved != null) beforeScreenRemoved.accept(old);
            old.removed();
        }
        this.screen = screen;
        if (screen != null) {
            screen.added();
            screen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
        }
    }

    /** Escape with no screen open: the game menu. */
    public void pauseGame(boolean pauseOnly) {
        if (screen == null) setScreen(new PauseScreen(!pauseOnly));
    }

    public boolean isSameThread() { return Thread.currentThread() == clientThread; }

    /** Runs the task now when called on the client thread outside a queued task, else queues it for {@link #runTasks()}. */
    public void execute(Runnable task) {
        if (isSameThread() && runningTasks == 0) task.run();
        else tasks.add(task);
    }

    /** Host: runs the queued tasks (once per client tick, on the client thread). */
    public void runTasks() {
        Runnable r;
        while ((r = tasks.poll()) != null) {
            runningTasks++;
            try { r.run(); } finally { runningTasks--; }
        }
    }
}
