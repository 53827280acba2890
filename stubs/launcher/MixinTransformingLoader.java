// Part of the start (stand-in for Fabric Loader's Knot class loader): loads the class path child-first, passing each class through the mixin transformer.
package launcher;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.CodeSource;
import java.security.ProtectionDomain;
import java.security.cert.Certificate;
import java.util.HashMap;
import java.util.Map;

import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

/**
 * Loads every class of the current class path itself (reading its bytes from the parent's class path resources),
 * except the JDK and the libraries that must stay shared with the caller (Mixin, ASM, Guava/Gson, logging, JUnit,
 * and this start's own launcher.Mixin* classes), which come from the parent. The bytes pass through
 * {@link IMixinTransformer#transformClassBytes} before the class is defined. Classes Mixin generates (synthetic
 * argument classes) are defined here as well.
 *
 * <p>Not parallel capable on purpose: all loading and transforming runs under this loader's single lock, as the
 * mixin transformer is not meant to run on several threads at once.
 */
final class MixinTransformingLoader extends ClassLoader {

    private static final String[] PARENT_FIRST = {
        "java.", "javax.", "jdk.", "sun.", "com.sun.", "org.w3c.", "org.xml.", "org.ietf.",
        "org.spongepowered.", "org.objectweb.asm.", "com.google.", "org.apache.logging.", "org.slf4j.",
        "org.junit.", "org.opentest4j.", "org.apiguardian.", "org.apache.maven.", "launcher.Mixin",
    };

    /** Classes Mixin makes up at run time (e.g. ModifyArgs' Args subclasses): no bytes on the class path. */
    private static final String SYNTHETIC = "org.spongepowered.asm.synthetic.";

    private final ClassLoader source;
    private final Map<String, ProtectionDomain> domains = new HashMap<>();
    private volatile IMixinTransformer transformer;

    MixinTransformingLoader(ClassLoader parent) {
        super("mixin-transforming", parent);
        this.source = parent;
    }

    void setTransformer(IMixinTransformer transformer) {
        this.transformer = transformer;
    }

    static boolean isParentFirst(String name) {
        if (name.startsWith(SYNTHETIC)) {
            return false;
        }
        for (String prefix : PARENT_FIRST) {
            if (name.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    /** Raw, untransformed class bytes from the class path, or null when the class path has no such class file. */
    static byte[] readClassBytes(ClassLoader from, String name) throws IOException {
        try (InputStream in = from.getResourceAsStream(name.replace('.', '/') + ".class")) {
            return in == null ? null : in.readAllBytes();
        }
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        if (isParentFirst(name)) {
            return super.loadClass(name, resolve);
        }
        synchronized (getClassLoadingLock(name)) {
            Class<?> c = findLoadedClass(name);
            if (c == null) {
                c = defineFromClassPath(name);
            }
            if (c == null) {
                // Nothing of ours (e.g. a class only the parent knows): plain delegation, ClassNotFoundException if none.
                c = super.loadClass(name, false);
            }
            if (resolve) {
                resolveClass(c);
            }
            return c;
        }
    }

    private Class<?> defineFromClassPath(String name) throws ClassNotFoundException {
        String path = name.replace('.', '/') + ".class";
        URL url = source.getResource(path);
        if (url != null && "jrt".equals(url.getProtocol())) {
            return null; // a JDK class outside the usual packages
        }
        byte[] bytes = null;
        if (url != null) {
            try (InputStream in = url.openStream()) {
                bytes = in.readAllBytes();
            } catch (IOException e) {
                throw new ClassNotFoundException(name, e);
            }
        }
        IMixinTransformer t = this.transformer;
        if (t != null) {
            // With null bytes this asks Mixin for a generated class (null if it has none).
            bytes = t.transformClassBytes(name, name, bytes);
        }
        if (bytes == null) {
            return null;
        }
        definePackageFor(name);
        return defineClass(name, bytes, 0, bytes.length, domainFor(url, path));
    }

    private void definePackageFor(String name) {
        int dot = name.lastIndexOf('.');
        if (dot < 0) {
            return;
        }
        String pkg = name.substring(0, dot);
        if (getDefinedPackage(pkg) == null) {
            try {
                definePackage(pkg, null, null, null, null, null, null, null);
            } catch (IllegalArgumentException alreadyDefined) {
                // defined meanwhile
            }
        }
    }

    /** The class's code source is its class path entry (the jar or the classes directory), as with the app loader. */
    private ProtectionDomain domainFor(URL url, String path) {
        if (url == null) {
            return null;
        }
        String s = url.toString();
        String location;
        if (s.startsWith("jar:") && s.contains("!/")) {
            location = s.substring(4, s.indexOf("!/"));
        } else if (s.endsWith(path)) {
            location = s.substring(0, s.length() - path.length());
        } else {
            location = s;
        }
        return domains.computeIfAbsent(location, loc -> {
            try {
                return new ProtectionDomain(new CodeSource(new URL(loc), (Certificate[]) null), null, this, null);
            } catch (MalformedURLException e) {
                return null;
            }
        });
    }

    @Override
    public String toString() {
        return "MixinTransformingLoader[" + getName() + "]";
    }
}
