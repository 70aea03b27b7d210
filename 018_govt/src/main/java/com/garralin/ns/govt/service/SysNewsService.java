/*
 * Service contract for SysNews records. It covers create, update and delete, paged queries, and a
 * Hutool tree of records. It also covers reordering one record by sortType, attaching or removing
 * files under a system id, and lookups of a storage server id (by id or by path) and of a storage
 * type.
 */
package com.garralin.ns.govt.service;

import cn.hutool.core.lang.tree.Tree;

import com.alibaba.fastjson.JSONArray;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.govt.entity.SysNews;
import com.garralin.ns.sys.domain.FileServerResult;

import java.io.IOException;
import java.util.List;

import org.springframework.web.multipart.MultipartFile;

public interface SysNewsService extends IService<SysNews> {
    void addSysNews(SysNews sysNews) throws Exception;

    void updateSysNews(SysNews sysNews) throws Exception;

    void deleteSysNews(SysNews sysNews) throws Exception;

    IPage<SysNews> querySysNews(SysNews sysNews) throws Exception;

    List<Tree<String>> querySysNewsTree(SysNews sysNews) throws IOException;

    void sortSysNews(String id, Integer sortType);

    JSONArray addSysNewsFile(String sysid, MultipartFile file,SysNews sysNews) throws Exception;

    String deleteSysNewsFile(String sysid, String id, String uuid) throws Exception;

    String getStorageServerId(String id);

    FileServerResult getStorageServerIdByPath(String path);

    String getStorageTyep(String sysid);
}
