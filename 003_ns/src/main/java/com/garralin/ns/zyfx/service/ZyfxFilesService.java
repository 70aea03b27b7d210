package com.garralin.ns.zyfx.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.zyfx.domain.ZyfxFiles;

import java.util.List;

import org.springframework.web.multipart.MultipartFile;

public interface ZyfxFilesService extends IService<ZyfxFiles> {

    List<ZyfxFiles> queryZyfxFilesByObjectId(String objectId, String tag);

    /**
     * Stores files against objectId and tag, the same keys queryZyfxFilesByObjectId reads
     * back.
     */
    void saveFiles(MultipartFile[] files, String objectId, String tag, boolean isClear, boolean isSnapshot) throws Exception;
}
