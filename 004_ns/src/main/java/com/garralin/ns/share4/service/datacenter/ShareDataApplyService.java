package com.garralin.ns.share4.service.datacenter;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.share4.domain.datacenter.ShareDataApplyInfo;
import com.garralin.ns.share4.domain.datacenter.ShareDataCopy;
import com.garralin.ns.share4.dto.datacenter.DataApplyFilterDTO;

/**
 * <p>
 * 申请单_数据申请信息 服务类
 * </p>
 *
 */
public interface ShareDataApplyService extends IService<ShareDataApplyInfo> {


    /**
     * 根据条件分页查询
     *
     * @param filterDTO
     */
    IPage<ShareDataApplyInfo> queryPageByFilter(DataApplyFilterDTO filterDTO) throws Exception;

    /**
     * 根据申请单Id查询申请单详情
     *
     * @param dataApplyId
     * @return
     */
    ShareDataApplyInfo findDetailById(String dataApplyId);

    /**
     * 存储数据申请信息
     *
     * @param shareDataApplyInfo
     */
    void saveOne(ShareDataApplyInfo shareDataApplyInfo);

    /**
     * 审核申请单
     *
     * @param shareDataApplyInfo
     * @throws Exception
     */
    void check(ShareDataApplyInfo shareDataApplyInfo) throws Exception;

    /**
     * 重新提交申请任务
     *
     * @param dataApplyId
     */
    void reExport(String dataApplyId);

    /**
     * 下载申请单数据输出成果
     *
     * @param dataApplyId
     */
    void download(String dataApplyId);

    /**
     * 保存数据2.0复制详情
     * @param dataCopy
     */
    void saveCopyDetail(ShareDataCopy dataCopy);
}
