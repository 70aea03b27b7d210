/*
 * Lombok bean that pairs a BufferedImage with the pixel offset at which it is drawn.
 */
package com.garralin.ns.proxy.utils.cesium.dto;

import java.awt.image.BufferedImage;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 图片及其在拼接图中的位置
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class ImageDTO {

    private BufferedImage image;

    private int x;

    private int y;
}
