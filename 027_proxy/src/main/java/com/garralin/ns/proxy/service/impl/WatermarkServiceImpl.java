/*
 * Decides whether a proxied image response should be watermarked, embeds a text mark in image
 * bytes, and reads that mark back. A call to addWatermark passes several gates in turn: empty
 * input, the enable-and-content-type check done by needWatermark, and random sampling unless
 * forced. It then either posts the image to an external HTTP service when a tile URL is
 * configured, or embeds the mark locally with a DCT routine on OpenCV Mats. Every embedding
 * failure falls back to returning the original bytes. Detection mirrors this: an external detect
 * URL, or DCT extraction otherwise, with "---" as the failure value.
 */
package com.garralin.ns.proxy.service.impl;

import cn.hutool.core.codec.Base64;
import cn.hutool.http.HttpUtil;

import com.alibaba.fastjson.JSONObject;
import com.garralin.ns.proxy.service.WatermarkService;
import com.garralin.ns.proxy.utils.DCTWatermarkUtil;
import com.garralin.ns.proxy.utils.PngQuantCompressor;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.bytedeco.opencv.opencv_core.Mat;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * 水印服务实现类
 */
@Service
public class WatermarkServiceImpl implements WatermarkService 
{
    private static final Logger logger = LoggerFactory.getLogger(WatermarkServiceImpl.class);
    
    /**
     * Master switch read by needWatermark; while false, that method never reports an image as
     * needing a watermark.
     */
    @Value("${watermark.enable:false}")
    private Boolean watermarkEnable;
    
    @Value("${watermark.tile-url:}")
    private String tileUrl;  // 瓦片的水印地址，用于外部水印服务，为空时使用DCT算法
    
    @Value("${watermark.detect-tile-url:}")
    private String detecttileUrl;  // 水印检测地址，用于外部水印服务，为空时使用DCT算法

    @Value("${watermark.user-info:}")
    private String defaultUserInfo;  // 默认用户信息
    
    @Value("${watermark.use-time-info:false}")
    private Boolean useTimeInfo;  // 是否使用日期时间信息
    
    // 随机水印相关配置
    @Value("${watermark.random.enable:false}")
    private Boolean randomWatermarkEnable;  // 是否启用随机水印
    
    /**
     * Compared against Random.nextDouble(), which lies in [0,1), so 0.3 lets roughly 30% of
     * non-forced images through; 0 skips them all and 1 or more marks them all.
     */
    @Value("${watermark.random.probability:0.3}")
    private Double watermarkProbability;  // 添加水印的概率
    
    // pngquant 压缩配置
    @Value("${watermark.pngquant.enable:false}")
    private Boolean pngQuantEnable;  // 是否启用pngquant压缩
    
    @Value("${watermark.pngquant.path:pngquant}")
    private String pngQuantPath;  // pngquant可执行文件路径
    
    /**
     * These two bounds are passed unchanged to the compressor as its minimum and maximum quality.
     */
    @Value("${watermark.pngquant.quality-min:85}")
    private Integer pngQuantMinQuality;  // pngquant最小质量
    
    @Value("${watermark.pngquant.quality-max:95}")
    private Integer pngQuantMaxQuality;  // pngquant最大质量
    
    /**
     * One generator per service instance, shared by every request that reaches
     * shouldAddWatermarkRandomly.
     */
    private final Random random = new Random();
    
    @Override
    public boolean needWatermark(HttpServletResponse response) 
    {
        if (!watermarkEnable) 
        {
            return false;
        }
        
        // Only the response's declared content type is checked, so an image sent without an
        // "image/" type, or with no content type set, is not selected.
        String contentType = response.getContentType();
        if (contentType != null && contentType.startsWith("image/")) 
        {
            return true;
        }
        
        return false;
    }
    
    @Override
    public boolean shouldAddWatermarkRandomly() 
    {
        if (!randomWatermarkEnable) 
        {
            // 如果未启用随机水印，则始终添加水印
            return true;
        }
        // Example with the default threshold 0.3: a draw of 0.25 gives true and the image is
        // marked, while a draw of 0.31 gives false.
        double randomValue = random.nextDouble();
        boolean shouldAdd = randomValue < watermarkProbability;
        
        if (logger.isDebugEnabled()) 
        {
            logger.debug("随机水印判断: 随机值={}, 概率阈值={}, 是否添加水印={}", randomValue, watermarkProbability, shouldAdd);
        }
        
        return shouldAdd;
    }
    
    @Override
    public byte[] addWatermark(byte[] imageData, String userInfo,HttpServletRequest request, Boolean ismustdo) throws Exception 
    {
        // Null or empty input is returned as is, before any random draw or remote call is made.
        if (imageData == null || imageData.length == 0) 
        {
            return imageData;
        }
        
        // 如果ismustdo为false且随机判断不通过，则直接返回原图片
        if (!ismustdo && !shouldAddWatermarkRandomly()) 
        {
            if (logger.isDebugEnabled()) 
            {
                logger.debug("随机水印判断：跳过水印处理，提高性能");
            }
            return imageData;
        }

        // Failures from either path are swallowed here, so callers receive the original bytes
        // instead of an exception.
        try 
        {
            // 如果配置了外部水印服务地址，则使用外部服务
            if (StringUtils.isNotBlank(tileUrl)) 
            {
                return addWatermarkByExternalService(imageData,userInfo);
            } 
            else 
            {
                logger.debug("使用DCT算法添加水印");
                return addWatermarkByDCT(imageData,userInfo);
            }
        } 
        catch (Exception e) 
        {
            logger.error("添加水印时发生异常", e);
            // 水印添加失败时返回原图片，不影响正常功能
            return imageData;
        }
    }

    @Override
    public byte[] addWatermark(byte[] imageData, String userInfo,HttpServletRequest request) throws Exception 
    {
        // Uses non-forced mode, so the random sampling gate applies.
        return addWatermark(imageData,userInfo,request,false);
    }

    @Override
    public String detectWatermark(byte[] imageData) 
    {
        // "---" is the shared "no result" value, returned for empty input, for any exception, and
        // by both detection paths when they cannot read a mark.
        if (imageData == null || imageData.length == 0) 
        {
            return "---";
        }
                
        try 
        {
            // 如果配置了外部水印检测地址，则使用外部服务
            if (StringUtils.isNotBlank(detecttileUrl)) 
            {
                return detectWatermarkByExternalService(imageData);
            } 
            else 
            {
                logger.debug("使用DCT算法检测水印");
                return detectWatermarkByDCT(imageData);
            }
        } 
        catch (Exception e) 
        {
            logger.error("添加水印时发生异常", e);
            // 水印检测失败时返回"---"
            return "---";
        }
    }



    /**
     * Sends the image as Base64 in a form post with fields "userInfor" and "data", and expects
     * JSON back with "code", "msg" and a Base64 "data" field.
     */
    private byte[] addWatermarkByExternalService(byte[] imageData, String userInfo) throws Exception 
    {
        long startTime = System.currentTimeMillis();
        
        try 
        {
            // 将图片数据转换为Base64编码
            String base64Image = Base64.encode(imageData);
            
            // 准备请求参数
            Map<String, Object> params = new HashMap<>();
            // 用户信息
            if(StringUtils.isEmpty(userInfo)) {
                // A null or empty caller value is replaced by the configured default, which may
                // itself be empty.
                userInfo = defaultUserInfo; // 使用默认用户信息
            }
            
            // 如果启用了时间信息，则添加当前日期时间
            if (useTimeInfo) 
            {
                LocalDateTime now = LocalDateTime.now();
                DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
                String formattedDateTime = now.format(formatter);
                // The mark becomes the user text, a space, and the local time in yyyy-MM-dd
                // HH:mm:ss form, so the same user gets a different mark each second.
                userInfo = userInfo + " " + formattedDateTime;
            }
            
            params.put("userInfor", userInfo);
            params.put("data", base64Image);
            
            logger.debug("调用外部水印服务: {}, 原始图片大小: {}KB", tileUrl, imageData.length / 1024);
            
            // 发送请求
            String response = HttpUtil.post(tileUrl, params);

            // Reached when the body is blank; nothing is returned here, so control falls through
            // to the warning and the original image.
            if (!StringUtils.isNotBlank(response)) 
            {
                logger.warn("外部水印服务返回空响应");

            }
            else {
                try
                {
                    JSONObject jsonResponse = JSONObject.parseObject(response);
                    // Only the string "0" counts as success. A missing field or a parse error
                    // throws, is caught by the inner handler, and also ends with the original
                    // image.
                    if(!jsonResponse.getString("code").equals("0")){
                        logger.warn("外部水印服务返回失败: {}", jsonResponse.getString("msg"));
                    }
                    else {
                        String watermarkedBase64 =jsonResponse.getString("data");
                        // A successful code with a blank "data" field is not treated as a result;
                        // the original image is returned.
                        if(StringUtils.isNotBlank(watermarkedBase64)){
                            // 将返回的base64字符串解码为字节数组
                            byte[] result = Base64.decode(watermarkedBase64);
                            long endTime = System.currentTimeMillis();
                            logger.info("外部水印服务处理成功，原始大小: {}KB, 水印后大小: {}KB, 压缩比: {}, 耗时: {}ms",
                                    imageData.length / 1024,
                                    result.length / 1024,
                                    String.format("%.2f", (double) result.length / imageData.length),
                                    endTime - startTime);
                            return result;
                        }
                    }
                }
                catch (Exception e)
                {
                    logger.error("解析外部水印服务响应失败", e);
                }
            }
        } 
        catch (Exception e) 
        {
            logger.error("调用外部水印服务异常: {}", e.getMessage(), e);
        }
        // 如果调用失败，返回原始图片
        logger.warn("外部水印服务处理失败，返回原始图片");
        return imageData;
    }
    
    /**
     * 使用DCT频域算法添加水印
     * 
     * @param imageData 图片数据
     * @param userInfo 用户信息
     * @return 添加水印后的图片数据
     * @throws Exception 处理过程中的异常
     */
    private byte[] addWatermarkByDCT(byte[] imageData, String userInfo) throws Exception 
    {
        // Decodes, embeds, re-encodes and optionally pngquant-compresses the image, freeing both
        // native Mats in the finally block on every exit, including the early return for
        // undecodable data.
        long startTime = System.currentTimeMillis();
        
        // 将字节数组转换为OpenCV Mat
        Mat image = DCTWatermarkUtil.bytesToMat(imageData);
        
        Mat watermarkedImage = null;
        try
        {
            // An empty Mat means the bytes could not be decoded as an image, so the input is
            // returned unchanged.
            if (image.empty()) 
            {
                logger.warn("无法解析图片数据");
                return imageData;
            }
        
            // 准备水印信息
            if(StringUtils.isEmpty(userInfo)) 
            {
                userInfo = defaultUserInfo;
            }
        
            // 如果启用了时间信息，则添加当前日期时间
            if (useTimeInfo) 
            {
                LocalDateTime now = LocalDateTime.now();
                DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
                String formattedDateTime = now.format(formatter);
                userInfo = userInfo + " " + formattedDateTime;
            }
        
            // 嵌入水印
            watermarkedImage = DCTWatermarkUtil.embedWatermark(image, userInfo);
        
            // 根据输入数据或通道数决定输出格式
            int channels = watermarkedImage.channels();
            // Checks the input's file signature, not the decoded image, so this records what
            // format the caller sent.
            boolean isPng = isPngFormat(imageData);
            String extension;
        
            // Example: a 3-channel JPEG input ends in the final branch and is written as .jpg; a
            // 4-channel image is written as .png whatever its input format.
            if (channels == 4) 
            {
                // 4通道图像（BGRA），必须保存为PNG以支持透明度
                extension = ".png";
            } 
            else if (channels == 1) 
            {
                // 单通道图像（灰度），建议保存为PNG
                extension = ".png";
            } 
            else if (isPng) 
            {
                // 输入是PNG格式，保持PNG格式输出
                extension = ".png";
            } 
            else 
            {
                // RGB图像且输入非PNG，保存为JPG
                extension = ".jpg";
            }
        
            // 转换为字节数组
            byte[] result;
            // Both branches pass quality 85; only the PNG branch can go on to pngquant.
            if (".jpg".equals(extension)) 
            {
                // JPG格式使用85%质量
                result = DCTWatermarkUtil.matToBytesWithQuality(watermarkedImage, extension, 85);
            }
            else
            {
                // PNG等其他格式
                result = DCTWatermarkUtil.matToBytesWithQuality(watermarkedImage, extension, 85);
            
                // 如果是PNG格式且启用了pngquant，使用pngquant进一步压缩
                if (pngQuantEnable && isPng) 
                {
                    result = compressWithPngQuant(result, userInfo);
                }
            }
        
            long endTime = System.currentTimeMillis();
            logger.info("DCT水印添加成功，输出格式: {}, 通道数: {}, 原始大小: {}KB, 水印后大小: {}KB, 压缩比: {}, 耗时: {}ms",
                    extension,
                    channels,
                    imageData.length / 1024,
                    result.length / 1024,
                    String.format("%.2f", (double) result.length / imageData.length),
                    endTime - startTime);
        
            return result;
        }
        finally
        {
            if (watermarkedImage != null)
            {
                watermarkedImage.release();
            }
            // The source Mat is released after the watermarked one; it is not null here, since a
            // failure in bytesToMat happens before the try is entered.
            image.release();
        }
    }
    
    /**
     * 使用pngquant压缩PNG图片
     * 
     * @param pngData PNG图片数据
     * @param watermark 水印文字
     * @return 压缩后的PNG数据
     */
    private byte[] compressWithPngQuant(byte[] pngData, String watermark) 
    {
        // Every failure path inside returns the uncompressed PNG, so callers always get usable
        // bytes.
        try 
        {
            // 设置pngquant路径
            PngQuantCompressor.setPngQuantPath(pngQuantPath);
            
            // 检查pngquant是否可用
            if (!PngQuantCompressor.isPngQuantAvailable()) 
            {
                logger.warn("pngquant不可用，跳过压缩。请确保已安装pngquant: {}", pngQuantPath);
                return pngData;
            }
            
            // 执行压缩
            long beforeSize = pngData.length;
            byte[] compressed = PngQuantCompressor.compressBytes(pngData, pngQuantMinQuality, pngQuantMaxQuality);
            long afterSize = compressed.length;
            // Percent saved: 200KB down to 150KB gives (1 - 0.75) × 100 = 25.00.
            double reduction = (1.0 - (double) afterSize / beforeSize) * 100;
            
            logger.info("pngquant压缩完成: {}KB -> {}KB (减少 {}%)", 
                    beforeSize / 1024, afterSize / 1024, String.format("%.2f", reduction));
            
            // 验证压缩后的水印是否存在（可选）
            if (watermark != null && !watermark.isEmpty()) 
            {
                String extracted = DCTWatermarkUtil.extractWatermarkFromBytes(compressed);
                if (watermark.equals(extracted)) 
                {
                    logger.debug("pngquant压缩后水印验证成功: '{}'", extracted);
                } 
                else 
                {
                    logger.warn("pngquant压缩后水印验证失败，期望: '{}', 实际: '{}', 使用未压缩版本",
                            watermark, extracted);
                    return pngData;
                }
            }
            
            return compressed;
        } 
        catch (Exception e) 
        {
            logger.error("pngquant压缩失败，使用未压缩版本", e);
            return pngData;
        }
    }
    
    /**
     * 判断是否为PNG格式
     * 
     * @param imageData 图片数据
     * @return true表示PNG格式，false表示其他格式
     */
    private boolean isPngFormat(byte[] imageData) 
    {
        // At least eight bytes are needed to compare against the full signature; shorter input
        // counts as not PNG.
        if (imageData == null || imageData.length < 8) 
        {
            return false;
        }
        
        // PNG文件签名: 89 50 4E 47 0D 0A 1A 0A
        byte[] pngHeader = {(byte) 0x89, 0x50, 0x4E, 0x47, 0x0D, 0x0A, 0x1A, 0x0A};
        
        // Compares byte by byte and stops at the first mismatch.
        for (int i = 0; i < pngHeader.length; i++) 
        {
            if (imageData[i] != pngHeader[i]) 
            {
                return false;
            }
        }
        
        return true;
    }
    
    /**
     * 使用外部水印服务检测水印
     *
     * @param imageData 图片数据
     * @return 提取的水印文字，检测失败时返回"---"
     */
    private String detectWatermarkByExternalService(byte[] imageData) throws Exception 
    {
        // 将图片数据转换为Base64编码
        String base64Image = Base64.encode(imageData);

        // 准备请求参数
        Map<String, Object> params = new HashMap<>();
        params.put("data", base64Image);

        // 发送请求
        String response = HttpUtil.post(detecttileUrl, params);
        if (StringUtils.isNotBlank(response))
        {
            try
            {
                JSONObject jsonResponse = JSONObject.parseObject(response);
                // A success code is required before reading "data"; a missing code or malformed
                // JSON ends in the catch below.
                if(!jsonResponse.getString("code").equals("0")){
                    logger.warn("外部水印服务返回失败: {}", jsonResponse.getString("msg"));
                }
                else {
                    String jsonStr =jsonResponse.getString("data");
                    if(StringUtils.isNotBlank(jsonStr)){
                        // The "data" field is itself a JSON string and is parsed a second time to
                        // reach "userInfor", so the returned value may be null if that key is
                        // absent.
                        JSONObject data = JSONObject.parseObject(jsonStr);
                        return data.getString("userInfor");
                    }
                }
            }
            catch (Exception e)
            {
                logger.error("解析外部水印服务响应失败", e);
            }
        }
        // 如果调用失败，返回"---"
        logger.warn("外部水印服务处理失败，返回原始图片");
        return "---";
    }

    
    /**
     * 使用DCT算法检测水印
     *
     * @param imageData 图片数据
     * @return 提取的水印文字，图片无法解析时返回"---"
     */
    private String detectWatermarkByDCT(byte[] imageData) throws Exception 
    {

        // 将字节数组转换为OpenCV Mat
        Mat image = DCTWatermarkUtil.bytesToMat(imageData);

        // The image is decoded only to confirm the bytes are readable; it is released on both
        // paths before extraction starts.
        if (image.empty())
        {
            image.release();
            logger.warn("无法解析图片数据");
            return "---";
        }
        image.release();

        // 尝试提取水印文字
        String watermarkedStr = DCTWatermarkUtil.extractWatermarkFromBytes(imageData);

        logger.debug("DCT水印提取成功");
        return watermarkedStr;

    }

}
