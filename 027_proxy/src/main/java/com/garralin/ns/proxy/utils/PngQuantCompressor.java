/*
 * Compresses PNG images by running an external pngquant process with quality, speed and dithering
 * options. compressWithWatermark and compressStandard are fixed presets over compress. compress
 * builds the command line, drains the process output, waits for the exit code and logs the size
 * reduction. compressBytes wraps compress with temporary files so callers can pass byte arrays.
 * The executable path is one mutable static shared by every call, so setPngQuantPath affects all
 * later compressions and isPngQuantAvailable.
 */
package com.garralin.ns.proxy.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * pngquant 压缩工具类
 * <p>
 * 用于调用系统中的 pngquant 命令进行图片压缩
 */
public class PngQuantCompressor {
    
    private static final Logger logger = LoggerFactory.getLogger(PngQuantCompressor.class);
    
    // pngquant 可执行文件路径（可配置）
    private static String PNGQUANT_PATH = "pngquant";
    
    /**
     * 设置 pngquant 可执行文件路径
     */
    public static void setPngQuantPath(String path) {
        // The path is not checked here. A value that cannot be started makes compress hit an
        // IOException and return false.
        PNGQUANT_PATH = path;
    }
    
    /**
     * 压缩带水印的 PNG 图片
     * 
     * @param inputPath  输入图片路径
     * @param outputPath 输出图片路径
     * @return 是否压缩成功
     */
    public static boolean compressWithWatermark(String inputPath, String outputPath) {
        // 使用较高质量设置，确保水印清晰
        // --quality=85-95: 质量范围，保证水印清晰
        // --speed 1: 最慢但最高质量
        // --nofs: 禁用抖动，保持清晰边缘
        return compress(inputPath, outputPath, 85, 95, 1, true);
    }
    
    /**
     * 标准压缩
     * 
     * @param inputPath  输入图片路径
     * @param outputPath 输出图片路径
     * @return 是否压缩成功
     */
    public static boolean compressStandard(String inputPath, String outputPath) {
        // --quality=70-90: 平衡质量和压缩
        // --speed 3: 平衡速度和质量
        return compress(inputPath, outputPath, 70, 90, 3,false);
    }
    
    /**
     * 调用 pngquant 进行压缩
     * 
     * @param inputPath  输入图片路径
     * @param outputPath 输出图片路径
     * @param minQuality 最小质量 (0-100)
     * @param maxQuality 最大质量 (0-100)
     * @param speed      速度 (1-11, 1最慢但质量最好)
     * @param disableDithering 是否禁用抖动
     * @return 是否压缩成功
     */
    public static boolean compress(String inputPath, String outputPath,
                                   int minQuality, int maxQuality, int speed,boolean disableDithering) {
        try {
            File inputFile = new File(inputPath);
            // Only the input is checked in advance. Whether the output can be written is left to
            // pngquant and shows up in its exit code.
            if (!inputFile.exists()) {
                logger.error("输入文件不存在: {}", inputPath);
                return false;
            }
            
            // 构建命令
            ProcessBuilder pb = new ProcessBuilder();
            
            // The two commands differ only in dithering: the watermark preset passes --nofs, and
            // the standard preset passes --floyd=0.5.
            if (disableDithering) {
                // 对于水印图片，使用无抖动模式保持清晰边缘
                pb.command(
                        PNGQUANT_PATH,
                        "--quality=" + minQuality + "-" + maxQuality,
                        "--speed",
                        String.valueOf(speed),
                        "--nofs",           // 禁用抖动
                        "--force",          // 覆盖输出文件
                        "--output",
                        outputPath,
                        inputPath
                );
            } else {
                pb.command(
                        PNGQUANT_PATH,
                        "--quality=" + minQuality + "-" + maxQuality,
                        "--speed",
                        String.valueOf(speed),
                        "--floyd=0.5",      // 使用弗洛伊德-斯坦伯格抖动
                        "--force",          // 覆盖输出文件
                        "--output",
                        outputPath,
                        inputPath
                );
            }
            
            logger.info("执行 pngquant 压缩: {} -> {}", inputPath, outputPath);
            logger.debug("命令: {}", String.join(" ", pb.command()));
            
            // 执行命令
            Process process = pb.start();
            
            StringBuilder errorOutput = new StringBuilder();
            // Standard output is read to the end and logged at debug level. Standard error is then
            // gathered so it can be logged if the process fails.
            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(process.getInputStream()));
                 BufferedReader errorReader = new BufferedReader(
                    new InputStreamReader(process.getErrorStream()))) {
                // 读取标准输出
                String line;
                while ((line = reader.readLine()) != null) {
                    logger.debug("pngquant output: {}", line);
                }
                
                // 读取错误输出
                while ((line = errorReader.readLine()) != null) {
                    errorOutput.append(line).append("\n");
                }
            }
            
            // 等待完成
            int exitCode = process.waitFor();
            
            // Only exit code 0 counts as success. pngquant exits with a non-zero code and writes
            // nothing when the result would fall below the minimum quality.
            if (exitCode == 0) {
                File outputFile = new File(outputPath);
                long inputSize = inputFile.length();
                long outputSize = outputFile.length();
                // The ratio is the percentage saved. For example, 200000 bytes in and 50000 out
                // gives (1 - 0.25) * 100 = 75.00. A zero-byte input produces NaN in the log, which
                // does not affect the return value.
                double ratio = (1.0 - (double) outputSize / inputSize) * 100;
                
                logger.info("压缩成功: {} -> {} (压缩率: {}%)",
                        formatFileSize(inputSize),
                        formatFileSize(outputSize),
                        String.format("%.2f", ratio));
                return true;
            } else {
                logger.error("pngquant 执行失败，退出码: {}", exitCode);
                if (errorOutput.length() > 0) {
                    logger.error("错误信息: {}", errorOutput.toString());
                }
                return false;
            }
            
        } catch (IOException e) {
            logger.error("执行 pngquant 时发生 IO 异常", e);
            return false;
        } catch (InterruptedException e) {
            logger.error("pngquant 进程被中断", e);
            // The interrupt flag is set again so callers further up can still see that the thread
            // was interrupted.
            Thread.currentThread().interrupt();
            return false;
        }
    }
    
    /**
     * 压缩字节数组形式的图片
     * 
     * @param imageData 图片数据
     * @param minQuality 最小质量
     * @param maxQuality 最大质量
     * @return 压缩后的图片数据，失败返回原始数据
     */
    public static byte[] compressBytes(byte[] imageData, int minQuality, int maxQuality) {
        // The caller always gets bytes back: the compressed file on success, or the same input
        // array if anything fails. Speed 1 and no dithering are fixed here.
        Path tempInput = null;
        Path tempOutput = null;
        
        try {
            // 创建临时文件
            tempInput = Files.createTempFile("pngquant_input_", ".png");
            // The output file already exists once it has been created, so the --force flag in
            // compress is what lets pngquant overwrite it.
            tempOutput = Files.createTempFile("pngquant_output_", ".png");
            
            // 写入临时输入文件
            Files.write(tempInput, imageData);
            
            // 执行压缩
            boolean success = compress(tempInput.toString(), tempOutput.toString(),
                    minQuality, maxQuality, 1, true);
            
            if (success) {
                // 读取压缩后的数据
                return Files.readAllBytes(tempOutput);
            } else {
                logger.warn("压缩失败，返回原始数据");
                return imageData;
            }
            
        } catch (IOException e) {
            logger.error("压缩字节数组时发生异常", e);
            return imageData;
        } finally {
            // 清理临时文件
            try {
                if (tempInput != null) {
                    // Both temporary files are deleted in every case, including a failed
                    // compression or an exception.
                    Files.deleteIfExists(tempInput);
                }
                if (tempOutput != null) {
                    Files.deleteIfExists(tempOutput);
                }
            } catch (IOException e) {
                logger.warn("清理临时文件失败", e);
            }
        }
    }
    
    /**
     * 检查 pngquant 是否可用
     * 
     * @return 是否可用
     */
    public static boolean isPngQuantAvailable() {
        try {
            // Any failure to start the process, such as an executable that cannot be found, lands
            // in the catch and returns false. The output is not read; only the exit code counts.
            ProcessBuilder pb = new ProcessBuilder(PNGQUANT_PATH, "--version");
            Process process = pb.start();
            int exitCode = process.waitFor();
            return exitCode == 0;
        } catch (Exception e) {
            logger.debug("pngquant 不可用: {}", e.getMessage());
            return false;
        }
    }
    
    /**
     * 格式化文件大小
     */
    private static String formatFileSize(long size) {
        // Units are powers of 1024. For example, 1536 gives "1.50 KB" and 1048576 gives "1.00 MB".
        if (size < 1024) {
            return size + " B";
        } else if (size < 1024 * 1024) {
            return String.format("%.2f KB", size / 1024.0);
        } else {
            return String.format("%.2f MB", size / (1024.0 * 1024.0));
        }
    }
}
