/*
 * Exercises speech recognition in two ways. One test speaks an English phrase into a WAV with
 * espeak-ng, resamples it with sox, uploads it to the controller and expects the first recognised
 * sentence to contain a spoken word. The other calls a newly constructed service directly and
 * expects the refusal given when recognition is switched off.
 */
package com.garralin.ns.smart.asr;

import static org.assertj.core.api.Assertions.assertThat;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;

import com.garralin.ns.api.NsApiApplication;
import com.garralin.ns.smart.asr.controller.AsrController;
import com.garralin.ns.smart.asr.service.impl.AsrParaformerServiceImpl;
import com.jayway.jsonpath.JsonPath;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;

/**
 * /asr/analysis2: a WAV spoken by espeak-ng goes through the DashScope SDK to the recogniser stand-in (pocketsphinx).
 */
@SpringBootTest(classes = NsApiApplication.class, properties = "right.catalog-enable=true")
class AsrJobsTest {

    @Autowired AsrController asrController;

    @Test
    void paraformerHearsTheSpokenWords() throws Exception {
        File tts = File.createTempFile("tts", ".wav");
        File wav = File.createTempFile("speech", ".wav");
        // waitFor blocks until espeak-ng exits, so the file exists before sox reads it.
        new ProcessBuilder("espeak-ng", "-v", "en-us", "-s", "130", "-p", "30", "-w", tts.getPath(), "one two three four five").start().waitFor();
        // -r 16000, -c 1 and -b 16 give 16 kHz, one channel and 16-bit samples.
        new ProcessBuilder("sox", tts.getPath(), "-r", "16000", "-c", "1", "-b", "16", wav.getPath()).start().waitFor();
        MockMultipartFile file = new MockMultipartFile("file", "speech.wav", "audio/wav", Files.readAllBytes(wav.toPath()));
        String body = MockMvcBuilders.standaloneSetup(asrController).build().perform(multipart("/asr/analysis2").file(file))
                .andReturn().getResponse().getContentAsString();
        // data holds a JSON string rather than an object, so it is parsed a second time to reach
        // the first sentence.
        String sentence = JsonPath.read((String) JsonPath.read(body, "$.data"), "$.sentences[0].text");
        // Checking one word rather than the whole phrase lets the test pass when neighbouring
        // words are misheard.
        assertThat(sentence).contains("three");
    }

    @Test
    void switchedOffRecognitionIsRefused() {
        MockMultipartFile file = new MockMultipartFile("file", "speech.wav", "audio/wav", new byte[44]);
        // Built with new, outside Spring, so nothing is injected; the call must fail with the
        // switched-off message.
        Exception e = assertThrows(Exception.class, () -> new AsrParaformerServiceImpl().analysis(file));
        assertThat(e.getMessage()).isEqualTo("语音识别功能未启用!");
    }
}
