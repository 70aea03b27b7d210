/*
 * Turns a WAV file into text with Vosk. One Model is loaded lazily on the first call and then
 * shared by every later call on this bean. Each call opens its own Recognizer at the file's sample
 * rate and streams the audio into it in chunks. It returns the "text" field of the final result
 * JSON.
 */
package com.garralin.ns.smart.asr.util;

import com.alibaba.fastjson.JSON;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;
import org.vosk.Model;
import org.vosk.Recognizer;

/**
 * Speech to text with Vosk: the model folder is read from asr.vosk.model on first use.
 */
@Component
public class VoskAsrUtil {

    /**
     * When asr.vosk.model is absent, the default is an empty string, and that is what reaches the
     * Model constructor on first use.
     */
    @Value("${asr.vosk.model:}")
    private String modelPath;

    /**
     * volatile is required for the double-checked locking below, so another thread never sees a
     * partly built Model.
     */
    private volatile Model model;

    public String getWord(String wavPath) throws Exception {
        // This first check skips the lock once the model exists. The second check inside the lock
        // stops two threads from both loading it.
        if (model == null) {
            synchronized (this) {
                if (model == null) {
                    model = new Model(modelPath);
                }
            }
        }
        // All three resources close in reverse order, even when recognition throws.
        try (InputStream file = new BufferedInputStream(Files.newInputStream(Paths.get(wavPath)));
             AudioInputStream ais = AudioSystem.getAudioInputStream(file);
             Recognizer recognizer = new Recognizer(model, ais.getFormat().getSampleRate())) {
            byte[] buffer = new byte[4096];
            int n;
            // read returns -1 only at end of stream. n is the count actually filled, so only those
            // bytes reach the recognizer.
            while ((n = ais.read(buffer)) >= 0) {
                recognizer.acceptWaveForm(buffer, n);
            }
            return JSON.parseObject(recognizer.getFinalResult()).getString("text");
        }
    }
}
