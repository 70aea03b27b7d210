package com.garralin.ns.proxy.service;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * needWatermark checks the response and shouldAddWatermarkRandomly checks configuration;
 * addWatermark declares a checked exception, while detectWatermark declares none.
 */
public interface WatermarkService {
    /**
     * 响应是否支持加水印
     * @param response
     * @return
     */
    public boolean needWatermark(HttpServletResponse response);

    /**
     * 根据配置是否支持加水印
     * @return
     */
    public boolean shouldAddWatermarkRandomly();

    /**
     * 给数据加上水印
     * @param input
     * @param userInfo
     * @param request
     * @return
     */
    public byte[] addWatermark(byte[] input, String userInfo, HttpServletRequest request,Boolean ismustdo) throws Exception;

    /**
     * 给数据加上水印
     * @param input
     * @param userInfo
     * @param request
     * @return
     */
    public byte[] addWatermark(byte[] input, String userInfo, HttpServletRequest request) throws Exception;

    /**
     * 检查数据集水印
     * @param imageData
     * @return
     */
    public String detectWatermark(byte[] imageData);
}
