// Part of the start (stand-in for Fabric Loader's mixin bootstrap): the IMixinServiceBootstrap naming the start's MixinHostService.
package launcher;

import org.spongepowered.asm.service.IMixinServiceBootstrap;

/** Boot service for {@link MixinHostService}: nothing to prepare, the class path is already in place. */
public final class MixinHostBootstrap implements IMixinServiceBootstrap {

    public MixinHostBootstrap() {
    }

    @Override
    public String getName() {
        return "HowToGuide start";
    }

    @Override
    public String getServiceClassName() {
        return "launcher.MixinHostService";
    }

    @Override
    public void bootstrap() {
    }
}
