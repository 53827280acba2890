package net.jalvoto.howtoguide;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Runs the start ({@code launcher.Main}) as the README does, in its own JVM, with typed lines on standard input. */
public final class Start {
    private Start() {}

    /** Starts the game in {@code gameDir}, types {@code lines} and returns everything it printed. */
    public static String run(Path gameDir, String lines, String... args) throws IOException, InterruptedException {
        // The child runs on this JVM's own java binary and class path, so it loads the same game
        // and test classes. It runs headless so no window opens.
        List<String> cmd = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-Djava.awt.headless=true", "-cp", System.getProperty("java.class.path"), "launcher.Main"));
        cmd.addAll(List.of(args));
        // The game directory always comes after the caller's arguments.
        cmd.addAll(List.of("--game-dir", gameDir.toString()));
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        // Closing standard input ends the typed lines, so the game stops waiting for more.
        try (var in = p.getOutputStream()) {
            in.write(lines.getBytes(StandardCharsets.UTF_8));
        }
        // Standard error is merged into this stream. This read blocks until the child closes its
        // output.
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (!p.waitFor(120, TimeUnit.SECONDS)) p.destroyForcibly();
        return out;
    }

    /** Writes {@code config/howtoguide/custom_presets.json} in the game directory, as a user would by hand. */
    public static void presets(Path gameDir, String json) throws IOException {
        Path file = gameDir.resolve("config/howtoguide/custom_presets.json");
        Files.createDirectories(file.getParent());
        Files.writeString(file, json);
    }
}
