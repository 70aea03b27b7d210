/*
 * Extracts zip archives with Hutool and rar archives with 7-Zip-JBinding, then finds .shp or .prj
 * files anywhere in an extracted directory tree. For rar, each archive item becomes a directory or
 * file under destDir, and file contents are streamed chunk by chunk.
 */
package com.garralin.ns.common.support.file;

import cn.hutool.core.io.FileUtil;
import cn.hutool.core.util.ZipUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.List;

import net.sf.sevenzipjbinding.IInArchive;
import net.sf.sevenzipjbinding.SevenZip;
import net.sf.sevenzipjbinding.SevenZipException;
import net.sf.sevenzipjbinding.impl.RandomAccessFileInStream;
import net.sf.sevenzipjbinding.simple.ISimpleInArchiveItem;

/**
 * zip/rar 解压与在解压目录中查找文件
 */
public class FileUnZipRar {

    /** zip 解压到目录 */
    public static void unZipFiles(String zipPath, String destDir) {
        ZipUtil.unzip(zipPath, destDir);
    }

    /** rar 解压到目录 */
    public static void unRarFile(String rarPath, String destDir) throws IOException {
        // A null format makes 7-Zip-JBinding detect the archive type itself; try-with-resources
        // closes both the archive and the file.
        try (RandomAccessFile raf = new RandomAccessFile(rarPath, "r");
             IInArchive archive = SevenZip.openInArchive(null, new RandomAccessFileInStream(raf))) {
            for (ISimpleInArchiveItem item : archive.getSimpleInterface().getArchiveItems()) {
                // The item's stored path is resolved under destDir, so archive subfolders are
                // rebuilt.
                File out = FileUtil.file(destDir, item.getPath());
                if (item.isFolder()) {
                    out.mkdirs();
                    continue;
                }
                // Parent folders are created here because a file item can come before the item for
                // its folder.
                out.getParentFile().mkdirs();
                try (FileOutputStream fos = new FileOutputStream(out)) {
                    // extractSlow may call back several times per item; each chunk is appended to
                    // the open stream, and returning the chunk length reports it as consumed.
                    item.extractSlow(data -> {
                        try {
                            fos.write(data);
                        } catch (IOException e) {
                            // The callback may throw only SevenZipException, so write failures are
                            // wrapped in it.
                            throw new SevenZipException(e);
                        }
                        return data.length;
                    });
                }
            }
        }
    }

    /** 目录（含子目录）中第一个 .shp 文件的路径，无则 null */
    public static String seachFirstFileBySuffix(File dir) {
        return searchFirst(dir, ".shp");
    }

    /** 目录（含子目录）中第一个 .prj 文件的路径，无则 null */
    public static String seachFirstPrjBySuffix(File dir) {
        return searchFirst(dir, ".prj");
    }

    private static String searchFirst(File dir, String suffix) {
        // loopFiles walks subdirectories too, and the suffix test ignores case, so "A.SHP"
        // matches; "first" means first in walk order.
        List<File> files = FileUtil.loopFiles(dir, f -> f.getName().toLowerCase().endsWith(suffix));
        return files.isEmpty() ? null : files.get(0).getAbsolutePath();
    }
}
