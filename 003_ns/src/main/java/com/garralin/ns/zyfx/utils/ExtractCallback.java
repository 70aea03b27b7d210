/*
 * Extract callback for 7-Zip-JBinding. For each entry the library asks for a stream. The callback
 * resolves the entry path under outDir, creates folders or prepares the target file, and returns a
 * stream that appends each data chunk to that file. A non-OK result for any entry throws, and
 * progress calls are ignored.
 */
package com.garralin.ns.zyfx.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import net.sf.sevenzipjbinding.ExtractAskMode;
import net.sf.sevenzipjbinding.ExtractOperationResult;
import net.sf.sevenzipjbinding.IArchiveExtractCallback;
import net.sf.sevenzipjbinding.IInArchive;
import net.sf.sevenzipjbinding.ISequentialOutStream;
import net.sf.sevenzipjbinding.PropID;
import net.sf.sevenzipjbinding.SevenZipException;

/**
 * 7-Zip 解压回调：把压缩包中的每个文件写到输出目录下的同名路径
 */
public class ExtractCallback implements IArchiveExtractCallback {

    private final IInArchive inArchive;
    private final String outDir;

    public ExtractCallback(IInArchive inArchive, String outDir) {
        this.inArchive = inArchive;
        this.outDir = outDir;
    }

    @Override
    public ISequentialOutStream getStream(int index, ExtractAskMode extractAskMode) throws SevenZipException {
        // Test and skip modes get no stream, so nothing is written for them.
        if (extractAskMode != ExtractAskMode.EXTRACT) {
            return null;
        }
        String path = (String) inArchive.getProperty(index, PropID.PATH);
        File file = new File(outDir, path);
        try {
            String base = new File(outDir).getCanonicalPath();
            String target = file.getCanonicalPath();
            // Canonical paths resolve .. segments and symbolic links. An entry whose target is
            // neither outDir itself nor inside it is rejected before any file is touched.
            if (!target.equals(base) && !target.startsWith(base + File.separator)) {
                throw new SevenZipException("非法路径: " + path);
            }
        } catch (IOException e) {
            throw new SevenZipException("非法路径: " + path, e);
        }
        if (Boolean.TRUE.equals(inArchive.getProperty(index, PropID.IS_FOLDER))) {
            file.mkdirs();
            return null;
        }
        file.getParentFile().mkdirs();
        // Deleting first matters because the stream opens in append mode, and a file left by an
        // earlier run would otherwise keep its old bytes.
        file.delete();
        return data -> {
            // The library may call write several times for one entry, so each call reopens the
            // file in append mode and adds its chunk.
            try (FileOutputStream fos = new FileOutputStream(file, true)) {
                fos.write(data);
            } catch (IOException e) {
                throw new SevenZipException("写文件失败: " + file, e);
            }
            // Returning the full length tells the library that the whole chunk was consumed.
            return data.length;
        };
    }

    @Override
    public void prepareOperation(ExtractAskMode extractAskMode) {
    }

    @Override
    public void setOperationResult(ExtractOperationResult extractOperationResult) throws SevenZipException {
        if (extractOperationResult != ExtractOperationResult.OK) {
            throw new SevenZipException("解压失败: " + extractOperationResult);
        }
    }

    @Override
    public void setTotal(long total) {
    }

    @Override
    public void setCompleted(long complete) {
    }
}
