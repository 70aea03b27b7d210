/*
 * Contract for converting an uploaded audio file to text.
 */
package com.garralin.ns.smart.asr.service;

import org.springframework.web.multipart.MultipartFile;

public interface AsrVoskService {

    /**
     * 语音转文字
     */
    String analysis(MultipartFile audioFile)throws Exception;
}
