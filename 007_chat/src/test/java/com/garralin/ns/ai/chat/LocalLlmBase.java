package com.garralin.ns.ai.chat;

import com.garralin.stubs.llm.LlmHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

/**
 * The chat tests' LLM: the LLM stand-in on a free local port, and ai.configPath set to a temp copy of the shipped
 * applications calling it. The server stays up for the run, as the context that reads it is cached for the subclasses.
 */
public abstract class LocalLlmBase {

    @DynamicPropertySource
    static void settings(DynamicPropertyRegistry registry) throws Exception {
        HttpServer llm = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        llm.createContext("/llm", new LlmHandler());
        llm.start();
        String config = aiConfig(llm.getAddress().getPort());
        registry.add("ai.configPath", () -> config);
    }

    /** A temp copy of /ai/application.json whose stand-in address (localhost:18090) is 127.0.0.1:port. */
    public static String aiConfig(int port) throws IOException {
        Path file = Files.createTempFile("ai-application", ".json");
        Files.writeString(file, new String(LocalLlmBase.class.getResourceAsStream("/ai/application.json").readAllBytes(), StandardCharsets.UTF_8)
                .replace("localhost:18090", "127.0.0.1:" + port));
        return file.toString();
    }
}
