package com.miteza.ash_of_sin_spawn_rites;

import example.SpawnRitesServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/** The start example on a config and a data pack that a test writes; {@link #run} returns what a line prints. */
public final class TestServer {

    private final Path pack;
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    public final SpawnRitesServer server;

    /** {@code files}: pairs of a path under the pack's data/minecraft/ and its content. */
    public TestServer(Path dir, String config, String... files) throws Exception {
        pack = dir.resolve("pack");
        // The config is written before the server is built, because building it reads the config:
        // AshOfSinTest checks the values straight after construction.
        write(dir.resolve("config/ash_of_sin/spawn_rites-common.toml"), config);
        // Steps through path and content pairs; an odd count throws ArrayIndexOutOfBoundsException
        // on the last path.
        for (int i = 0; i < files.length; i += 2) write(files[i], files[i + 1]);
        server = new SpawnRitesServer(dir, pack, new PrintStream(printed, true, StandardCharsets.UTF_8));
    }

    public void write(String path, String content) throws IOException {
        write(pack.resolve("data/minecraft").resolve(path), content);
    }

    private static void write(Path file, String content) throws IOException {
        Files.createDirectories(file.getParent());
        Files.writeString(file, content);
    }

    public String run(String line) {
        // Clears earlier output, so each call returns only what this one line printed.
        printed.reset();
        server.run(line);
        return printed.toString(StandardCharsets.UTF_8);
    }
}
