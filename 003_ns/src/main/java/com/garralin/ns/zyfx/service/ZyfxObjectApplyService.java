package com.garralin.ns.zyfx.service;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.monitor.dto.ProxyObjectLimit;
import com.garralin.ns.sys.dto.SysUserDTO;
import com.garralin.ns.zyfx.domain.ZyfxApplyOrder;
import com.garralin.ns.zyfx.domain.ZyfxObjectApply;
import com.garralin.ns.zyfx.dto.ZyfxApplyFilterDTO;

import java.util.List;

/**
 * Data applies and their orders: page queries, details, deletion, saving, re-export and download.
 * saveAll groups several applies under one returned ZyfxApplyOrder.
 */
public interface ZyfxObjectApplyService extends IService<ZyfxObjectApply> {
    /**
     * 查询申请数据单页
     * @param filter
     * @return
     * @throws Exception
     */
    IPage<ZyfxObjectApply> queryPageByFilter(ZyfxApplyFilterDTO filter) throws Exception;

    /**
     * 查询申请订单页
     * @param filter
     * @return
     * @throws Exception
     */
    IPage<ZyfxApplyOrder> queryOrderPageByFilter(ZyfxApplyFilterDTO filter) throws Exception;

    /**
     *  申请数据单详情，包含订单信息
     * @param applyId
     * @return
     */
    ZyfxObjectApply findDetailById(String applyId);

    /**
     *   查询单个申请详情数据
     * @param orderid
     * @return
     */
    ZyfxApplyOrder findOrderDetailById(String orderid);

    /**
     *  删除申请
     * @param objectApplyId
     * @return
     */
    boolean deleteAllById(String objectApplyId);


    /**
     *  申请执行
     * @param shareDataApply
     */
    void saveOne(ZyfxObjectApply shareDataApply);

    /**
     *  保存数据
     * @param shareDataApplies
     */
    ZyfxApplyOrder saveAll(List<ZyfxObjectApply> shareDataApplies);

    /**
     * Checks one apply against a ProxyObjectLimit. With no return value, problems can surface only
     * as the declared exception.
     */
    void check(ZyfxObjectApply ZyfxObjectApply, ProxyObjectLimit limit) throws Exception;

    /**
     * 重新导出
     * @param id
     */
    void reExport(String id);

    /**
     * 下载申请
     * @param id
     */
    void download(String id);

    /**
     * Order-level check for a user that returns the applies. checkstatus is a nullable Integer,
     * and comment goes into the approvals it creates.
     */
    List<ZyfxObjectApply> orderCheck(SysUserDTO user, ProxyObjectLimit objectLimit, Integer checkstatus, String comment, String orderid) throws Exception;
}
