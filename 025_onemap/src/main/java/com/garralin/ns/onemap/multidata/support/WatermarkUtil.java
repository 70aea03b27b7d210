/*
 * Draws a text or image watermark onto a copy of an image and returns the copy as an opaque RGB
 * BufferedImage. The main addWatermark copies the source into a new buffer. It then either renders
 * a string, with an optional filled background, or overlays a second image at 90% opacity. getXY
 * places either one at the center or at a corner inset by a padding. The four-argument overload
 * loads the base picture from a file path or a URL and delegates to the main method with centered
 * placement, size 45 and default colors. Colors arrive as hex strings, and background colors go
 * through decodeColor, which also accepts an alpha byte.
 */
package com.garralin.ns.onemap.multidata.support;

import com.garralin.ns.onemap.multidata.enums.ImageLocationEnum;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.imageio.ImageIO;

import org.apache.commons.lang3.StringUtils;

/**
 * All members are static, so callers use addWatermark without creating an instance.
 */
public class WatermarkUtil {

    /**
     * 添加水印
     *
     * @param image         父图片
     * @param type          水印类型 1文字 2图片
     * @param watermark            水印内容
     * @param locationEnum  水印位置枚举
     * @param fontSize      水印大小
     * @param watermarkColor 字体颜色
     * @param bgColor       文字的背景色
     * @param padding       水印与边缘的距离
     * @return
     */
    public static BufferedImage addWatermark(Image image, Integer type, String watermark, ImageLocationEnum locationEnum, Integer fontSize, String watermarkColor, String bgColor, Integer padding) {

        // The source's width and height fix the output size. The copy is a TYPE_INT_RGB buffer, so
        // any transparency in the source is flattened and the returned image is always opaque.
        int imgWidth = image.getWidth(null);
        int imgHeight = image.getHeight(null);

        //新建一个Buff型图片
        BufferedImage bufImg = new BufferedImage(imgWidth, imgHeight, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = bufImg.createGraphics();

        //绘制原图片内容
        graphics.drawImage(image, 0, 0, imgWidth, imgHeight, null);

        //水印与边缘的默认距离
        if(padding == null){
            padding = 10;
        }
        // Type 1 renders text; any other value takes the image branch below.
        if (type == 1) {
            if(StringUtils.isEmpty(watermark)){
                throw new RuntimeException("文字水印内容不能为空");
            }
            if (fontSize == null) {
                fontSize = 45;
            }
            //设置水印内容字体/大小/颜色
            graphics.setFont(new Font("微软雅黑", Font.BOLD, fontSize));

            //定义字体的坐标
            Integer[] xy = getXY(imgWidth, imgHeight, getWatermarkLength(watermark, graphics), fontSize, padding, locationEnum);

            //绘制文字背景色
            if(StringUtils.isNotEmpty(bgColor)){
                // The background goes through decodeColor, so an 8-digit hex string can also set
                // its alpha.
                Color color = decodeColor(bgColor);
                // The box is 4 pixels wider than the measured text and 4 taller than the font
                // size, leaving a 2-pixel margin around the string, which is drawn offset by 2.
                int bgWidth = getWatermarkLength(watermark, graphics) +4;
                int bgHeight = fontSize +  4;
                graphics.setColor(color);
                graphics.fillRect(xy[0], xy[1], bgWidth, bgHeight);
            }
            //定义颜色
            if(StringUtils.isNotEmpty(watermarkColor)){
                // Color.decode reads only RGB, so the text color cannot carry alpha; without a
                // color the text is half-transparent white.
                Color color = Color.decode(watermarkColor);
                graphics.setColor(color);
            }else{
                graphics.setColor(new Color(255, 255, 255, 128));  //白色，透明一点，不突兀
            }
            // drawString takes the baseline, so y plus fontSize drops the text into the box that
            // starts at xy. With size 45, topLeft placement and padding 10, the text starts at
            // x=12 on baseline y=55.
            graphics.drawString(watermark, xy[0] + 2, xy[1] + fontSize);
            // dispose only releases the Graphics2D; the drawn pixels stay in bufImg.
            graphics.dispose();
        } else {
            if(StringUtils.isEmpty(watermark)){
                throw new RuntimeException("图片水印存放路径不能为空");
            }
            Image srcWatermark = null;
            // A string that ImgUtils.isBase64Encode accepts is decoded as image data; anything
            // else is read as a local file path.
            if(ImgUtils.isBase64Encode(watermark)){
                srcWatermark = ImgUtils.base64ToImage(watermark);
            }else{
                srcWatermark = readLocalPicture(watermark);
            }
            // The watermark is drawn at its own pixel size, not scaled, so parts that fall outside
            // the base image are clipped.
            int watermarkWidth = srcWatermark.getWidth(null);
            // The SRC_ATOP composite set next, at 0.9 over this opaque buffer, blends the
            // watermark at 90% opacity.
            int watermarkHeight = srcWatermark.getHeight(null);
            //水印透明度
            graphics.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_ATOP, 0.9f));
            //定义水印的坐标
            Integer[] xy = getXY(imgWidth, imgHeight, watermarkWidth, watermarkHeight, padding, locationEnum);
            //绘制水印
            graphics.drawImage(srcWatermark, xy[0], xy[1], watermarkWidth, watermarkHeight, null);
            graphics.dispose();
        }

        return bufImg;
    }

    //水印放置的位置
    private static Integer[] getXY(int imgWidth, int imgHeight, int wmWidth, int wmHeight, int padding, ImageLocationEnum locationEnum){
        // Returns the top-left corner for a wmWidth by wmHeight box. For a 1000x800 image, a
        // 200x45 box and padding 10, center gives (400, 377) and bottomRight gives (790, 745). A
        // box larger than the image gives negative coordinates.
        if(locationEnum == ImageLocationEnum.center){
            //X坐标
            int x = (imgWidth - wmWidth) / 2;
            //Y坐标
            int y = (imgHeight - wmHeight) / 2;
            return new Integer[]{x, y};
        }
        if(locationEnum == ImageLocationEnum.topLeft){
            //X坐标
            int x = padding;
            //Y坐标
            int y = padding;
            return new Integer[]{x, y};
        }
        if(locationEnum == ImageLocationEnum.topReight){
            //X坐标
            int x = imgWidth - wmWidth - padding;
            //Y坐标
            int y = padding;
            return new Integer[]{x, y};
        }
        if(locationEnum == ImageLocationEnum.bottomLeft){
            //X坐标
            int x = padding;
            //Y坐标
            int y = imgHeight - wmHeight - padding;
            return new Integer[]{x, y};
        }
        if(locationEnum == ImageLocationEnum.bottomRight){
            //X坐标
            int x = imgWidth - wmWidth  - padding;
            //Y坐标
            int y = imgHeight - wmHeight - padding;
            return new Integer[]{x, y};
        }
        // A null or unmatched location falls back to the image origin and ignores padding.
        return new Integer[]{0, 0};
    }

    /**
     * 其他简化调用方式
     */
    public static BufferedImage addWatermark(Integer pictureType, Integer watermarkType, String path, String watermark) {
        // Both type arguments are required. The picture is read from a file when pictureType is 1
        // and from a URL otherwise.
        if(null == pictureType){
            throw new RuntimeException("图片来源类型不能为空");
        }
        if(null == watermarkType){
            throw new RuntimeException("水印类型不能为空");
        }
        Image image;
        if(pictureType == 1){
            //本地图片
            image =  readLocalPicture(path);
        }else{
            //网络图片
            image = readNetworkPicture(path);
        }
        // Both kinds go to the center with size 45, default colors and padding 10; any
        // watermarkType other than 1 is sent as image type 2.
        if (watermarkType == 1) {
            return addWatermark(image, 1, watermark, ImageLocationEnum.center, 45, null, null, null);
        }
        return addWatermark(image, 2, watermark, ImageLocationEnum.center, 45, null, null, null);
    }

    //水印长度
    private static int getWatermarkLength(String watermarkContent, Graphics2D graphics) {
        // Measures the pixel width with the font currently set on graphics, so it must run after
        // setFont.
        return graphics.getFontMetrics(graphics.getFont()).charsWidth(watermarkContent.toCharArray(), 0, watermarkContent.length());
    }

    /**
     * 读取本地图片
     *
     * @return
     */
    private static Image readLocalPicture(String path) {
        if(null == path){
            throw new RuntimeException("本地图片路径不能为空");
        }
        File srcImgFile = new File(path);
        try {
            BufferedImage localImg = ImageIO.read(srcImgFile);
            // ImageIO.read returns null when no installed reader recognizes the data, so a
            // readable file in an unsupported format ends here. Unreadable files surface as
            // IOException, which is wrapped below.
            if(null == localImg){
                throw new RuntimeException("本地图片不存在或格式不正确");
            }
            return localImg;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 读取网络图片
     *
     * @return
     */
    private static Image readNetworkPicture(String path) {
        if(null == path){
            throw new RuntimeException("网络图片路径不能为空");
        }
        try {
            URL url = new URL(path);
            BufferedImage bugImg;
            // try-with-resources closes the URL stream before the null check, on both success and
            // failure.
            try (InputStream in = url.openStream()) {
                bugImg = ImageIO.read(in);
            }
            if(null == bugImg){
                throw new RuntimeException("网络图片地址不正确");
            }
            return bugImg;
        } catch (IOException e) {
            // IOExceptions, including a malformed URL, are rethrown unchecked.
            throw new RuntimeException(e);
        }
    }

    //将colorStr转成Color
    private static Color decodeColor(String nm) throws NumberFormatException {
        // Long.decode accepts #, 0x or decimal forms. Up to 7 characters, such as #FF8000, are
        // read as RGB (255,128,0). Longer strings are read as RRGGBBAA, so #FF800080 gives red
        // 255, green 128, blue 0 and alpha 128.
        Integer intval =Long.decode(nm).intValue();
        int i = intval.intValue();

        if(nm.length() <= 7){
            return new Color((i >> 16) & 0xFF,
                    (i >> 8) & 0xFF,
                    i & 0xFF);
        }

        return new Color((i >> 24) & 0xFF,
                (i >> 16) & 0xFF,
                (i >> 8) & 0xFF,
                i & 0xFF);
    }
}
