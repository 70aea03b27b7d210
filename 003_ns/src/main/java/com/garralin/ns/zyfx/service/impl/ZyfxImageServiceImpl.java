/*
 * Saves an uploaded image together with a thumbnail. The stream is read fully into memory, the
 * original bytes are stored, and Thumbnailator produces a copy scaled to fit within 120 by 90; the
 * record is then inserted or updated.
 */
package com.garralin.ns.zyfx.service.impl;

import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.zyfx.domain.ZyfxImage;
import com.garralin.ns.zyfx.mapper.ZyfxImageMapper;
import com.garralin.ns.zyfx.service.ZyfxImageService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import net.coobird.thumbnailator.Thumbnails;

import org.apache.commons.io.IOUtils;
import org.springframework.stereotype.Service;

@Service
public class ZyfxImageServiceImpl extends ServiceImpl<ZyfxImageMapper, ZyfxImage> implements ZyfxImageService {
    @Override
    public ZyfxImage updateZyfxImage(String iconId, InputStream inputStream, String tag) throws IOException {
        ZyfxImage zyfxImage = null;
        boolean isEdit = false;
        // An empty iconId, or one that matches no row, yields a fresh ZyfxImage, which
        // saveOrUpdate then inserts; a found row is overwritten in place.
        if (StrUtil.isNotEmpty(iconId)) {
            zyfxImage = getById(iconId);
            isEdit = true;
        }

        if (zyfxImage == null) {
            zyfxImage = new ZyfxImage();
        }

        byte[] bytes = IOUtils.toByteArray(inputStream);
        zyfxImage.setImage(bytes.clone());

        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(bytes);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        Thumbnails.of(byteArrayInputStream).size(120, 90).toOutputStream(byteArrayOutputStream);
        zyfxImage.setThumnail(byteArrayOutputStream.toByteArray());
        byteArrayOutputStream.close();

        if (byteArrayInputStream != null) {
            byteArrayInputStream.close();
        }

        // The caller's stream is closed here, so it must not be reused after this call.
        if (inputStream != null) {
            inputStream.close();
        }

        zyfxImage.setTag(tag);

        saveOrUpdate(zyfxImage);

        return zyfxImage;
    }
}
