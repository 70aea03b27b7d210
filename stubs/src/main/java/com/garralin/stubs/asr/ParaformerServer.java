/*
 * Stand-in for the DashScope realtime speech-recognition websocket (…/api-ws/v1/inference/): run-task → task-started, binary audio,
 * finish-task → one result-generated per utterance that Debian's pocketsphinx (en-us model) hears in the audio (resampled by sox), then task-finished.
 */
package com.garralin.stubs.asr;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

public class ParaformerServer extends WebSocketServer {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    private static final long PAD_MS = 500;

    /** Audio and run-task of one connection. */
    private static final class Task {
        final ByteArrayOutputStream audio = new ByteArrayOutputStream();
        String id;
        String format;
    }

    public ParaformerServer(int port) {
        super(new InetSocketAddress("127.0.0.1", port));
    }

    public static ParaformerServer start(int port) {
        ParaformerServer server = new ParaformerServer(port);
        server.start();
        return server;
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        // In this stub a connection is accepted without any credentials. DashScope instead
        // requires an API key in the Authorization header of the websocket handshake.
        conn.setAttachment(new Task());
    }

    @Override
    public void onMessage(WebSocket conn, ByteBuffer message) {
        Task task = conn.getAttachment();
        task.audio.write(message.array(), message.arrayOffset() + message.position(), message.remaining());
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        Task task = conn.getAttachment();
        try {
            JsonNode msg = MAPPER.readTree(message);
            String action = msg.path("header").path("action").asText();
            if ("run-task".equals(action)) {
                task.id = msg.path("header").path("task_id").asText();
                task.format = msg.path("payload").path("parameters").path("format").asText("wav");
                task.audio.reset();
                conn.send(event(task, "task-started").toString());
            } else if ("finish-task".equals(action)) {
                // In this stub, recognition runs only here, after all the audio has arrived. So
                // every result-generated is sent at finish-task, and each one already has
                // sentence_end true. DashScope instead sends results while audio is still
                // streaming, including partial sentences with sentence_end false.
                long ms = recognise(conn, task);
                ObjectNode done = event(task, "task-finished");
                done.with("payload").putObject("usage").put("duration", (ms + 999) / 1000);
                conn.send(done.toString());
            }
        } catch (Exception e) {
            ObjectNode failed = event(task, "task-failed");
            failed.with("header").put("error_code", "ClientError").put("error_message", String.valueOf(e.getMessage()));
            conn.send(failed.toString());
        }
    }

    /** Sends each utterance pocketsphinx finds as a finished sentence; returns the audio length in ms. */
    private long recognise(WebSocket conn, Task task) throws Exception {
        File in = File.createTempFile("asr", "." + task.format);
        File wav = File.createTempFile("asr", ".wav");
        try {
            Files.write(in.toPath(), task.audio.toByteArray());
            // half a second of silence on each side lets the decoder settle before the first word
            run(List.of("sox", in.getPath(), "-r", "16000", "-c", "1", "-b", "16", wav.getPath(), "pad", "0.5", "0.5"));
            String out = run(List.of("pocketsphinx_continuous", "-infile", wav.getPath(), "-time", "yes", "-logfn", "/dev/null"));
            String text = null;
            long begin = 0;
            int id = 0;
            for (String line : out.split("\n")) {
                String[] f = line.trim().split(" ");
                boolean timed = f.length == 4 && f[1].matches("[0-9.]+");
                if (!timed) {
                    text = line.trim();
                } else if ("<s>".equals(f[0])) {
                    begin = ms(f[1]);
                } else if ("</s>".equals(f[0]) && text != null && !text.isEmpty()) {
                    ObjectNode result = event(task, "result-generated");
                    result.with("payload").with("output").putObject("sentence").put("sentence_id", ++id).put("begin_time", begin)
                            .put("end_time", ms(f[2])).put("text", text).put("sentence_end", true);
                    conn.send(result.toString());
                    text = null;
                }
            }
            return (wav.length() - 44) / 32 - PAD_MS * 2;
        } finally {
            in.delete();
            wav.delete();
        }
    }

    /** Seconds in the padded audio to ms in the sent audio. */
    private static long ms(String seconds) {
        return Math.max(0, Math.round(Double.parseDouble(seconds) * 1000) - PAD_MS);
    }

    private static String run(List<String> command) throws Exception {
        Process p = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.DISCARD).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) {
            throw new IllegalStateException(command.get(0) + " could not read the audio");
        }
        return out;
    }

    private static ObjectNode event(Task task, String name) {
        ObjectNode msg = MAPPER.createObjectNode();
        msg.putObject("header").put("task_id", task.id).put("event", name);
        msg.putObject("payload").putObject("output");
        return msg;
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
    }

    @Override
    public void onStart() {
    }
}
