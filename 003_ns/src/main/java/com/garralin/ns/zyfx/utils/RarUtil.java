/*
 * Extracts RAR archives through 7-Zip-JBinding and checks whether their entries are encrypted. The
 * two unrar overloads open an archive, pass every item index to an ExtractCallback in one call,
 * and return the output directory, or null on any exception; the one-argument form derives that
 * directory from the archive's location. unRar walks the item list itself, writes each file chunk
 * by chunk, skips folders, and reports success only if every item was written or was a folder.
 * checkPwdRar5 opens an archive without a password and scans its entries for the encrypted flag.
 * Every method is static and no state is shared.
 */
package com.garralin.ns.zyfx.utils;

import cn.hutool.core.io.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;

import net.sf.sevenzipjbinding.ExtractOperationResult;
import net.sf.sevenzipjbinding.IInArchive;
import net.sf.sevenzipjbinding.IInStream;
import net.sf.sevenzipjbinding.SevenZip;
import net.sf.sevenzipjbinding.SevenZipException;
import net.sf.sevenzipjbinding.impl.RandomAccessFileInStream;
import net.sf.sevenzipjbinding.simple.ISimpleInArchive;
import net.sf.sevenzipjbinding.simple.ISimpleInArchiveItem;

import org.apache.commons.compress.archivers.ArchiveException;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;

public class RarUtil {

    /**
     * rar解压
     *
     * @param sourceRar 压缩文件
     * @return 解压文件File句柄
     */
    public static File unrar(File sourceRar) throws IOException, ArchiveException {
        // The output directory sits beside the archive and takes its main name: for /data/pack.rar
        // the target is /data/pack.
        File unRarFile = FileUtil.file(sourceRar.getParentFile(), FileUtil.mainName(sourceRar));
        return unrar(sourceRar, unRarFile.getAbsolutePath());
    }

    /**
     * rar解压
     *
     * @param sourceRar     压缩文件
     * @param unRarFilePath 解压目录
     * @return 解压文件File句柄
     */
    public static File unrar(File sourceRar, String unRarFilePath) throws IOException, ArchiveException {
        // The inner finally closes the archive before try-with-resources closes the file. Any
        // exception, including a failed open, is printed and becomes a null return.
        try (RandomAccessFile randomAccessFile = new RandomAccessFile(sourceRar, "r")) {
            // A null format makes the library detect the archive type from the stream content.
            IInArchive inArchive = SevenZip.openInArchive(null, new RandomAccessFileInStream(randomAccessFile));
            try {
                // Builds the index list 0..n-1 so one extract call covers every item; a 3-item
                // archive gives {0, 1, 2}.
                int[] in = new int[inArchive.getNumberOfItems()];
                for (int i = 0; i < in.length; i++) {
                    in[i] = i;
                }
                // The false argument turns test mode off, so items are really extracted rather
                // than only verified.
                inArchive.extract(in, false, new ExtractCallback(inArchive, unRarFilePath)); // Extract all items
            } finally {
                inArchive.close();
            }
            // The File is built from the path string alone and is not checked for existence.
            return new File(unRarFilePath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 解压rar5和rar4
     *
     * @param rarDir  路径
     * @param outDir  解压路径
     * @param passWord 密码
     */
    public static boolean unRar(String rarDir, String outDir, String passWord) {
        // Both handles are declared outside the try so the finally block can close whichever ones
        // were opened, the archive before the file it reads.
        RandomAccessFile raf = null;
        IInArchive iInArchive = null;

        try {
            raf = new RandomAccessFile(rarDir, "r");
            // A non-blank password is used for opening; null, empty or whitespace-only passwords
            // open the archive without one.
            if(StringUtils.isNotBlank(passWord)) {
                iInArchive = SevenZip.openInArchive(null, new RandomAccessFileInStream(raf), passWord);
            } else {
                iInArchive = SevenZip.openInArchive(null, new RandomAccessFileInStream(raf));
            }
            ISimpleInArchive simpleInArchive = iInArchive.getSimpleInterface();
            //已成功解压的文件数，不含文件夹
            int fileCout = 0;
            //所有子文件，包含文件夹
            int itemCout = simpleInArchive.getArchiveItems().length;
            // Folders are counted separately so the final check can require every item to be
            // accounted for.
            int folderCout = 0;
            for (final ISimpleInArchiveItem item : simpleInArchive.getArchiveItems()) {
                // One-element arrays let the extraction lambdas update these values, since locals
                // captured by a lambda must be effectively final.
                final int[] hash = new int[] { 0 };
                if (!item.isFolder()) {
                    ExtractOperationResult result;
                    final long[] sizeArray = new long[1];
                    // Files go under the parent of outDir, not outDir itself: for outDir D:\a\out
                    // the base is D:\a\ and entry x\y.txt lands at D:\a\x\y.txt. If outDir has no
                    // backslash, lastIndexOf gives -1, substring throws, and the outer catch
                    // returns false.
                    String outFileTmpPath = outDir.substring(0, outDir.lastIndexOf("\\")) + "\\";
                    File outFile = new File(outFileTmpPath + item.getPath());
                    // An entry whose canonical path leaves the base directory ends the loop; that
                    // item stays uncounted, so the method returns false.
                    if (!isWithinDirectory(new File(outFileTmpPath), outFile)) {
                        break; //失败则退出
                    }
                    File parent = outFile.getParentFile();
                    // If the parent cannot be created, the item is neither written nor counted, so
                    // the loop goes on but the final check fails.
                    if (parent.exists() || parent.mkdirs()) {
                        new FileOutputStream(outFile).close();
                        if(StringUtils.isNotBlank(passWord)) {
                            // A SevenZipException thrown by the consumer leaves extractSlow as an
                            // exception, so the outer catch returns false.
                            result = item.extractSlow(data -> {
                                // This runs once per chunk. Append mode joins the chunks in order;
                                // the file is emptied before extraction of the item starts.
                                try (FileOutputStream fos = new FileOutputStream(outFile, true)) {
                                    IOUtils.write(data, fos);
                                } catch (Exception e) {
                                    // A write error is printed and stops extraction of the item.
                                    e.printStackTrace();
                                    throw new SevenZipException("Write failed: " + outFile, e);
                                }
                                hash[0] ^= Arrays.hashCode(data); // Consume data
                                sizeArray[0] += data.length;
                                return data.length; // Return amount of consumed data
                            }, passWord); // Extract item
                        } else {
                            // Same consumer as the password branch, used for archives opened
                            // without a password.
                            result = item.extractSlow(data -> {
                                try (FileOutputStream fos = new FileOutputStream(outFile, true)) {
                                    IOUtils.write(data, fos);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    throw new SevenZipException("Write failed: " + outFile, e);
                                }
                                hash[0] ^= Arrays.hashCode(data); // Consume data
                                sizeArray[0] += data.length;
                                return data.length; // Return amount of consumed data
                            }); // Extract item
                        }

                        // Any non-OK result ends the loop with the current item uncounted, so the
                        // method returns false.
                        if (result == ExtractOperationResult.OK) {
                            fileCout++;
                        } else {
                            break; //失败则退出
                        }
                    }
                } else {
                    folderCout++;
                }
            }
            // Success requires every item to be counted: for 5 items including 2 folders, all 3
            // files must extract OK.
            if (fileCout + folderCout == itemCout) {
                new File(rarDir).getName();
                return true;
            }
            return false;
        } catch (Exception e) {
            // Every exception, from opening, path handling or extraction, maps to false without
            // being printed.
            return false;
        } finally {
            // Close failures are printed and do not change the value already being returned.
            try {
                if (iInArchive != null) {
                    iInArchive.close();
                }
                if (raf != null) {
                    raf.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }



    /**
     * Compares canonical paths, so .. segments and symbolic links are resolved first. Appending
     * the separator keeps sibling names apart: base /a/b accepts /a/b/c.txt but not /a/bc/c.txt.
     */
    private static boolean isWithinDirectory(File baseDir, File file) throws IOException {
        String base = baseDir.getCanonicalPath();
        String target = file.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.startsWith(prefix);
    }

    /**
     * 检测.rar/.rar文件是否需要密码进行解压
     */
    public static boolean checkPwdRar5(String rarFilePath) {
        // Returns true only when the archive opens without a password and at least one entry
        // carries the encrypted flag. An archive that cannot be opened, or whose flag check fails,
        // prints the error message and yields false.
        IInArchive inArchive = null;
        IInStream stream = null;
        try {
            File rarFile = new File(rarFilePath);
            RandomAccessFile randomAccessFile = new RandomAccessFile(rarFile, "r");
            // 创建IInStream实例
            stream = new RandomAccessFileInStream(randomAccessFile);

            // 打开.rar文件
            inArchive = SevenZip.openInArchive(null, stream);

            ISimpleInArchive simpleInArchive = inArchive.getSimpleInterface();
            // 获取RAR文件中的条目
            ISimpleInArchiveItem[] items = simpleInArchive.getArchiveItems();

            // 检查是否有需要密码的条目
            boolean requiresPassword = Arrays.stream(items).anyMatch(item -> {
                try {
                    return item.isEncrypted();
                } catch (SevenZipException e) {
                    // anyMatch cannot throw checked exceptions, so the flag read is wrapped; the
                    // outer catch turns it into false.
                    throw new RuntimeException(e);
                }
            });

            // 输出结果
            if (requiresPassword) {
                System.out.println("RAR文件带有密码！");
                return true;
            } else {
                System.out.println("RAR文件没有密码。");
                return false;
            }
        } catch (Exception e) {
            System.out.println("检测rar5异常" + e.getMessage());
        } finally {
            // A failure while closing is rethrown unchecked from the finally block, which replaces
            // the method's return value.
            if (inArchive != null) {
                try {
                    inArchive.close();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
            if (stream != null) {
                try {
                    stream.close();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        }
        return false;
    }

}
