// Part of the start (stand-in for Fabric Loader's MixinServiceKnot): the IMixinService through which sponge-mixin sees the start's class path.
package launcher;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.URL;
import java.util.Collection;
import java.util.List;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.launch.platform.IMixinPlatformServiceAgent;
import org.spongepowered.asm.launch.platform.MixinPlatformAgentAbstract;
import org.spongepowered.asm.launch.platform.container.ContainerHandleVirtual;
import org.spongepowered.asm.launch.platform.container.IContainerHandle;
import org.spongepowered.asm.logging.ILogger;
import org.spongepowered.asm.logging.Level;
import org.spongepowered.asm.logging.LoggerAdapterAbstract;
import org.spongepowered.asm.mixin.MixinEnvironment.CompatibilityLevel;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.mixin.transformer.IMixinTransformerFactory;
import org.spongepowered.asm.service.IClassBytecodeProvider;
import org.spongepowered.asm.service.IClassProvider;
import org.spongepowered.asm.service.IClassTracker;
import org.spongepowered.asm.service.IMixinAuditTrail;
import org.spongepowered.asm.service.IMixinInternal;
import org.spongepowered.asm.service.ITransformerProvider;
import org.spongepowered.asm.service.MixinServiceAbstract;

/**
 * Mixin's view of the start: classes are found through the {@link MixinTransformingLoader}, raw (untransformed)
 * class bytes and resources are read from the class path, the side is the one {@link MixinHost#boot} was given,
 * and Mixin's log shows warnings and errors only (on standard error).
 */
public final class MixinHostService extends MixinServiceAbstract implements IClassProvider, IClassBytecodeProvider {

    /** Set by {@link MixinHost#boot} before Mixin starts. */
    static volatile String side = "CLIENT";
    static volatile MixinTransformingLoader loader;

    private final IContainerHandle primaryContainer = new ContainerHandleVirtual("howtoguide-start");
    private volatile IMixinTransformerFactory transformerFactory;

    public MixinHostService() {
    }

    private static ClassLoader base() {
        return MixinHostService.class.getClassLoader();
    }

    /** The transformer, made by the factory Mixin offered while booting. */
    IMixinTransformer createTransformer() {
        if (this.transformerFactory == null) {
            throw new IllegalStateException("Mixin did not offer its transformer factory");
        }
        return this.transformerFactory.createTransformer();
    }

    // ---- IMixinService ----

    @Override
    public String getName() {
        return "HowToGuide start (Knot-like)";
    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public void offer(IMixinInternal internal) {
        super.offer(internal);
        if (internal instanceof IMixinTransformerFactory) {
            this.transformerFactory = (IMixinTransformerFactory) internal;
        }
    }

    @Override
    public IClassProvider getClassProvider() {
        return this;
    }

    @Override
    public IClassBytecodeProvider getBytecodeProvider() {
        return this;
    }

    @Override
    public ITransformerProvider getTransformerProvider() {
        return null;
    }

    @Override
    public IClassTracker getClassTracker() {
        return null;
    }

    @Override
    public IMixinAuditTrail getAuditTrail() {
        return null;
    }

    @Override
    public Collection<String> getPlatformAgents() {
        return List.of(SideAgent.class.getName());
    }

    @Override
    public IContainerHandle getPrimaryContainer() {
        return this.primaryContainer;
    }

    @Override
    public InputStream getResourceAsStream(String name) {
        return base().getResourceAsStream(name);
    }

    @Override
    public CompatibilityLevel getMinCompatibilityLevel() {
        return CompatibilityLevel.JAVA_17;
    }

    @Override
    public CompatibilityLevel getMaxCompatibilityLevel() {
        return CompatibilityLevel.JAVA_22;
    }

    @Override
    protected ILogger createLogger(String name) {
        return new StderrLogger(name);
    }

    // ---- IClassProvider ----

    @Override
    @Deprecated
    public URL[] getClassPath() {
        return new URL[0];
    }

    @Override
    public Class<?> findClass(String name) throws ClassNotFoundException {
        return findClass(name, true);
    }

    @Override
    public Class<?> findClass(String name, boolean initialize) throws ClassNotFoundException {
        ClassLoader l = loader;
        return Class.forName(name, initialize, l != null ? l : base());
    }

    @Override
    public Class<?> findAgentClass(String name, boolean initialize) throws ClassNotFoundException {
        return Class.forName(name, initialize, base());
    }

    // ---- IClassBytecodeProvider: raw class bytes from the class path, never transformed ----

    @Override
    public ClassNode getClassNode(String name) throws ClassNotFoundException, IOException {
        return getClassNode(name, true);
    }

    @Override
    public ClassNode getClassNode(String name, boolean runTransformers) throws ClassNotFoundException, IOException {
        return getClassNode(name, runTransformers, ClassReader.EXPAND_FRAMES);
    }

    @Override
    public ClassNode getClassNode(String name, boolean runTransformers, int readerFlags) throws ClassNotFoundException, IOException {
        byte[] bytes = MixinTransformingLoader.readClassBytes(base(), name.replace('/', '.'));
        if (bytes == null) {
            throw new ClassNotFoundException(name);
        }
        ClassNode node = new ClassNode();
        new ClassReader(bytes).accept(node, readerFlags);
        return node;
    }

    /** Platform agent that tells Mixin the side (MixinServiceAbstract asks its agents for it). */
    public static final class SideAgent extends MixinPlatformAgentAbstract implements IMixinPlatformServiceAgent {

        public SideAgent() {
        }

        @Override
        public void init() {
        }

        @Override
        public String getSideName() {
            return MixinHostService.side;
        }

        @Override
        public Collection<IContainerHandle> getMixinContainers() {
            return null;
        }
    }

    /** Mixin's log: warnings, errors and fatal messages to standard error; debug, trace and info dropped. */
    static final class StderrLogger extends LoggerAdapterAbstract {

        StderrLogger(String name) {
            super(name == null ? "mixin" : name);
        }

        @Override
        public String getType() {
            return "HowToGuide start stderr logger";
        }

        private static boolean shown(Level level) {
            return level == Level.WARN || level == Level.ERROR || level == Level.FATAL;
        }

        @Override
        public void catching(Level level, Throwable t) {
            this.log(level, "Catching " + t.getClass().getName() + ": " + t.getMessage(), t);
        }

        @Override
        public void log(Level level, String message, Object... params) {
            if (!shown(level)) {
                return;
            }
            FormattedMessage formatted = new FormattedMessage(message, params);
            PrintStream err = System.err;
            err.println("[" + this.getId() + "/" + level + "] " + formatted.getMessage());
            if (formatted.hasThrowable()) {
                formatted.getThrowable().printStackTrace(err);
            }
        }

        @Override
        public void log(Level level, String message, Throwable t) {
            if (!shown(level)) {
                return;
            }
            PrintStream err = System.err;
            err.println("[" + this.getId() + "/" + level + "] " + message);
            if (t != null) {
                t.printStackTrace(err);
            }
        }

        @Override
        public <T extends Throwable> T throwing(T t) {
            // Log4j's Logger.throwing records the throwable at error level before returning it;
            // this one returns it without writing anything.
            return t; // the exception is thrown on to the caller, which reports it
        }
    }
}
