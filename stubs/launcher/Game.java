// Part of the start (plays the host's part): the integrated server with one player, the client, and the typed lines.
package launcher;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.brigadier.ParseResults;
import com.mojang.brigadier.suggestion.Suggestion;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.level.Level;

import toni.immersivemessages.ImmersiveMessages;

public final class Game {
    static final int GUI_WIDTH = 640, GUI_HEIGHT = 360, TICKS_PER_SECOND = 20;
    /** The keys the start binds a mod's unbound key mapping to when it is first pressed (F13 and on). */
    static final int FIRST_FREE_KEY = 302;

    final Path gameDir;
    final int opLevel;
    final Loader loader;
    MinecraftServer server;
    ServerPlayer player;
    CommandSourceStack source;
    Minecraft mc;
    GuiGraphics lastFrame;
    double mouseX, mouseY;
    int heldButton;

    private Game(String[] args) throws Exception {
        List<String> a = List.of(args);
        ImmersiveMessages.CAXTON_LOADED = a.contains("--caxton");
        Network.printPayloads = a.contains("--payloads");
        gameDir = Path.of(option(a, "--game-dir", "run")).toAbsolutePath();
        opLevel = Integer.parseInt(option(a, "--op-level", "4"));
        loader = a.contains("neoforge") ? new NeoForgeLoader() : new FabricLoader();
    }

    private static String option(List<String> args, String name, String def) {
        int i = args.indexOf(name);
        return i >= 0 && i + 1 < args.size() ? args.get(i + 1) : def;
    }

    public static void main(String[] args) throws Exception {
        // Netty would look for a log4j implementation; the game logs through the JDK here.
        io.netty.util.internal.logging.InternalLoggerFactory.setDefaultFactory(io.netty.util.internal.logging.JdkLoggerFactory.INSTANCE);
        Game game = new Game(args);
        game.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.stripLeading().replace("\r", "");
            if (line.isBlank() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            try {
                game.input(line);
            } catch (RuntimeException e) {
                System.out.println("[error] " + e);
            }
        }
        game.stop();
        System.out.flush();
    }

    void start() throws Exception {
        Files.createDirectories(gameDir);
        loader.initCommon();
        server = new MinecraftServer(gameDir, new Level());
        player = new ServerPlayer(server, "Player", new Inventory(), opLevel);
        server.getPlayers().add(player);
        source = new CommandSourceStack(server, player, opLevel);
        Network.player = player;

        mc = new Minecraft(gameDir.toFile(), GUI_WIDTH, GUI_HEIGHT);
        Minecraft.afterScreenInit = screen -> loader.afterScreenInit(mc, screen);
        Minecraft.beforeScreenRemoved = loader::screenRemoved;
        loader.initClient();
        mc.level = new ClientLevel();
        ClientPacketListener connection = new ClientPacketListener(cmd -> server.getCommands().performPrefixedCommand(source, cmd));
        mc.player = new LocalPlayer(mc.level, "Player", player.getInventory(), opLevel, connection);
        move(GUI_WIDTH / 2.0, GUI_HEIGHT / 2.0); // with no screen open the game holds the pointer at the centre
        System.out.println("[start] HowToGuide on " + loader.getClass().getSimpleName().replace("Loader", "")
                + ", game directory " + gameDir + ", player Player (op level " + opLevel + ")"
                + (ImmersiveMessages.CAXTON_LOADED ? ", with Caxton" : ""));
    }

    void input(String line) throws RuntimeException {
        String[] w = line.split(" ");
        switch (w[0]) {
            case "tab" -> tab(line.substring(4));
            case "key" -> key(w[1]);
            case "wait" -> waitSeconds(Double.parseDouble(w[1]));
            case "frame" -> printFrame(frame());
            case "widgets" -> widgets();
            case "shot" -> shot(line.substring(5).trim());
            case "click" -> click(Double.parseDouble(w[1]), Double.parseDouble(w[2]), w.length > 3 ? Integer.parseInt(w[3]) : 0);
            case "drag" -> drag(Double.parseDouble(w[1]), Double.parseDouble(w[2]));
            case "release" -> release(Double.parseDouble(w[1]), Double.parseDouble(w[2]));
            case "scroll" -> scroll(Double.parseDouble(w[1]), Double.parseDouble(w[2]), Double.parseDouble(w[3]));
            case "press" -> press(Integer.parseInt(w[1]), w.length > 2 ? Integer.parseInt(w[2]) : 0);
            case "type" -> type(line.substring(5));
            case "loot" -> net.jalvoto.howtoguide.HowToGuide.sendToPlayer.accept(player, new net.jalvoto.howtoguide.network.GuideItemLootPayload(
                    List.of(w).subList(4, w.length), w[3], "", Float.parseFloat(w[2]), "screen".equals(w[1]), 0.3f, 0.3f));
            default -> {
                if (line.startsWith("/")) mc.player.connection.sendCommand(line.substring(1));
                else System.out.println("[error] unknown input: " + line);
            }
        }
    }

    void tab(String typed) {
        typed = typed.replaceFirst("^/", "");
        ParseResults<CommandSourceStack> parse = server.getCommands().getDispatcher().parse(typed, source);
        List<Suggestion> list = server.getCommands().getDispatcher().getCompletionSuggestions(parse, typed.length()).join().getList();
        System.out.println("[suggestions] " + (list.isEmpty() ? "(none)" : list.stream().map(Suggestion::getText).collect(Collectors.joining(" "))));
    }

    /** One client tick: queued tasks, the day time the server sends, the screen, then the loader's end-of-tick event. */
    void tick() {
        mc.runTasks();
        // Unlike the game, where the integrated server ticks on its own, nothing here ticks the
        // server; the client only copies its day time.
        mc.level.setDayTime(server.overworld().getDayTime());
        if (mc.screen != null) mc.screen.tick();
        loader.endClientTick(mc);
    }

    /** One frame: the world (a plain backdrop), the HUD, then the open screen over it. */
    GuiGraphics frame() {
        GuiGraphics g = new GuiGraphics(GUI_WIDTH, GUI_HEIGHT);
        g.fill(0, 0, GUI_WIDTH, GUI_HEIGHT, 0xFF4A6B3A);
        DeltaTracker delta = new DeltaTracker.DefaultValue(1f);
        loader.renderHud(g, delta);
        g.flush();
        Screen screen = mc.screen;
        if (screen != null) {
            screen.render(g, (int) mouseX, (int) mouseY, 1f);
            loader.afterScreenRender(screen, g, (int) mouseX, (int) mouseY, 1f);
            g.flush();
        }
        return lastFrame = g;
    }

    void waitSeconds(double seconds) {
        long next = System.nanoTime();
        for (int i = 0; i < Math.round(seconds * TICKS_PER_SECOND); i++) {
            tick();
            frame();
            next += 1_000_000_000L / TICKS_PER_SECOND;
            long sleep = (next - System.nanoTime()) / 1_000_000L;
            if (sleep > 0) try { Thread.sleep(sleep); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
        }
    }

    void printFrame(GuiGraphics g) {
        System.out.println("[frame] " + (mc.screen == null ? "no screen" : "screen " + mc.screen));
        for (GuiGraphics.Text t : g.texts)
            System.out.printf("  text %d,%d #%08X \"%s\"%n", t.x(), t.y(), t.color(), t.text());
        for (GuiGraphics.Placeholder p : g.placeholders)
            System.out.printf("  %s %s %d,%d %dx%d%s%n", p.kind(), p.id(), p.x(), p.y(), p.width(), p.height(), p.missing() ? " (missing)" : "");
    }

    void widgets() {
        if (mc.screen == null) {
            System.out.println("[widgets] no screen");
            return;
        }
        System.out.println("[widgets] " + mc.screen);
        mc.screen.renderables().forEach(wd -> System.out.println("  " + wd));
    }

    void shot(String file) {
        try {
            File out = new File(file);
            ImageIO.write((lastFrame != null ? lastFrame : frame()).image(), "png", out);
            System.out.println("[shot] " + out.getAbsolutePath());
        } catch (java.io.IOException e) {
            System.out.println("[error] " + e);
        }
    }

    /** As the game does: the pointer moves (a frame is drawn there), then the loader may take the click before the screen gets it. */
    void click(double x, double y, int button) {
        move(x, y);
        frame();
        heldButton = button;
        Screen screen = mc.screen;
        if (screen != null && loader.allowMouseClick(screen, x, y, button)) screen.mouseClicked(x, y, button);
    }

    void drag(double x, double y) {
        double dx = x - mouseX, dy = y - mouseY;
        move(x, y);
        if (mc.screen != null) mc.screen.mouseDragged(x, y, heldButton, dx, dy);
    }

    void release(double x, double y) {
        move(x, y);
        if (mc.screen != null) mc.screen.mouseReleased(x, y, heldButton);
    }

    void scroll(double x, double y, double amount) {
        move(x, y);
        // Horizontal scroll is always 0, whereas the game passes the wheel's horizontal offset.
        if (mc.screen != null) mc.screen.mouseScrolled(x, y, 0, amount);
    }

    /**
     * Unlike the game, moving the pointer never calls the screen's mouseMoved; only the stored and
     * window positions change.
     */
    private void move(double x, double y) {
        mouseX = x;
        mouseY = y;
        mc.mouseHandler.setPos(x * mc.getWindow().getGuiScale(), y * mc.getWindow().getGuiScale());
    }

    /** A key press: to the open screen (then the loader's after-key event), or with no screen to the key mappings; Escape opens the game menu. */
    void press(int key, int modifiers) {
        Screen.modifiers = modifiers;
        Screen screen = mc.screen;
        if (screen != null) {
            // The scancode is always 0, unlike the game, which passes GLFW's scancode; and no
            // keyReleased follows, while the game sends one when the key comes up.
            loader.afterKeyPress(screen, key, 0, modifiers, screen.keyPressed(key, 0, modifiers));
        } else if (key == InputConstants.KEY_ESCAPE) {
            mc.pauseGame(false);
        } else {
            // Only click is sent; the game also calls KeyMapping.set to mark the mapping held on
            // press and released later, and neither happens here.
            KeyMapping.click(InputConstants.getKey(key));
        }
        Screen.modifiers = 0;
    }

    /** Each character as the game sends it: its key's press first (GLFW code on a US layout, shift for a shifted one), then the character. */
    void type(String text) {
        String shifted = "~!@#$%^&*()_+{}|:\"<>?", unshifted = "`1234567890-=[]\\;',./";
        for (char c : text.toCharArray()) {
            if (mc.screen == null) return;
            int s = shifted.indexOf(c), key = s >= 0 ? unshifted.charAt(s) : c < 128 ? Character.toUpperCase(c) : -1;
            if (key == ' ' || key >= '\'' && key <= ']' || key == '`') press(key, s >= 0 || c >= 'A' && c <= 'Z' ? 1 : 0);
            // charTyped gets modifiers 0 even for shifted characters, where the game passes the
            // modifiers held at the time.
            if (mc.screen != null) mc.screen.charTyped(c, 0);
        }
    }

    /** Presses a key mapping by name; a mod's mapping that is still unbound is first bound to a free key, as the player would. */
    void key(String name) {
        KeyMapping mapping = KeyMapping.get(name);
        if (mapping == null || !KeyMapping.controls().contains(mapping)) {
            System.out.println("[error] no key mapping " + name);
            return;
        }
        if (mapping.isUnbound()) {
            int code = FIRST_FREE_KEY;
            while (isBound(code)) code++;
            mapping.setKey(InputConstants.getKey(code));
        }
        press(mapping.getKey().getValue(), 0);
    }

    private static boolean isBound(int code) {
        return KeyMapping.controls().stream().anyMatch(k -> k.getKey().getValue() == code);
    }

    void stop() {
        loader.disconnect(mc);
        System.out.println("[stop] disconnected");
    }
}
