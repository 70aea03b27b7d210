package com.garralin.ns.onemap.multidata.service;

import com.garralin.ns.onemap.multidata.dto.DKInfoDTO;

import javax.servlet.http.HttpServletResponse;

/**
 * Screenshot and multi-year reference image operations, driven by the parcel's geometry and
 * per-year layers.
 */
public interface IMultiDataService {

    /**
     * 截图接口
     */
    void exportImage();

    /**
     * 创建多年数据参照图
     *
     * @param dkInfo 地块信息
     */
    String createMultiDataImage(DKInfoDTO dkInfo);

    String createMultiDataImage2(DKInfoDTO dkInfo);

    /**
     * 多年数据参照图下载
     *
     * @param taskId      参照图任务ID
     * @param outFileName 下载文件名
     */
    void download(HttpServletResponse response, String taskId, String outFileName);

}
