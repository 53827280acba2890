// Part of the start (stand-in for Fabric Loader's mixin bootstrap): boots sponge-mixin once and hands out the class loader that applies the mixins.
package launcher;

import java.lang.reflect.Method;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.FabricUtil;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.Config;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.service.IMixinService;
import org.spongepowered.asm.service.MixinService;

/**
 * The start's entry into Mixin, as Fabric Loader's Knot does it: {@link #boot} starts Mixin with this start's own
 * {@link MixinHostService}, adds the mixin configs, moves Mixin to its DEFAULT phase and returns a
 * {@link MixinTransformingLoader}. Every class that loader loads (the game stand-ins, the mod, the launcher's
 * game-side classes) passes through the mixin transformer, so the mixins apply to the stand-in targets.
 *
 * <p>Classes loaded through the returned loader are not the classes the caller's own loader sees: reach them
 * through reflection (or through JDK types), never by casting to a game/mod type named in the caller's code.
 */
public final class MixinHost {

    private static MixinTransformingLoader loader;
    private static String bootedSide;
    private static final Set<String> configs = new LinkedHashSet<>();

    private MixinHost() {
    }

    /**
     * Boots Mixin once and returns the transforming class loader. Calling it again in the same JVM returns the same
     * loader; configs not seen before are added (they apply to classes not loaded yet), a different side is ignored
     * with a warning (Mixin's side is fixed once chosen).
     *
     * @param side         "CLIENT" or "SERVER" (which lists of the configs apply, besides "mixins")
     * @param mixinConfigs mixin config resources at the class path root, e.g. "howtoguide.mixins.json"
     */
    public static synchronized ClassLoader boot(String side, String... mixinConfigs) {
        String wanted = side == null ? "CLIENT" : side.trim().toUpperCase(Locale.ROOT);
        if (!wanted.equals("CLIENT") && !wanted.equals("SERVER")) {
            throw new IllegalArgumentException("side must be CLIENT or SERVER, not " + side);
        }
        ClassLoader base = MixinHost.class.getClassLoader();
        for (String config : mixinConfigs) {
            if (base.getResource(config) == null) {
                throw new IllegalArgumentException("mixin config " + config + " is not on the class path");
            }
        }

        if (loader == null) {
            MixinHostService.side = wanted;
            // Pick this start's service and boot service directly, whatever else registers one on the class path.
            if (System.getProperty("mixin.service") == null) {
                System.setProperty("mixin.service", MixinHostService.class.getName());
            }
            if (System.getProperty("mixin.bootstrapService") == null) {
                System.setProperty("mixin.bootstrapService", MixinHostBootstrap.class.getName());
            }
            MixinTransformingLoader created = new MixinTransformingLoader(base);
            MixinHostService.loader = created;

            MixinBootstrap.init();
            IMixinService service = MixinService.getService();
            if (!(service instanceof MixinHostService)) {
                throw new IllegalStateException("Mixin chose the service " + service.getName() + " (" + service.getClass().getName()
                        + "), not the start's MixinHostService");
            }
            addConfigs(mixinConfigs);
            gotoPhase(MixinEnvironment.Phase.INIT);
            gotoPhase(MixinEnvironment.Phase.DEFAULT);

            IMixinTransformer transformer = ((MixinHostService) service).createTransformer();
            created.setTransformer(transformer);
            bootedSide = wanted;
            loader = created;
        } else {
            if (!wanted.equals(bootedSide)) {
                System.err.println("[mixin/WARN] MixinHost already booted for side " + bootedSide + "; ignoring side " + wanted);
            }
            addConfigs(mixinConfigs);
        }
        return loader;
    }

    /** The loader {@link #boot} returned, or null before the first boot. */
    public static synchronized ClassLoader loader() {
        return loader;
    }

    private static void addConfigs(String[] mixinConfigs) {
        for (String config : mixinConfigs) {
            if (configs.add(config)) {
                Mixins.addConfiguration(config);
                // As Fabric Loader does: tag the config with its mod id ("howtoguide.mixins.json" -> "howtoguide"),
                // which Mixin's messages name.
                String modId = config.contains(".") ? config.substring(0, config.indexOf('.')) : config;
                for (Config added : Mixins.getConfigs()) {
                    // Fabric Loader takes this id from the owning mod's metadata; here it comes
                    // from the config name, so "a.b.mixins.json" is tagged "a".
                    if (added.getName().equals(config) && !added.getConfig().hasDecoration(FabricUtil.KEY_MOD_ID)) {
                        added.getConfig().decorate(FabricUtil.KEY_MOD_ID, modId);
                    }
                }
            }
        }
    }

    /** MixinEnvironment.gotoPhase is package-private; Fabric Loader calls it the same way. */
    private static void gotoPhase(MixinEnvironment.Phase phase) {
        try {
            Method m = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
            m.setAccessible(true);
            m.invoke(null, phase);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot move Mixin to phase " + phase, e);
        }
    }
}
