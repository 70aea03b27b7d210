/*
 * Hides a text string in an image's brightness and reads it back. Entry points take a file path or
 * encoded bytes, decode them into a Mat and hand it to embedWatermark or extractWatermark.
 * Embedding splits the image into 8x8 blocks of the Y (luminance) channel, takes every 16th block
 * in raster order, and forces the sign of DCT coefficient (3,3) to carry one bit. Extraction
 * repeats the same block walk and reads those signs. It then decodes the bits as UTF-8 or ASCII up
 * to a zero byte. Both sides depend on the same block size, skip interval, coefficient position
 * and most-significant-bit-first order.
 */
package com.garralin.ns.proxy.utils;

import org.bytedeco.javacpp.BytePointer;
import org.bytedeco.javacpp.IntPointer;
import org.bytedeco.javacpp.indexer.DoubleIndexer;
import org.bytedeco.opencv.opencv_core.Mat;
import org.bytedeco.opencv.opencv_core.MatVector;
import org.bytedeco.opencv.opencv_core.Rect;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static org.bytedeco.opencv.global.opencv_core.CV_64F;
import static org.bytedeco.opencv.global.opencv_core.dct;
import static org.bytedeco.opencv.global.opencv_core.idct;
import static org.bytedeco.opencv.global.opencv_core.merge;
import static org.bytedeco.opencv.global.opencv_core.split;
import static org.bytedeco.opencv.global.opencv_imgcodecs.IMREAD_UNCHANGED;
import static org.bytedeco.opencv.global.opencv_imgcodecs.IMWRITE_JPEG_QUALITY;
import static org.bytedeco.opencv.global.opencv_imgcodecs.IMWRITE_PNG_COMPRESSION;
import static org.bytedeco.opencv.global.opencv_imgcodecs.imdecode;
import static org.bytedeco.opencv.global.opencv_imgcodecs.imencode;
import static org.bytedeco.opencv.global.opencv_imgcodecs.imread;
import static org.bytedeco.opencv.global.opencv_imgcodecs.imwrite;
import static org.bytedeco.opencv.global.opencv_imgproc.COLOR_BGR2YUV;
import static org.bytedeco.opencv.global.opencv_imgproc.COLOR_YUV2BGR;
import static org.bytedeco.opencv.global.opencv_imgproc.cvtColor;

/**
 * Stateless helpers with only static methods; the logger is the only shared state.
 */
public class DCTWatermarkUtil {
    
    private static final Logger logger = LoggerFactory.getLogger(DCTWatermarkUtil.class);
    
    /**
     * 在图像上嵌入水印
     */
    public static boolean embedWatermarkToFile(String imagePath, String watermarkText, String outputPath) {
        // Any exception from decoding, embedding or writing is logged and turned into false, so
        // callers only ever see a boolean.
        try {
            // 读取原图（保持原始格式，包括透明通道）
            Mat image = imread(imagePath, IMREAD_UNCHANGED);
            // imread returns an empty Mat when the file is missing or cannot be decoded, so this
            // is the only failure signal before embedding.
            if (image.empty()) {
                logger.error("无法读取图像: {}", imagePath);
                return false;
            }
            
            // 嵌入水印
            Mat watermarkedImage = embedWatermark(image, watermarkText);
            
            // 确定输出格式和保存参数
            boolean hasAlpha = watermarkedImage.channels() == 4;
            String lowerPath = outputPath.toLowerCase();
            
            boolean success;
            // The format is chosen from the output path's extension, compared case-insensitively
            // through lowerPath, not from the input file's format.
            if (lowerPath.endsWith(".png")) {
                // PNG格式：无损压缩，保持透明度
                IntPointer params = new IntPointer(2);
                params.put(0, IMWRITE_PNG_COMPRESSION);
                // Level 9 is the highest PNG (zlib) level; PNG is lossless, so this only trades
                // encoding time for file size and leaves the embedded coefficients intact.
                params.put(1, 9); // 最高压缩级别
                success = imwrite(outputPath, watermarkedImage, params);
            } else if (lowerPath.endsWith(".jpg") || lowerPath.endsWith(".jpeg")) {
                // JPG格式：有损压缩
                IntPointer params = new IntPointer(2);
                params.put(0, IMWRITE_JPEG_QUALITY);
                // JPEG is lossy, so saved pixels differ slightly from the embedded ones;
                // extraction still works only while each marked coefficient stays above its 10.0
                // tolerance.
                params.put(1, 95); // 高质量
                success = imwrite(outputPath, watermarkedImage, params);
            } else {
                // 其他格式使用默认参数
                success = imwrite(outputPath, watermarkedImage);
            }
            
            if (success) {
                logger.info("水印嵌入成功，输出文件: {}", outputPath);
            } else {
                logger.error("保存水印图像失败: {}", outputPath);
            }
            
            return success;
            
        } catch (Exception e) {
            logger.error("嵌入水印时发生异常", e);
            return false;
        }
    }
    
    /**
     * 从水印图像中提取水印
     */
    public static String extractWatermarkFromFile(String imagePath, int maxBits) {
        // Returns an empty string on any failure, whereas the byte-array variant returns "---".
        try {
            // The default imread flag loads a three-channel BGR image, so a four-channel or
            // grayscale file reaches extractWatermark as three channels and takes its colour path.
            Mat image = imread(imagePath);
            if (image.empty()) {
                logger.error("无法读取图像: {}", imagePath);
                return "";
            }
            
            return extractWatermark(image, maxBits);
            
        } catch (Exception e) {
            logger.error("提取水印时发生异常", e);
            return "";
        }
    }
    
    /**
     * 从水印图像中提取水印（使用默认参数）
     */
    public static String extractWatermarkFromFile(String imagePath) {
        // 8000 is only an upper bound; extractWatermark caps it at what the image can hold.
        return extractWatermarkFromFile(imagePath, 8000); // 默认提取8000位
    }
    
    /**
     * 字节数组接口：在图像字节数组上嵌入水印
     */
    public static byte[] embedWatermarkToBytes(byte[] imageData, String watermarkText) {
        // On every failure the input bytes are returned unchanged rather than null, so a caller
        // cannot tell from the type alone whether a watermark was added.
        try {
            // 将字节数组转换为Mat（保持原始格式，包括透明通道）
            Mat image = bytesToMat(imageData);
            // imdecode inside bytesToMat yields an empty Mat for data it cannot parse.
            if (image.empty()) {
                logger.error("无法解析图像数据");
                return imageData; // 返回原数据
            }
            
            // 嵌入水印
            Mat watermarkedImage = embedWatermark(image, watermarkText);
            
            // 根据是否有透明通道选择输出格式
            boolean hasAlpha = watermarkedImage.channels() == 4;
            // The output format follows the channel count, not the input format. A three-channel
            // PNG comes back as JPEG at quality 85, and a one-channel grayscale image also becomes
            // JPEG.
            if (hasAlpha) {
                // 有透明通道，输出PNG
                return matToBytesWithQuality(watermarkedImage, ".png", 85);
            } else {
                // 无透明通道，输出JPG
                return matToBytesWithQuality(watermarkedImage, ".jpg", 85);
            }
            
        } catch (Exception e) {
            logger.error("嵌入水印到字节数组时发生异常", e);
            return imageData; // 返回原数据
        }
    }
    
    /**
     * 字节数组接口：从图像字节数组中提取水印
     */
    public static String extractWatermarkFromBytes(byte[] imageData, int maxBits) {
        try {
            // 将字节数组转换为Mat
            Mat image = bytesToMat(imageData);
            if (image.empty()) {
                logger.error("无法解析图像数据");
                // "---" marks a decode or extraction failure here, unlike the empty string used by
                // the file variant.
                return "---";
            }
            
            return extractWatermark(image, maxBits);
            
        } catch (Exception e) {
            logger.error("从字节数组提取水印时发生异常", e);
            return "---";
        }
    }
    
    /**
     * 字节数组接口：从图像字节数组中提取水印（使用默认参数）
     */
    public static String extractWatermarkFromBytes(byte[] imageData) {
        return extractWatermarkFromBytes(imageData, 8000); // 固定提取8000位
    }
    
    /**
     * 核心方法：在图像上嵌入水印
     */
    public static Mat embedWatermark(Mat image, String watermark) {
        // Returns a new Mat with the same channel count as the input. Only the Y channel is
        // altered; U, V and any alpha are carried over from the source.
        logger.info("开始嵌入水印: {}", watermark);
        
        int channels = image.channels();
        boolean hasAlpha = channels == 4;
        // Any channel count other than 3 or 4 takes the grayscale path, where the image itself is
        // treated as the luminance.
        boolean isColor = channels == 3 || channels == 4; // 支持RGB和RGBA
        
        // 获取用于水印处理的图像（灰度或Y通道）
        Mat luminance = new Mat();
        Mat alphaChannel = null;
        
        if (isColor) {
            // 分离BGR通道
            MatVector channels_list = new MatVector();
            split(image, channels_list);
            
            // The alpha plane is cloned before use and reattached at the end. The BGR planes are
            // merged into a three-channel image because the BGR-to-YUV conversion works on three
            // channels.
            if (hasAlpha) {
                // RGBA图像：保存alpha通道
                alphaChannel = channels_list.get(3).clone();
                // 合并BGR通道
                Mat bgrImage = new Mat();
                MatVector bgr_channels = new MatVector(3);
                bgr_channels.put(0, channels_list.get(0)); // B
                bgr_channels.put(1, channels_list.get(1)); // G
                bgr_channels.put(2, channels_list.get(2)); // R
                merge(bgr_channels, bgrImage);
                // 转换BGR到YUV
                Mat yuv = new Mat();
                cvtColor(bgrImage, yuv, COLOR_BGR2YUV);
                MatVector yuv_channels = new MatVector();
                split(yuv, yuv_channels);
                // Index 0 of the YUV split is Y; U and V are not used here and are rebuilt from
                // the original image later.
                luminance = yuv_channels.get(0);
            } else {
                // RGB图像：直接转换
                Mat yuv = new Mat();
                cvtColor(image, yuv, COLOR_BGR2YUV);
                MatVector yuv_channels = new MatVector();
                split(yuv, yuv_channels);
                luminance = yuv_channels.get(0);
            }
        } else {
            // 灰度图
            luminance = image.clone();
        }
        
        int rows = luminance.rows();
        int cols = luminance.cols();
        
        Mat floatMat = new Mat();
        // DCT in OpenCV works on floating-point data, and doubles let the ±80 coefficient changes
        // and the inverse transform run without clipping until the final conversion back.
        luminance.convertTo(floatMat, CV_64F);
        
        // 检测是否包含中文字符
        boolean hasChinese = false;
        // One character above 127 switches the whole string to UTF-8. Pure ASCII gives the same
        // bytes either way, e.g. "Hi" becomes 0x48 0x69 0x00, which is 24 bits including the
        // terminator.
        for (char c : watermark.toCharArray()) {
            if (c > 127) {  // 非ASCII字符
                hasChinese = true;
                break;
            }
        }
        
        // 将水印文本转换为二进制位
        boolean[] watermarkBits;
        if (hasChinese) {
            // 中文：使用UTF-8编码
            watermarkBits = stringToUTF8Bits(watermark);
        } else {
            // 英文：使用简单编码
            watermarkBits = stringToSimpleBits(watermark);
        }
        int watermarkIndex = 0;
        
        logger.info("水印位数: {}", watermarkBits.length);
        
        // 对每个8x8块进行处理
        int blockCount = 0;
        // blockCount runs across row boundaries, so every 16th block in raster order is used. A
        // 512x512 image has 64x64 = 4096 blocks, giving 256 bits: 32 bytes, i.e. 31 ASCII
        // characters plus the terminator.
        final int SKIP_BLOCKS = 16; // 每隔16个块嵌入一位
        
        // Writes through this indexer land directly in floatMat, which is later converted back
        // into the luminance plane.
        DoubleIndexer floatIndexer = floatMat.createIndexer();
        
        // Only whole 8x8 blocks are visited. For a width of 100, 12 blocks fit per row and the
        // last 4 columns are never touched. Both loops stop as soon as every bit is placed.
        for (int row = 0; row <= rows - 8 && watermarkIndex < watermarkBits.length; row += 8) {
            for (int col = 0; col <= cols - 8 && watermarkIndex < watermarkBits.length; col += 8) {
                
                // 隔块嵌入
                if (blockCount % SKIP_BLOCKS != 0) {
                    blockCount++;
                    continue;
                }
                // The counter advances on both paths so block numbering matches extractWatermark
                // exactly.
                blockCount++;
                
                // 提取8x8块
                Mat block = new Mat(floatMat, new Rect(col, row, 8, 8));
                
                // 对块进行DCT变换
                Mat dctBlock = new Mat();
                // block is a view into floatMat, but dct writes its result into a separate Mat.
                // The modified values therefore have to be copied back explicitly after the
                // inverse transform.
                dct(block, dctBlock);
                
                // 使用简单稳定的方法嵌入
                embedBitSimple(dctBlock, watermarkBits[watermarkIndex]);
                
                // 逆DCT变换
                Mat idctBlock = new Mat();
                idct(dctBlock, idctBlock);
                
                // 将块写回原图
                DoubleIndexer idctIndexer = idctBlock.createIndexer();
                // The inverse-transformed 8x8 values overwrite the block's region in floatMat
                // element by element. Without this copy the embedding would be lost.
                for (int i = 0; i < 8; i++) {
                    for (int j = 0; j < 8; j++) {
                        floatIndexer.put(row + i, col + j, idctIndexer.get(i, j));
                    }
                }
                
                watermarkIndex++;
            }
        }
        
        logger.info("水印嵌入完成: 嵌入了{}位", watermarkIndex);
        // A watermark too long for the image is still partly embedded, but its terminator is then
        // missing. Extraction will read up to its own cap and decode whatever follows.
        if (watermarkIndex < watermarkBits.length) {
            logger.warn("水印过长，图像容量不足: 需要{}位，仅嵌入{}位", watermarkBits.length, watermarkIndex);
        }
        
        // 将亮度通道转换回原始位深
        Mat watermarkedLuminance = new Mat();
        // convertTo back to the original depth rounds and saturates to that depth's range, so each
        // embedded coefficient is slightly perturbed before it is stored.
        floatMat.convertTo(watermarkedLuminance, luminance.depth());
        
        // 根据原图格式合并通道并转换回BGR格式
        if (isColor) {
            // The original image is split again so that the untouched U and V planes come from the
            // source pixels.
            MatVector channels_list = new MatVector();
            split(image, channels_list);
            
            // The alpha path repeats the colour conversion without alpha, swaps in the new Y plane
            // and then appends the saved alpha as the fourth channel.
            if (hasAlpha) {
                // 合并RGBA图像
                // 将水印亮度通道合并到YUV中
                Mat bgrImage = new Mat();
                MatVector bgr_channels = new MatVector(3);
                bgr_channels.put(0, channels_list.get(0)); // B
                bgr_channels.put(1, channels_list.get(1)); // G  
                bgr_channels.put(2, channels_list.get(2)); // R
                merge(bgr_channels, bgrImage);
                
                // 转换BGR到YUV
                Mat yuv = new Mat();
                cvtColor(bgrImage, yuv, COLOR_BGR2YUV);
                MatVector yuv_channels = new MatVector();
                split(yuv, yuv_channels);
                
                // 替换Y通道为水印后的亮度
                yuv_channels.put(0, watermarkedLuminance);
                
                // 合并YUV并转换回BGR
                Mat watermarkedYuv = new Mat();
                // merge needs planes of equal size and depth; watermarkedLuminance was converted
                // to the luminance depth, which matches the other YUV planes.
                merge(yuv_channels, watermarkedYuv);
                Mat watermarkedBgr = new Mat();
                // The YUV-to-BGR conversion rounds again, so the Y that extraction later
                // recomputes from these BGR values differs slightly from what was written.
                cvtColor(watermarkedYuv, watermarkedBgr, COLOR_YUV2BGR);
                
                // 分离BGR并添加alpha通道
                MatVector final_bgr_channels = new MatVector();
                split(watermarkedBgr, final_bgr_channels);
                
                MatVector final_channels = new MatVector(4);
                final_channels.put(0, final_bgr_channels.get(0)); // B
                final_channels.put(1, final_bgr_channels.get(1)); // G
                final_channels.put(2, final_bgr_channels.get(2)); // R
                final_channels.put(3, alphaChannel); // Alpha
                
                Mat finalImage = new Mat();
                merge(final_channels, finalImage);
                return finalImage;
            } else {
                // 合并RGB图像
                // 将原图转换为YUV
                Mat yuv = new Mat();
                // The RGB path builds a fresh three-plane vector with the new Y and the original U
                // and V, then converts it back to BGR.
                cvtColor(image, yuv, COLOR_BGR2YUV);
                MatVector yuv_channels = new MatVector();
                split(yuv, yuv_channels);
                
                // 替换Y通道（亮度）为水印后的亮度
                MatVector new_yuv_channels = new MatVector(3);
                new_yuv_channels.put(0, watermarkedLuminance);
                new_yuv_channels.put(1, yuv_channels.get(1));
                new_yuv_channels.put(2, yuv_channels.get(2));
                
                // 合并YUV通道并转换回BGR
                Mat watermarkedYuv = new Mat();
                merge(new_yuv_channels, watermarkedYuv);
                Mat result = new Mat();
                cvtColor(watermarkedYuv, result, COLOR_YUV2BGR);
                return result;
            }
        }
        
        // A grayscale input comes back as the watermarked luminance at its original depth.
        return watermarkedLuminance;
    }
    
    /**
     * 将单个位嵌入到DCT块中 - 简单稳定的方法
     */
    private static void embedBitSimple(Mat dctBlock, boolean bit) {
        // 只使用一个位置嵌入
        // (3,3)是DCT块中的中频区域
        final int COEF_X = 3;
        // Coefficient (3,3) of each chosen block carries the bit in its sign.
        final int COEF_Y = 3;
        
        DoubleIndexer indexer = dctBlock.createIndexer();
        
        // 获取当前系数值
        double coeff = indexer.get(COEF_X, COEF_Y);
        
        // 简单的量化策略：用系数符号表示位，幅值至少为阈值
        final double THRESHOLD = 80.0;
        
        if (bit) {
            // 位为1：系数设为不小于阈值的正值
            double newCoeff = Math.max(THRESHOLD, Math.abs(coeff) + THRESHOLD);
            // Because |coeff| is never negative, the second argument of Math.max always wins, so
            // the magnitude becomes |coeff| + 80. For a coefficient of -25, bit 1 gives 105.
            indexer.put(COEF_X, COEF_Y, newCoeff);
        } else {
            // 位为0：系数设为不大于负阈值的负值
            double newCoeff = -Math.max(THRESHOLD, Math.abs(coeff) + THRESHOLD);
            // Bit 0 mirrors bit 1, so the same coefficient of -25 gives -105. This leaves at least
            // 80 units of distance from zero on either side.
            indexer.put(COEF_X, COEF_Y, newCoeff);
        }
    }
    
    /**
     * 将字符串转换为UTF-8二进制位数组（支持中文）
     */
    private static boolean[] stringToUTF8Bits(String text) {
        try {
            // 添加结束标记
            byte[] utf8Bytes = (text + "\0").getBytes("UTF-8");
            // Eight bits per UTF-8 byte, terminator included. "水印" is two 3-byte characters plus
            // NUL: 7 bytes, 56 bits.
            boolean[] bits = new boolean[utf8Bytes.length * 8];
            
            for (int i = 0; i < utf8Bytes.length; i++) {
                for (int j = 0; j < 8; j++) {
                    // Bits are stored most significant first. The shift sign-extends bytes of 0x80
                    // and above, but & 1 keeps only the wanted bit, so multi-byte UTF-8 sequences
                    // encode correctly.
                    bits[i * 8 + j] = ((utf8Bytes[i] >> (7 - j)) & 1) == 1;
                }
            }
            
            logger.info("UTF-8编码: 原文='{}', 字节长度={}, 位长度={}", 
                       text, utf8Bytes.length, bits.length);
            return bits;
        } catch (Exception e) {
            logger.error("UTF-8编码失败，降级为ASCII", e);
            // 如果UTF-8编码失败，降级为简单ASCII编码
            return stringToSimpleBits(text);
        }
    }
    
    /**
     * 将字符串转换为简单二进制位数组（ASCII编码）
     */
    private static boolean[] stringToSimpleBits(String text) {
        // 添加结束标记
        String textWithEnd = text + "\0";
        // One 8-bit slot per char. Any char above 127 is written as 63 ('?'), so non-ASCII text
        // decoded this way cannot be recovered.
        boolean[] bits = new boolean[textWithEnd.length() * 8];
        
        for (int i = 0; i < textWithEnd.length(); i++) {
            char c = textWithEnd.charAt(i);
            // 只处理ASCII字符
            int charValue = c <= 127 ? (int) c : 63; // 非ASCII用?代替
            
            // 每个字符用8位表示
            for (int j = 0; j < 8; j++) {
                bits[i * 8 + j] = ((charValue >> (7 - j)) & 1) == 1;
            }
        }
        
        return bits;
    }
    
    /**
     * 从图像中提取水印
     */
    private static String extractWatermark(Mat watermarkedImage, int maxBits) {
        // Mirrors embedWatermark's luminance extraction and block walk, but never alters the
        // image. The result is whatever the decoders make of the bits read.
        logger.info("开始提取水印，最大位数: {}", maxBits);
        
        int channels = watermarkedImage.channels();
        boolean hasAlpha = channels == 4;
        boolean isColor = channels == 3 || channels == 4;
        
        // 获取用于水印提取的亮度通道
        Mat luminance = new Mat();
        
        if (isColor) {
            if (hasAlpha) {
                // 提取RGBA图像的BGR通道进行处理
                MatVector channels_list = new MatVector();
                split(watermarkedImage, channels_list);
                
                // 合并BGR通道并转换为YUV
                Mat bgrImage = new Mat();
                MatVector bgr_channels = new MatVector(3);
                bgr_channels.put(0, channels_list.get(0)); // B
                bgr_channels.put(1, channels_list.get(1)); // G
                bgr_channels.put(2, channels_list.get(2)); // R
                merge(bgr_channels, bgrImage);
                
                // 转换BGR到YUV
                Mat yuv = new Mat();
                cvtColor(bgrImage, yuv, COLOR_BGR2YUV);
                MatVector yuv_channels = new MatVector();
                split(yuv, yuv_channels);
                luminance = yuv_channels.get(0);
            } else {
                // RGB图像处理
                Mat yuv = new Mat();
                cvtColor(watermarkedImage, yuv, COLOR_BGR2YUV);
                MatVector channels_list = new MatVector();
                split(yuv, channels_list);
                luminance = channels_list.get(0);
            }
        } else {
            // Grayscale input is used as-is as the luminance, matching the embedding side.
            luminance = watermarkedImage.clone();
        }
        
        int rows = luminance.rows();
        int cols = luminance.cols();
        
        logger.info("提取图像尺寸: {}x{}, 通道数: {}, 有透明通道: {}", rows, cols, channels, hasAlpha);
        
        Mat floatMat = new Mat();
        luminance.convertTo(floatMat, CV_64F);
        
        final int SKIP_BLOCKS = 16; // 提取时也使用同样的间隔
        
        int maxPossibleBlocks = (rows / 8) * (cols / 8);
        // Capacity is the count of whole blocks divided by 16, rounded down. A 512x512 image gives
        // 4096 / 16 = 256 bits, so the default 8000 is cut to 256.
        int actualMaxBits = Math.min(maxBits, maxPossibleBlocks / SKIP_BLOCKS);
        boolean[] extractedBits = new boolean[actualMaxBits];
        int bitIndex = 0;
        int blockCount = 0;
        
        // The loop order and skip rule must stay identical to embedWatermark, or bits would be
        // read from blocks that were never marked.
        for (int row = 0; row <= rows - 8 && bitIndex < actualMaxBits; row += 8) {
            for (int col = 0; col <= cols - 8 && bitIndex < actualMaxBits; col += 8) {
                
                // 隔块提取，与嵌入时保持一致
                if (blockCount % SKIP_BLOCKS != 0) {
                    blockCount++;
                    continue;
                }
                blockCount++;
                
                // 提取对应的块
                Mat block = new Mat(floatMat, new Rect(col, row, 8, 8));
                
                // 进行DCT变换
                Mat dctBlock = new Mat();
                // Only the forward DCT is needed here, since the block is read and never written
                // back.
                dct(block, dctBlock);
                
                // 使用简单稳定的方法提取
                extractedBits[bitIndex] = extractBitSimple(dctBlock);
                
                bitIndex++;
            }
        }
        
        logger.info("水印提取完成: 提取了{}位", bitIndex);
        
        // 尝试解码
        String result;
        
        // 首先尝试UTF-8解码
        try {
            // UTF-8 decoding is tried first. Its result is kept only if it is non-empty and at
            // least 70% of its characters pass containsInvalidChars. Otherwise the same bits are
            // decoded as ASCII.
            result = utf8BitsToString(extractedBits);
            // 检查是否解码成功且合理
            if (!result.isEmpty() && !containsInvalidChars(result)) {
                // UTF-8解码成功
            } else {
                // UTF-8解码结果不合理，尝试ASCII
                logger.info("UTF-8解码结果无效，尝试ASCII解码");
                // The ASCII fallback also stops at the first zero byte. An empty UTF-8 result
                // caused by a leading zero byte therefore still ends as an empty string.
                result = simpleBitsToString(extractedBits);
            }
        } catch (Exception e) {
            // UTF-8解码失败，使用ASCII
            logger.info("UTF-8解码失败，使用ASCII解码");
            result = simpleBitsToString(extractedBits);
        }
        
        logger.info("提取的水印文本: '{}'", result);
        return result;
    }
    
    /**
     * 从DCT块中提取单个位 - 简单稳定的方法
     */
    private static boolean extractBitSimple(Mat dctBlock) {
        // 使用与嵌入相同的位置
        final int COEF_X = 3;
        // This must be the same coefficient position that embedBitSimple writes.
        final int COEF_Y = 3;
        
        DoubleIndexer indexer = dctBlock.createIndexer();
        
        // 获取系数值
        double coeff = indexer.get(COEF_X, COEF_Y);
        
        // 判断位：系数大于容差表示1，否则为0
        final double TOLERANCE = 10.0;
        // Values from -10 to 10 read as 0. An embedded 105 that drifts to 60 through rounding or
        // JPEG compression still reads as 1.
        boolean bit = coeff > TOLERANCE;
        
        // The guard skips the String.format call for every bit when debug logging is off.
        if (logger.isDebugEnabled()) {
            logger.debug("提取位: 系数={}, 结果={}", String.format("%.2f", coeff), bit);
        }
        
        return bit;
    }
    
    /**
     * 将UTF-8二进制位数组转换为字符串
     */
    private static String utf8BitsToString(boolean[] bits) {
        try {
            // 将位转换为字节
            int byteCount = bits.length / 8;
            byte[] bytes = new byte[byteCount];
            
            for (int i = 0; i < byteCount; i++) {
                byte b = 0;
                for (int j = 0; j < 8; j++) {
                    // 确保不越界
                    if (i * 8 + j < bits.length && bits[i * 8 + j]) {
                        b |= (1 << (7 - j));
                    }
                }
                bytes[i] = b;
                
                // 遇到结束标记，提前结束
                if (b == 0) {
                    // A zero first byte means no text, e.g. an empty watermark or a block whose
                    // coefficient read as non-positive eight times.
                    if (i == 0) {
                        // 第一个字节就是终止符，无有效数据
                        logger.debug("第一个字节就是终止符，无有效数据");
                        return "";
                    }
                    // 截取到终止符之前的部分
                    byte[] trimmed = new byte[i];
                    System.arraycopy(bytes, 0, trimmed, 0, i);
                    // new String with a charset replaces malformed UTF-8 with U+FFFD rather than
                    // throwing. containsInvalidChars then counts those as invalid, which is what
                    // triggers the ASCII fallback.
                    String result = new String(trimmed, "UTF-8");
                    logger.info("UTF-8解码成功: 字节数={}, 结果='{}'", trimmed.length, result);
                    return result;
                }
            }
            
            // 如果没有找到终止符，尝试解码整个数组
            String result = new String(bytes, "UTF-8");
            logger.info("UTF-8解码(无终止符): 字节数={}, 结果='{}'", bytes.length, result);
            return result;
            
        } catch (Exception e) {
            logger.error("UTF-8解码失败，降级为ASCII解码", e);
            // 如果UTF-8解码失败，尝试简单的ASCII解码
            return simpleBitsToString(bits);
        }
    }
    
    /**
     * 将简单的二进制位数组转换为字符串（ASCII编码）
     */
    private static String simpleBitsToString(boolean[] bits) {
        StringBuilder result = new StringBuilder();
        
        for (int i = 0; i < bits.length; i += 8) {
            // A trailing group shorter than 8 bits is ignored instead of being padded.
            if (i + 8 > bits.length) break; // 不足8位，忽略
            
            int charValue = 0;
            for (int j = 0; j < 8; j++) {
                if (bits[i + j]) {
                    charValue |= (1 << (7 - j));
                }
            }
            
            // 遇到结束标记
            if (charValue == 0) {
                break;
            }
            
            // 只保留可打印的ASCII字符
            if (charValue >= 32 && charValue <= 126) {
                result.append((char) charValue);
            } else if (charValue == 9 || charValue == 10 || charValue == 13) {
                // 保留制表符、换行符、回车符
                result.append((char) charValue);
            }
            // 其他不可打印字符忽略
        }
        
        logger.info("简单解码: 位数={}, 结果='{}'", bits.length, result.toString());
        return result.toString();
    }
    
    /**
     * 检查字符串是否包含无效字符
     */
    private static boolean containsInvalidChars(String str) {
        // An empty or null string counts as invalid, which sends extractWatermark to the ASCII
        // decoder.
        if (str == null || str.isEmpty()) {
            return true;
        }
        
        // 统计可识别字符的比例
        int validCount = 0;
        int totalCount = str.length();
        
        for (char c : str.toCharArray()) {
            // 可打印ASCII字符（字母、数字、标点、空格）
            if ((c >= 32 && c <= 126) || (c >= '\u0020' && c <= '\u007E') ||
                Character.isLetterOrDigit(c) || Character.isWhitespace(c)) {
                validCount++;
            }
            // 常用中文字符范围
            else if (c >= 0x4E00 && c <= 0x9FFF) {
                validCount++;
            }
        }
        
        // 如果有效字符比例低于70%，认为包含无效字符
        double validRatio = (double) validCount / totalCount;
        // With 10 characters, 3 of them U+FFFD, the valid ratio is exactly 0.7. That is not below
        // 0.7, so the UTF-8 result is kept.
        return validRatio < 0.7;
    }
    
    /**
     * 检查字符串是否有效（不包含乱码）
     */
    private static boolean isValidText(String text) {
        // A looser test than containsInvalidChars. Letters and digits outside ASCII and the CJK
        // block do not count here, and half printable characters is enough.
        if (text == null || text.isEmpty()) {
            return false;
        }
        
        // 统计可打印字符的比例
        int printableCount = 0;
        for (char c : text.toCharArray()) {
            // 可打印ASCII字符 (32-126) 或常用中文字符 (0x4E00-0x9FFF)
            if ((c >= 32 && c <= 126) || (c >= 0x4E00 && c <= 0x9FFF) || 
                Character.isWhitespace(c)) {
                printableCount++;
            }
        }
        
        // 如果可打印字符超过50%，认为是有效文本
        double printableRatio = (double) printableCount / text.length();
        // For "ab" followed by two U+FFFD characters the ratio is 0.5, which counts as valid.
        return printableRatio >= 0.5;
    }
    
    /**
     * 将图像字节数组转换为OpenCV Mat（保持原始格式，包括透明通道）
     */
    public static Mat bytesToMat(byte[] imageData) {
        // The Java array is wrapped in native memory and as a byte matrix that imdecode reads as
        // an encoded file. The channel count comes from the data, e.g. four for a PNG with
        // transparency.
        BytePointer bytePointer = new BytePointer(imageData);
        Mat mat = new Mat(bytePointer);
        // 使用IMREAD_UNCHANGED保持原始通道数（包括透明通道）
        return imdecode(mat, IMREAD_UNCHANGED);
    }
    
    /**
     * 将OpenCV Mat转换为图像字节数组
     */
    public static byte[] matToBytes(Mat image, String extension) {
        BytePointer buffer = new BytePointer();
        imencode(new BytePointer(extension), image, buffer);
        
        // imencode sizes the native buffer to the encoded output; its limit is the byte count
        // copied into the Java array.
        byte[] data = new byte[(int) buffer.limit()];
        buffer.get(data);
        return data;
    }
    
    /**
     * 将OpenCV Mat转换为图像字节数组（带质量参数）
     * @param image 图像矩阵
     * @param extension 格式(.jpg, .png等)
     * @param quality JPG质量(0-100)
     * @return 压缩后的字节数组
     */
    public static byte[] matToBytesWithQuality(Mat image, String extension, int quality) {
        BytePointer buffer = new BytePointer();
        
        // Extensions are compared exactly and case-sensitively, so ".JPG" falls through to default
        // encoding with no quality setting.
        if (".jpg".equals(extension) || ".jpeg".equals(extension)) {
            IntPointer params = new IntPointer(2);
            params.put(0, IMWRITE_JPEG_QUALITY);
            params.put(1, quality);
            imencode(new BytePointer(extension), image, buffer, params);
        } else if (".png".equals(extension)) {
            // quality is ignored for PNG. The 85 passed by embedWatermarkToBytes has no effect
            // there, and compression is always level 9.
            IntPointer params = new IntPointer(2);
            params.put(0, IMWRITE_PNG_COMPRESSION);
            params.put(1, 9); // PNG使用最高压缩级别
            imencode(new BytePointer(extension), image, buffer, params);
        } else {
            // Other extensions use OpenCV's defaults; imencode picks the encoder from the
            // extension string.
            imencode(new BytePointer(extension), image, buffer);
        }
        
        byte[] data = new byte[(int) buffer.limit()];
        buffer.get(data);
        return data;
    }
}
