package com.garralin.ns.onemap.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.onemap.entity.TowerVideo;

import java.util.List;

//铁塔视频API对接
public interface TowerVideoService extends IService<TowerVideo> {

    /**
     * 构建铁塔视频JSON数据
     * @param towerVideo 铁塔视频内容
     * @return 构建后的铁塔视频内容
     */
    List<TowerVideo> buildTowerVideoJsonData(TowerVideo towerVideo);

    /**
     * 获取铁塔视频鉴权所需TOKEN
     * @return 铁塔视频鉴权所需TOKEN
     */
    String getTowerVideoToken();

    /**
     * 根据铁塔视频TOKEN获取视频信息
     * @param towerVideo 铁塔视频内容
     * @return 铁塔视频信息
     */
    String getTowerVideoByToken(TowerVideo towerVideo);
}
