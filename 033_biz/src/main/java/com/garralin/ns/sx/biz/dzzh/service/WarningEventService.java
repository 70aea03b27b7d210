/*
 * Declares the operations a warning-event service implementation supplies. These are paged queries
 * for warning events, dispatch records, sensors and hidden points, plus per-area statistics keyed
 * by an area code string. The statistic methods return lists of count models. The listing methods
 * page their results either through the MyBatis-Plus IPage or through PageMo. Several methods
 * declare Exception, so callers must handle or rethrow it.
 */
package com.garralin.ns.sx.biz.dzzh.service;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.garralin.ns.sx.biz.dzzh.entity.YhdRecord;
import com.garralin.ns.sx.biz.dzzh.mo.AreaWarningHandleCountMo;
import com.garralin.ns.sx.biz.dzzh.mo.DeviceAndSenorMo;
import com.garralin.ns.sx.biz.dzzh.mo.HiddenPointMo;
import com.garralin.ns.sx.biz.dzzh.mo.HiddenTypeCountMo;
import com.garralin.ns.sx.biz.dzzh.mo.MonitorTypeCountMo;
import com.garralin.ns.sx.biz.dzzh.mo.PageMo;
import com.garralin.ns.sx.biz.dzzh.mo.SensorMo;
import com.garralin.ns.sx.biz.dzzh.mo.WarningEventMo;
import com.garralin.ns.sx.biz.dzzh.mo.XzZQGMo;
import com.garralin.ns.sx.biz.dzzh.seo.HiddenPointSeo;
import com.garralin.ns.sx.biz.dzzh.seo.WarningEventMoSeo;
import com.garralin.ns.sx.biz.dzzh.seo.YhdRecordSeo;

import java.util.List;

/**
 * getHiddenPointList is overloaded on the same filter type: the version with pageNum and pageSize
 * returns a PageMo, and the version without them returns a plain List. getSensorList takes a
 * primitive pageNum but a boxed pageSize and isVideo, so those two may arrive as null.
 */
public interface WarningEventService {

    /**
     * 最新预警事件分页查询
     * @param WarningEventMoSeo
     * @param pageNum
     * @param pageSize
     * @return
     * @throws Exception
     */
    IPage<WarningEventMo> getNewestWarningEvents(WarningEventMoSeo WarningEventMoSeo, int pageNum, int pageSize) throws Exception;


    /**
     * 应急队伍调派分页查询
     *
     * @param yhdRecordSeo
     * @return
     */
    IPage<YhdRecord> yhdRecordPage(YhdRecordSeo yhdRecordSeo);

    /**
     * 行政区监测预警汇总统计
     * @param areaCode
     * @return
     */
    List<AreaWarningHandleCountMo> getMonitoringWarning(String areaCode);


    /**
     * 传感器列表
     * @return
     */
    PageMo<SensorMo> getSensorList(int pageNum,Integer pageSize,Boolean isVideo);


    /**
     * 各行政区监测点类型统计
     * @param areaCode
     * @return
     */
    List<MonitorTypeCountMo> getMonitorPointType(String areaCode) throws Exception;

    /**
     * 隐患点类型统计
     * @param areaCode
     * @return
     */
    List<HiddenTypeCountMo>getHiddenPointType(String areaCode)throws Exception;

    /**
     * 设备在线离线传感器在线离线数量查询
     * @param areaCode
     * @return
     */
    List<MonitorTypeCountMo>getDeviceSensorOnline(String areaCode) throws Exception;

    /**
     * Unlike the area statistics beside it, this takes an area code and returns a single model
     * rather than a list, and it may throw any Exception.
     */
    XzZQGMo getXzZQGMoTree(String areaCode)throws Exception;

    /**
     * 传感器设备名称详情
     * @param id
     * @return
     */
    DeviceAndSenorMo getSensorDetails(String id) throws Exception;
    /**
     * 地灾预警处理数量
     *
     * @param areaCode
     * @return
     */
    List<AreaWarningHandleCountMo> getWarningCount(String areaCode);

    /**
     * 隐患点列表
     * @param hiddenPointSeo
     * @return
     */
    PageMo<HiddenPointMo> getHiddenPointList(HiddenPointSeo hiddenPointSeo,int pageNum, int pageSize);

    /**
     * 隐患点列表
     * @return
     */
    List<HiddenPointMo> getHiddenPointList(HiddenPointSeo hiddenPointSeo);
}
