package com.garralin.ns.onemap.multidata.service;

import com.garralin.ns.onemap.multidata.dto.YearLayerInfoDTO;

import java.util.List;

public interface GifService {

    /**
     * 把各年度截图按顺序合成为动图
     *
     * @param years       各年度图层，带截图结果
     * @param interval    每帧停留（毫秒）
     * @param width       宽
     * @param height      高
     * @param gifFilePath 输出文件
     */
    void createMultiDataGif(List<YearLayerInfoDTO> years, Integer interval, Integer width, Integer height, String gifFilePath) throws Exception;
}
