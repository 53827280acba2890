// Stand-in for Minecraft 1.21.1 (not served by any registry we reach): one file of a resource pack, opened on demand.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.InputStream;

public class Resource {
    private final String sourcePackId;
    private final IoSupplier opener;

    public Resource(String sourcePackId, IoSupplier opener) { this.sourcePackId = sourcePackId; this.opener = opener; }

    public String sourcePackId() { return sourcePackId; }

    public InputStream open() throws IOException { return opener.get(); }

    @FunctionalInterface
    public interface IoSupplier { InputStream get() throws IOException; }
}
