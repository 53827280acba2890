// Part of the start (stand-in for NeoForge/FML's mod loading and the NeoForge hooks in the game): builds the @Mod class with a mod event bus, posts the mod-bus events, then the game events.
package launcher;

import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

final class NeoForgeLoader implements Loader {
    private static final String MODS_TOML = "META-INF/neoforge.mods.toml", MOD_ANNOTATION = "Lnet/neoforged/fml/common/Mod;";

    static {
        // The bus logs through log4j-api; the game has no log4j-core here, so its simple logger, without the warning.
        System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
    }

    final String modId;
    final IEventBus modBus = BusBuilder.builder().build();

    NeoForgeLoader() throws Exception {
        try (InputStream in = NeoForgeLoader.class.getClassLoader().getResourceAsStream(MODS_TOML)) {
            modId = new String(in.readAllBytes(), StandardCharsets.UTF_8).lines().map(String::trim)
                    .filter(l -> l.startsWith("modId")).map(l -> l.substring(l.indexOf('"') + 1, l.lastIndexOf('"')))
                    .findFirst().orElseThrow(() -> new IllegalStateException(MODS_TOML + " names no modId"));
        }
    }

    /** As FML's scan: the class annotated {@code @Mod(modId)} in the mod file (the class path entry holding neoforge.mods.toml), read with ASM. */
    private String modClass() throws Exception {
        URI uri = NeoForgeLoader.class.getClassLoader().getResource(MODS_TOML).toURI();
        if (uri.getScheme().equals("jar")) {
            try { FileSystems.newFileSystem(uri, Map.of()); } catch (FileSystemAlreadyExistsException open) {}
        }
        Path root = Path.of(uri).getParent().getParent();
        List<String> found = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path f : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".class"))::iterator) {
                new ClassReader(Files.readAllBytes(f)).accept(new ClassVisitor(Opcodes.ASM9) {
                    String name;
                    @Override public void visit(int version, int access, String name, String signature, String superName, String[] interfaces) { this.name = name; }
                    @Override public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                        if (!descriptor.equals(MOD_ANNOTATION)) return null;
                        return new AnnotationVisitor(Opcodes.ASM9) {
                            @Override public void visit(String key, Object value) { if (key.equals("value") && modId.equals(value)) found.add(name.replace('/', '.')); }
                        };
                    }
                }, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
            }
        }
        if (found.size() != 1) throw new IllegalStateException("expected one @Mod(\"" + modId + "\") class, found " + found);
        return found.get(0);
    }

    /** Constructs the mod as FML does: a public constructor taking any of the mod bus and the side. */
    @Override public void initCommon() throws Exception {
        Constructor<?> c = Class.forName(modClass()).getConstructors()[0];
        Object[] args = new Object[c.getParameterCount()];
        for (int i = 0; i < args.length; i++) {
            Class<?> t = c.getParameterTypes()[i];
            if (t == IEventBus.class) args[i] = modBus;
            else if (t == Dist.class) args[i] = FMLEnvironment.dist;
            else throw new IllegalStateException("@Mod constructor parameter " + t.getName() + " is not one the loader gives");
        }
        c.newInstance(args);
        modBus.post(new RegisterPayloadHandlersEvent());
    }

    @Override public void initClient() {
        modBus.post(new RegisterKeyMappingsEvent());
        modBus.post(new FMLClientSetupEvent());
    }

    /** The mod listens to no tick event on NeoForge. */
    @Override public void endClientTick(Minecraft mc) {}

    @Override public void renderHud(GuiGraphics graphics, DeltaTracker delta) { NeoForge.EVENT_BUS.post(new RenderGuiEvent.Post(graphics, delta)); }

    /** NeoForge's ScreenEvent.Init.Post would fire here; nothing of the mod listens to it. */
    @Override public void afterScreenInit(Minecraft mc, Screen screen) {}

    @Override public void afterScreenRender(Screen screen, GuiGraphics graphics, int mouseX, int mouseY, float delta) {
        NeoForge.EVENT_BUS.post(new ScreenEvent.Render.Post(screen, graphics, mouseX, mouseY, delta));
    }

    @Override public void screenRemoved(Screen screen) { NeoForge.EVENT_BUS.post(new ScreenEvent.Closing(screen)); }

    @Override public boolean allowMouseClick(Screen screen, double mouseX, double mouseY, int button) {
        return !NeoForge.EVENT_BUS.post(new ScreenEvent.MouseButtonPressed.Pre(screen, mouseX, mouseY, button)).isCanceled();
    }

    /** NeoForge posts KeyPressed.Post only for a key the screen did not handle. */
    @Override public void afterKeyPress(Screen screen, int key, int scancode, int modifiers, boolean handled) {
        if (!handled) NeoForge.EVENT_BUS.post(new ScreenEvent.KeyPressed.Post(screen, key, scancode));
    }

    @Override public void disconnect(Minecraft mc) { NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut()); }
}
