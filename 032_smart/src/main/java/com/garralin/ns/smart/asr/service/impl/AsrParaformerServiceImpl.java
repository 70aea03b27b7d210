/*
 * Transcribes an uploaded audio file through the DashScope Paraformer recognition API. It first
 * checks the shared asr.enable switch, then stages the upload in a new UUID-named directory under
 * the working directory and sends the file with fixed recognition settings. The staged file and
 * its directory are removed whether recognition succeeds or fails.
 */
package com.garralin.ns.smart.asr.service.impl;

import cn.hutool.core.io.FileUtil;

import com.alibaba.dashscope.audio.asr.recognition.Recognition;
import com.alibaba.dashscope.audio.asr.recognition.RecognitionParam;
import com.garralin.ns.smart.asr.service.AsrParaformerService;

import java.io.File;
import java.util.UUID;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

@Service
public class AsrParaformerServiceImpl implements AsrParaformerService {

    /**
     * Defaults to false, so recognition stays off unless asr.enable is set. The Vosk service reads
     * the same property.
     */
    @Value("${asr.enable:false}")
    private boolean enable;

    /**
     * Defaults to empty when asr.paraformer.key is unset, and is handed to the recognizer as the
     * API key unchanged.
     */
    @Value("${asr.paraformer.key:}")
    private String key;

    @Override
    public String analysis(MultipartFile audioFile) throws Exception {
        if(!enable){
            throw new Exception("语音识别功能未启用!");
        }
        //wav文件临时目录
        String dir = System.getProperty("user.dir");
        // A random directory per call stops concurrent uploads that share a file name from
        // overwriting each other.
        String tempDirPath = dir + File.separator+UUID.randomUUID().toString();
        File tempDirFile=new File(tempDirPath);
        tempDirFile.mkdir();
        // 只取文件名,去掉客户端传来的路径部分
        String tempFilePath=tempDirPath+File.separator+FileUtil.getName(audioFile.getOriginalFilename());
        // 创建Recognition实例
        Recognition recognizer = new Recognition();
        // 创建RecognitionParam实例
        RecognitionParam param = RecognitionParam.builder()
                .apiKey(key)
                .model("paraformer-realtime-v2")
                .format("wav")
                .sampleRate(16000)
                .parameter("language_hints", new String[]{"zh", "en"})
                .build();
        // 调用call方法进行语音识别
        try {
            File file=new File(tempFilePath);
            // The upload is written to disk because the recognizer is called with a File. The
            // parameters declare 16 kHz WAV, and no format conversion happens here.
            audioFile.transferTo(file);
            return  recognizer.call(param, file);
        }catch (Exception e){
            // 处理调用失败的情况
            e.printStackTrace();
            // The original exception is replaced and only its message is kept, so callers see a
            // generic recognition-failure exception.
            throw new Exception("语音识别失败:"+e.getMessage());
        }finally {
            // Deletes the file before its directory. Running this in finally removes the temporary
            // data on success and on failure alike.
            FileUtil.del(tempFilePath);
            FileUtil.del(tempDirFile);
        }
    }
}
