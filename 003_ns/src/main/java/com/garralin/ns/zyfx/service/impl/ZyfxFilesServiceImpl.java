/*
 * Stores and looks up file attachments for an object. Uploads go through FileServerService, which
 * returns the server id, stored path, file type and thumbnail path that become ZyfxFiles rows.
 * Lookups read rows by object id and optional tag, and add a display endpoint built from each
 * row's file server. saveFiles can first wipe an object's existing attachments from both the file
 * server and the table before adding new ones.
 */
package com.garralin.ns.zyfx.service.impl;

import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.sys.domain.FileServer;
import com.garralin.ns.sys.dto.FileServerResponse;
import com.garralin.ns.sys.service.FileServerService;
import com.garralin.ns.zyfx.domain.ZyfxFiles;
import com.garralin.ns.zyfx.mapper.ZyfxFilesMapper;
import com.garralin.ns.zyfx.service.ZyfxFilesService;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

@Service
public class ZyfxFilesServiceImpl extends ServiceImpl<ZyfxFilesMapper, ZyfxFiles> implements ZyfxFilesService {
    @Resource
    FileServerService fileServerService;

    @Override
    public List<ZyfxFiles> queryZyfxFilesByObjectId(String objectId, String tag) {
        LambdaQueryWrapper<ZyfxFiles> queryWrapper = Wrappers.lambdaQuery();
        queryWrapper.eq(ZyfxFiles::getObjectid, objectId);
        // A blank or null tag adds no tag condition, so all files of the object are returned.
        if (StrUtil.isNotBlank(tag)) {
            queryWrapper.eq(ZyfxFiles::getTag, tag);
        }

        List<ZyfxFiles> zyfxFiles = list(queryWrapper);
        for (ZyfxFiles zyfxFile : zyfxFiles) {
            FileServer fileServer = fileServerService.findById(zyfxFile.getServerid());
            // The endpoint is set only when the row's server id resolves, e.g. endpoint E and
            // bucket B give E/B; otherwise it is left unset.
            if (fileServer != null) {
                zyfxFile.setEndPoint(fileServer.getEndpoint()+"/"+fileServer.getBucket());
            }
        }

        return zyfxFiles;
    }

    @Override
    public void saveFiles(MultipartFile[] files, String objectId, String tag, boolean isClear, boolean isSnapshot) throws Exception {
        // Clearing covers every file of the object whatever its tag, and removes each stored file
        // from its server before the rows are deleted.
        if(isClear){
            LambdaQueryWrapper<ZyfxFiles> queryWrapper = Wrappers.lambdaQuery();
            queryWrapper.eq(ZyfxFiles::getObjectid, objectId);
            List<ZyfxFiles> zyfxFiles = list(queryWrapper);
            for (ZyfxFiles zyfxFile : zyfxFiles) {
                fileServerService.deleteFile(zyfxFile.getServerid(), zyfxFile.getUrl());
            }

            remove(queryWrapper);
        }

        if(files!=null){
            List<ZyfxFiles> zyfxFilesList = new ArrayList<>();
            // An exception from any upload ends the loop before saveBatch, so no rows from this
            // call are stored, even though earlier files were already sent and any clearing has
            // already run.
            for (MultipartFile file : files) {
                ZyfxFiles zyfxFile = new ZyfxFiles();
                FileServerResponse fileServerRsp = fileServerService.sendFileToServer(file, isSnapshot);

                zyfxFile.setServerid(fileServerRsp.getServerId());
                zyfxFile.setName(file.getOriginalFilename());
                zyfxFile.setObjectid(objectId);
                zyfxFile.setPid("-1");
                zyfxFile.setSize(String.valueOf(file.getSize()));
                zyfxFile.setTag(tag);
                zyfxFile.setFiletype(fileServerRsp.getFileType());
                zyfxFile.setType(1);
                // 保存到数据库路径
                zyfxFile.setUrl(fileServerRsp.getPath());
                zyfxFile.setSnapshot(fileServerRsp.getThumailPath());

                zyfxFilesList.add(zyfxFile);
            }

            saveBatch(zyfxFilesList);
        }
    }
}
