/*
 * Transcribes an uploaded audio file with the VoskAsrUtil helper. After the asr.enable check, it
 * saves the upload in a UUID-named directory under the working directory and passes the saved path
 * to the helper. It deletes the file and the directory in finally.
 */
package com.garralin.ns.smart.asr.service.impl;

import cn.hutool.core.io.FileUtil;

import com.garralin.ns.smart.asr.service.AsrVoskService;
import com.garralin.ns.smart.asr.util.VoskAsrUtil;

import java.io.File;
import java.util.UUID;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

@Service
public class AsrVoskServiceImpl implements AsrVoskService {

    @Autowired
    private VoskAsrUtil voskAsrUtil;

    /**
     * Shares asr.enable with the Paraformer service, so one switch turns both on or off. The
     * default is false.
     */
    @Value("${asr.enable:false}")
    private boolean enable;


    @Override
    public String analysis(MultipartFile audioFile) throws Exception {
        if(!enable){
            throw new Exception("语音识别功能未启用!");
        }
        //wav文件临时目录
        String dir = System.getProperty("user.dir");
        // A unique directory per request lets uploads with identical names run at the same time
        // without clashing.
        String tempDirPath = dir + File.separator+UUID.randomUUID().toString();
        File tempDirFile=new File(tempDirPath);
        tempDirFile.mkdir();
        // 只取文件名,去掉客户端传来的路径部分
        String tempFilePath=tempDirPath+File.separator+FileUtil.getName(audioFile.getOriginalFilename());
        try {
            File file=new File(tempFilePath);
            audioFile.transferTo(file);
            // The helper takes a path string, not the MultipartFile, which is why the upload is
            // saved to disk first.
            return  voskAsrUtil.getWord(tempFilePath);
        }catch (Exception e){
            e.printStackTrace();
            // Any failure, including a write error from transferTo, is rethrown as a plain
            // Exception that carries only the message.
            throw new Exception("语音识别失败:"+e.getMessage());
        }finally {
            FileUtil.del(tempFilePath);
            FileUtil.del(tempDirFile);
        }
    }
}
