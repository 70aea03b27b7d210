/*
 * Checks that the application list can be read from a jar on the class path. The test copies the
 * test resource ai/application.json into a temporary jar and installs a class loader that sees
 * only that jar as the thread's context loader. It then calls the endpoint through a standalone
 * MockMvc and expects the names chat, tool and knowledge in exactly that order.
 */
package com.garralin.ns.ai.chat;

import static org.hamcrest.Matchers.contains;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.garralin.ns.ai.chat.controller.AiApplicationController;
import com.garralin.ns.api.NsApiApplication;

import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;

/**
 * /ai/application/getApplications with the shipped setting ai.configPath (ai/application.json) found the way the
 * server finds it when it runs from its jar: inside a jar on the class path.
 */
@SpringBootTest(classes = NsApiApplication.class, properties = "right.catalog-enable=true")
class AiApplicationsFromJarTest {

    @Autowired AiApplicationController aiApplicationController;

    @Test
    void shippedApplicationsReadFromAJar() throws Exception {
        // The temporary jar is deleted in the finally block, even when the request or an
        // expectation fails.
        Path jar = Files.createTempFile("ai", ".jar");
        try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar))) {
            out.putNextEntry(new JarEntry("ai/application.json"));
            out.write(getClass().getResourceAsStream("/ai/application.json").readAllBytes());
        }
        MockMvc mvc = MockMvcBuilders.standaloneSetup(aiApplicationController).build();
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        // The null parent leaves only the bootstrap loader above the jar, so the resource can be
        // found only inside the jar.
        try (URLClassLoader jarOnly = new URLClassLoader(new URL[]{jar.toUri().toURL()}, null)) {
            Thread.currentThread().setContextClassLoader(jarOnly);
            mvc.perform(get("/ai/application/getApplications")).andExpect(jsonPath("$.data[*].name", contains("chat", "tool", "knowledge")));
        } finally {
            // Restoring the earlier loader keeps later code on this thread from resolving
            // resources through the closed jar loader.
            Thread.currentThread().setContextClassLoader(loader);
            Files.delete(jar);
        }
    }
}
