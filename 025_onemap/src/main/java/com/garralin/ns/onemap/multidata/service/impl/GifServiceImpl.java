/*
 * Turns each year's screenshot into one frame of an animated GIF with the JDK ImageIO GIF writer
 * in sequence mode. Each frame is redrawn at the requested size and carries its own metadata with
 * the delay and a loop block. The writer needs prepareWriteSequence before any frame and
 * endWriteSequence after the last one.
 */
package com.garralin.ns.onemap.multidata.service.impl;

import com.garralin.ns.onemap.multidata.dto.YearLayerInfoDTO;
import com.garralin.ns.onemap.multidata.service.GifService;
import com.garralin.ns.onemap.multidata.support.ImgUtils;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;

import org.springframework.stereotype.Service;

/**
 * 用 JDK 自带的 GIF 编码器写循环播放的动图，每年一帧；没有截图结果的年度跳过
 */
@Service
public class GifServiceImpl implements GifService {

    @Override
    public void createMultiDataGif(List<YearLayerInfoDTO> years, Integer interval, Integer width, Integer height, String gifFilePath) throws Exception {
        // next() expects a registered GIF writer, which the standard JDK supplies.
        ImageWriter writer = ImageIO.getImageWritersByFormatName("gif").next();
        try (ImageOutputStream out = ImageIO.createImageOutputStream(new File(gifFilePath))) {
            writer.setOutput(out);
            writer.prepareWriteSequence(null);
            for (YearLayerInfoDTO year : years) {
                // A ready BufferedImage wins over Base64 text; a year with neither is skipped, so
                // the GIF can hold fewer frames than years, or none.
                BufferedImage image = year.getResultImage() != null ? year.getResultImage()
                        : year.getBase64Result() != null ? ImgUtils.base64ToImage(year.getBase64Result()) : null;
                if (image == null) {
                    continue;
                }
                // A null width or height falls back to the image's own size: width 800 with null
                // height on a 1024x768 shot gives an 800x768 frame.
                BufferedImage frame = new BufferedImage(width != null ? width : image.getWidth(),
                        height != null ? height : image.getHeight(), BufferedImage.TYPE_INT_RGB);
                Graphics2D g = frame.createGraphics();
                // Stretches the image to fill the frame; the RGB frame has no alpha, so
                // transparent areas come out black.
                g.drawImage(image, 0, 0, frame.getWidth(), frame.getHeight(), null);
                g.dispose();
                writer.writeToSequence(new IIOImage(frame, null, frameMetadata(writer, frame, interval)), null);
            }
            // Ends the sequence while the stream is still open; try-with-resources closes the
            // stream, and dispose in finally frees the writer even when a frame fails.
            writer.endWriteSequence();
        } finally {
            writer.dispose();
        }
    }

    private IIOMetadata frameMetadata(ImageWriter writer, BufferedImage frame, Integer interval) throws Exception {
        IIOMetadata metadata = writer.getDefaultImageMetadata(ImageTypeSpecifier.createFromRenderedImage(frame), null);
        String format = metadata.getNativeMetadataFormatName();
        IIOMetadataNode root = (IIOMetadataNode) metadata.getAsTree(format);
        IIOMetadataNode gce = new IIOMetadataNode("GraphicControlExtension");
        gce.setAttribute("disposalMethod", "none");
        gce.setAttribute("userInputFlag", "FALSE");
        gce.setAttribute("transparentColorFlag", "FALSE");
        // GIF delay counts hundredths of a second, so milliseconds are divided by 10: 1000 gives
        // 100, and 5 truncates to 0. A null interval defaults to one second.
        gce.setAttribute("delayTime", String.valueOf((interval != null ? interval : 1000) / 10));
        gce.setAttribute("transparentColorIndex", "0");
        root.appendChild(gce);
        IIOMetadataNode apps = new IIOMetadataNode("ApplicationExtensions");
        IIOMetadataNode app = new IIOMetadataNode("ApplicationExtension");
        // The NETSCAPE 2.0 block with bytes 1, 0, 0 sets a loop count of zero, which GIF viewers
        // take as repeat forever.
        app.setAttribute("applicationID", "NETSCAPE");
        app.setAttribute("authenticationCode", "2.0");
        app.setUserObject(new byte[]{1, 0, 0});
        apps.appendChild(app);
        root.appendChild(apps);
        // Edits to the tree take effect only once it is written back here.
        metadata.setFromTree(format, root);
        return metadata;
    }
}
