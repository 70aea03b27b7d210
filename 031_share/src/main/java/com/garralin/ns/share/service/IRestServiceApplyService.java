/*
 * IService CRUD for RestServiceApply, plus paged search, insert, read and update in the richer
 * RestServiceApplyInfo form. It also provides a download stream, a download status setter and the
 * details of an application.
 */
package com.garralin.ns.share.service;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.share.compoment.RestServiceApplyQueryParams;
import com.garralin.ns.share.entity.RestServiceApply;
import com.garralin.ns.share.entity.RestServiceApplyInfo;

import java.io.InputStream;
import java.util.List;

/**
 * 服务申请 服务类
 */
public interface IRestServiceApplyService extends IService<RestServiceApply> {

    IPage<RestServiceApplyInfo> searchPage(RestServiceApplyQueryParams params);

    Boolean insertOne(RestServiceApplyInfo applyInfo);

    RestServiceApplyInfo getOneById(String id);

    Boolean updateOne(RestServiceApplyInfo applyInfo);

    /**
     * Returns an InputStream, so the caller owns it and must close it after reading.
     */
    InputStream getDownloadFileStream(String id, String userId, String mode) throws Exception;

    void setDownloadStatusByApplyId(String applyId, Integer status);

    List<Object> searchApplyDetails(String id) throws Exception;
}
