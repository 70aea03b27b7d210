/*
 * Image service on IService CRUD; updateZyfxImage takes an icon id, a data stream and a tag, and
 * returns the image.
 */
package com.garralin.ns.zyfx.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.zyfx.domain.ZyfxImage;

import java.io.IOException;
import java.io.InputStream;

public interface ZyfxImageService extends IService<ZyfxImage> {

    ZyfxImage updateZyfxImage(String iconId, InputStream dataStream, String tag) throws IOException;

}
