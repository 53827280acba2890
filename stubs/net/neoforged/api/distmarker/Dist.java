// Stand-in for NeoForge/FML (not served by any registry we reach): the physical side.
package net.neoforged.api.distmarker;

public enum Dist { CLIENT, DEDICATED_SERVER }
