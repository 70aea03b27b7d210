package com.garralin.ns.business.service.matter;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.business.dto.base.PageResult;
import com.garralin.ns.business.dto.matter.ApproveInfoAndOnlineCountDTO;
import com.garralin.ns.business.dto.matter.ApproveInfoHandlePageReqDTO;
import com.garralin.ns.business.entity.matter.ApproveInfo;
import com.garralin.ns.business.vo.matter.info.ApproveDetailVO;
import com.garralin.ns.business.vo.matter.info.ApproveInfoAndOnlineCountVO;
import com.garralin.ns.business.vo.matter.info.ApproveInfoHandleVO;

import java.util.List;

import org.springframework.transaction.annotation.Transactional;

/**
 * <p>
 * 具体事项 服务类
 * </p>
 *
 */
public interface ApproveInfoService extends IService<ApproveInfo> {
    /**
     * Rolls back on any Exception, checked ones included. The transaction applies only to calls
     * made through the Spring proxy, not to internal calls within the same bean.
     */
    @Transactional(rollbackFor = Exception.class)
    public void addApproveInfo(ApproveInfo approveInfo);
    /**
     * 获取事项办理分页列表
     *
     * @param reqDTO 分页请求dto
     * @return {@link PageResult}<{@link ApproveInfoHandleVO}>
     */
    PageResult<ApproveInfoHandleVO> getApproveInfoHandlePage(ApproveInfoHandlePageReqDTO reqDTO);

    /**
     * Takes the same request DTO as the paged query but returns a plain List with no PageResult
     * wrapper, so any paging fields in the DTO are not reflected in the return type.
     */
    List<ApproveInfoHandleVO> listApproveInfoHandle(ApproveInfoHandlePageReqDTO reqDTO);

    /**
     * 按事项id获取详细信息
     *
     * @param approveId 批准id
     * @param userId 用户id
     * @return {@link ApproveDetailVO}
     */
    ApproveDetailVO getDetailByApproveId(String approveId, String userId);

    /**
     * 获取事项办理对应的服务信息
     *
     * @param approveInfoAndOnlineCountDTO 批准信息和在线count dto
     * @return {@link List}<{@link ApproveInfoAndOnlineCountVO}>
     */
    List<ApproveInfoAndOnlineCountVO> getApproveInfoAndOnlineCount(ApproveInfoAndOnlineCountDTO approveInfoAndOnlineCountDTO);

    /**
     * 清除事项
     * @param tag 清空的数据标识
     */
    void clearMatter(String tag);
}
