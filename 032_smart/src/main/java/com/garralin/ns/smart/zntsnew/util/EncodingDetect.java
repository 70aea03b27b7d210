package com.garralin.ns.smart.zntsnew.util;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Character set of a text file: UTF-8 when its bytes decode as UTF-8, else GBK.
 */
public class EncodingDetect {

    public static String detect(String path) throws IOException {
        byte[] bytes = Files.readAllBytes(Paths.get(path));
        try {
            StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(bytes));
            return "UTF-8";
        } catch (CharacterCodingException e) {
            return "GBK";
        }
    }
}
