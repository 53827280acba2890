// Stand-in for NeoForge (not served by any registry we reach): posted on the mod bus for mods to register their payload types.
package net.neoforged.neoforge.network.event;

import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public class RegisterPayloadHandlersEvent extends Event {
    /** One game on both ends here: no network version to negotiate. */
    public PayloadRegistrar registrar(String version) { return new PayloadRegistrar(); }
}
