package com.garralin.ns.zyfx.service;

import com.alibaba.fastjson.JSONArray;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.garralin.ns.sys.dto.SysUserDTO;
import com.garralin.ns.zyfx.domain.DataDelivery;
import com.garralin.ns.zyfx.domain.DataDeliveryItem;
import com.garralin.ns.zyfx.dto.ChartPieDTO;
import com.garralin.ns.zyfx.dto.DeliveryNumberDTO;
import com.garralin.ns.zyfx.dto.RestServiceDeliveryQueryParams;
import com.garralin.ns.zyfx.dto.ShareExDeliveryDTO;
import com.garralin.ns.zyfx.dto.ShareExDeliveryParams;
import com.garralin.ns.zyfx.dto.ShareExLineChartDTO;

import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletResponse;

import org.springframework.web.multipart.MultipartFile;

/**
 * Delivery records for shared data. Covers single and batch writes, read flags, statistics for
 * charts and tables, certificate generation and Excel export. Every write takes the logged-in user
 * as its first argument.
 */
public interface DataDeliveryService {

    /**
     * Creates one delivery for a region code together with its license files, infos of already
     * uploaded files and items. It returns a list of string-keyed maps.
     */
    List<Map<String,String>> addDataDeliveryInfo(SysUserDTO loginUser,
                                                 String code,
                                                 DataDelivery dataDelivery,
                                                 MultipartFile[] licenseFiles,
                                                 JSONArray fileInfos,
                                                 List<DataDeliveryItem> dataDeliveryItems) throws Exception;

    /**
     * Update counterpart of addDataDeliveryInfo. It takes only the license files and leaves out
     * items and file infos.
     */
    List<Map<String,String>> updateDataDeliveryInfo(SysUserDTO loginUser,
                                                    String code,
                                                    DataDelivery dataDelivery,
                                                    MultipartFile[] licenseFiles) throws Exception;

    /**
     * Adds several deliveries under one region code. Like the batch update and deleteById, it
     * returns an int rather than the records.
     */
    int addDataDeliveryInfoBatch(SysUserDTO loginUser,
                                 String code,
                                 List<DataDelivery> dataDeliverys) throws Exception;

    int updateDataDeliveryInfoBatch(SysUserDTO loginUser,
                                    DataDelivery dataDelivery) throws Exception;

    /**
     * 标记消息
     * @param id
     * @param hasRead 0:取消已读标记；1：设置已读标记；
     */
    void setHasReadById(String id, Integer hasRead);

    /**
     * 获取交付记录页信息
     * @param params
     * @param loginUser
     * @return
     */
    IPage<DataDelivery> searchPage(RestServiceDeliveryQueryParams params, SysUserDTO loginUser);

    /**
     * 获取共享交换交付记录基础统计信息
     * @param year
     * @return
     */
    Map<String,Object> queryShareExDeliveryStatic(Integer year);

    /**
     * 获取共享交换交付记录分布数据
     * @param type,year
     * @return
     */
    List<ChartPieDTO> queryShareExDeliveryChartData(String type, Integer year);

    /**
     * 获取共享交换交付记录表格数据
     * @param params
     * @return
     */
    IPage<ShareExDeliveryDTO> queryShareExDeliveryTableData(ShareExDeliveryParams params);

    /**
     * 获取共享交换交付记录线性图数据
     * @param year
     * @return
     */
    List<ShareExLineChartDTO> queryShareExDeliveryLineChartData(Integer year);

    /**
     * 获取共享交换交付记录详情信息
     * @param id
     * @return
     */
    DataDelivery queryShareExDeliveryInfoDetails(String id, SysUserDTO loginUser);

    int deleteById(SysUserDTO loginUser, String id);

    DataDelivery saveOne(SysUserDTO loginUser, DataDelivery dataDelivery);

    /**
     * 获取交付数量统计
     * @param years
     * @return
     */
    List<DeliveryNumberDTO> getDeliveryNumber(Set<Integer> years);

    /**
     * 获取交付日志年度
     * @return
     */
    Integer[] queryDeliveryYears();

    /**
     * 生成交付回执单
     * @param deliveryRecordId
     */
    String generateDeliveryCertificate(String deliveryRecordId);

    /**
     * Overload that takes an already loaded delivery instead of its record id.
     */
    String generateDeliveryCertificate(DataDelivery dataDelivery);

    /**
     * Writes the Excel output straight into the given servlet response instead of returning it.
     */
    void excelExport(HttpServletResponse response,RestServiceDeliveryQueryParams params)throws Exception;
}
