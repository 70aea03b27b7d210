/*
 * Data access for approval base records: the ApproveInfo CRUD methods come from MyBatis-Plus
 * BaseMapper, and the extra queries here are bound by MyBatis to mapped statements of the same
 * name. Each @Param name, such as bean, commonQueryParam or approveId, is the key that statement
 * reads its argument by. The detail lookups each take one approval id and return one kind of
 * related data, so a full detail view is assembled by calling several of them with the same id.
 */
package com.garralin.ns.business.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.garralin.ns.business.dto.base.CommonQueryParam;
import com.garralin.ns.business.dto.matter.ApproveInfoAndOnlineCountDTO;
import com.garralin.ns.business.dto.matter.ApproveInfoHandlePageReqDTO;
import com.garralin.ns.business.entity.matter.ApproveInfo;
import com.garralin.ns.business.vo.matter.info.ApproveChargeVO;
import com.garralin.ns.business.vo.matter.info.ApproveDetailVO;
import com.garralin.ns.business.vo.matter.info.ApproveFaqVO;
import com.garralin.ns.business.vo.matter.info.ApproveFlowchartVO;
import com.garralin.ns.business.vo.matter.info.ApproveInfoAndOnlineCountVO;
import com.garralin.ns.business.vo.matter.info.ApproveInfoChildVO;
import com.garralin.ns.business.vo.matter.info.ApproveInfoHandleVO;
import com.garralin.ns.business.vo.matter.info.ApproveMaterialVO;
import com.garralin.ns.business.vo.matter.info.ApproveResultVO;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * 国家政务服务平台审批基础信息 Mapper接口
 */
@Mapper
public interface ApproveInfoMapper extends BaseMapper<ApproveInfo> {

    /**
     * Paged overload: MyBatis-Plus pagination uses the leading Page argument to limit the rows and
     * returns it filled as the IPage. The overload below shares its name and so its statement, but
     * it takes no Page and returns every matching row.
     */
    IPage<ApproveInfoHandleVO> getApproveInfoHandlePage(Page<ApproveInfoHandleVO> page,
                                                         @Param("bean") ApproveInfoHandlePageReqDTO bean,
                                                         @Param("commonQueryParam") CommonQueryParam commonQueryParam);



    /**
     * 多条件查询事项库数据
     *
     * @param bean
     * @param commonQueryParam
     * @return
     */
    List<ApproveInfoHandleVO> getApproveInfoHandlePage(@Param("bean") ApproveInfoHandlePageReqDTO bean,
                                                       @Param("commonQueryParam") CommonQueryParam commonQueryParam);

    /**
     * 查询审批子项数据
     *
     * @param bean
     * @param commonQueryParam
     * @return
     */
    List<ApproveInfoChildVO> getApproveInfoChildList(@Param("bean") ApproveInfoHandlePageReqDTO bean,
                                                     @Param("commonQueryParam") CommonQueryParam commonQueryParam);

    /**
     * 获取审批数量
     *
     * @param rightsId
     * @param rightCode
     * @return
     */
    Integer getApproveInfoCount(@Param("rightsId") String rightsId, @Param("rightsCode") String rightCode);

    /**
     * Returns a single view object, so the statement must match at most one row; userId is passed
     * in alongside the approval id.
     */
    ApproveDetailVO getDetailByApproveId(@Param("approveId") String approveId, @Param("userId") String userId);

    /**
     * Common questions for one approval id.
     */
    List<ApproveFaqVO> getFaqByApproveId(@Param("approveId") String approveId);

    /**
     * Required materials for one approval id.
     */
    List<ApproveMaterialVO> getMaterialByApproveId(@Param("approveId") String approveId);

    /**
     * Flowchart entries for one approval id.
     */
    List<ApproveFlowchartVO> getFlowchartByApproveId(@Param("approveId") String approveId);

    /**
     * Fee standards for one approval id.
     */
    List<ApproveChargeVO> getChargeByApproveId(@Param("approveId") String approveId);

    /**
     * Keyed by business id rather than approval id, unlike the lookups above.
     */
    List<ApproveResultVO> getResultByBusinessId(@Param("businessId") String businessId);

    /**
     * All filter values come from the DTO, which the statement reads under the name bean.
     */
    List<ApproveInfoAndOnlineCountVO> getApproveInfoAndOnlineCount(@Param("bean") ApproveInfoAndOnlineCountDTO bean);

    /**
     * The table to empty is passed by name, and the call returns nothing, so callers get no row
     * count back.
     */
    void truncateTable(@Param("tableName") String tableName);
}
