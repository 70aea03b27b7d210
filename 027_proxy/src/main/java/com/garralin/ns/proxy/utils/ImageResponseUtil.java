/*
 * Writes a BufferedImage to the servlet response as PNG, optionally passing it through
 * WatermarkService first. The watermark path runs only when watermark.enable is true, the optional
 * service bean exists, and the service says the response needs a watermark. If watermarking
 * throws, the original image is written instead.
 */
package com.garralin.ns.proxy.utils;

import com.garralin.ns.proxy.service.WatermarkService;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * 图片响应工具类
 * 统一处理图片写入响应，避免重复代码
 */
@Component
public class ImageResponseUtil {

    private static final Logger log = LoggerFactory.getLogger(ImageResponseUtil.class);

    @Value("${watermark.enable:false}")
    private Boolean watermarkEnable;

    /**
     * The bean is optional, so this field may be null and writeImageResponse checks it before use.
     */
    @Autowired(required = false)
    private WatermarkService watermarkService;

    /**
     * 统一的图片响应方法，自动处理水印
     *
     * @param image 要响应的图片
     * @param userInfo 用户信息（用于水印）
     * @param request HTTP请求对象
     * @param response HTTP响应对象
     * @throws Exception 如果图片写入失败
     */
    public void writeImageResponse(BufferedImage image, String userInfo, HttpServletRequest request, HttpServletResponse response) throws Exception {
        if (image == null) {
            throw new IllegalArgumentException("图片对象不能为空");
        }

        // 设置Content-Type
        response.setContentType("image/png");

        // The null check comes before needWatermark, so the short-circuit never calls a method on
        // a missing service.
        if (!watermarkEnable || watermarkService == null || !watermarkService.needWatermark(response)) {
            writeImageDirect(image, response);
        } else {
            // 需要水印：先写入内存，然后添加水印
            writeImageWithWatermark(image, userInfo, request, response);
        }
    }

    /**
     * 直接写入图片（无水印）
     */
    private void writeImageDirect(BufferedImage image, HttpServletResponse response) throws Exception {
        // try-with-resources closes the response stream, which ends the body; nothing can be
        // written after this method returns.
        try (OutputStream outputStream = response.getOutputStream()) {
            ImageIO.write(image, "png", outputStream);
            outputStream.flush();
        }
    }

    /**
     * 带水印的图片写入
     */
    private void writeImageWithWatermark(BufferedImage image, String userInfo, HttpServletRequest request, HttpServletResponse response) throws Exception {
        try {
            // 将图片写入内存
            try (ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
                // The PNG is encoded into memory first because the service works on a byte array
                // and the final length is needed for Content-Length.
                ImageIO.write(image, "png", baos);
                byte[] imageData = baos.toByteArray();

                // 添加水印
                byte[] watermarkedData = watermarkService.addWatermark(imageData, userInfo, request);

                // 输出到response
                response.setContentLength(watermarkedData.length);
                try (OutputStream outputStream = response.getOutputStream()) {
                    outputStream.write(watermarkedData);
                    outputStream.flush();
                }
            }
        } catch (Exception e) {
            // Any failure in encoding, watermarking or writing is logged by message only, then the
            // plain PNG is written; the content type set earlier still applies.
            log.warn("水印处理失败，返回原始图片: {}", e.getMessage());
            // 水印失败时，返回原始图片
            writeImageDirect(image, response);
        }
    }
}
