/*
 * Serves matter (approve) information. It inserts rows, lists handling records, and builds a
 * detail view by running several mapper queries for one approveId and attaching code-to-name
 * dictionary maps. It can also empty a whole table chosen by a message tag. The listing methods
 * reuse the caller's request DTO as the child-query filter, so they change it as a side effect.
 */
package com.garralin.ns.business.service.impl.matter;

import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.core.toolkit.StringUtils;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.adf.dms.config.dto.dict.DmDictValueDTO;
import com.garralin.adf.dms.config.service.DictionaryService;
import com.garralin.ns.business.dto.base.CommonQueryParam;
import com.garralin.ns.business.dto.base.PageResult;
import com.garralin.ns.business.dto.matter.ApproveInfoAndOnlineCountDTO;
import com.garralin.ns.business.dto.matter.ApproveInfoHandlePageReqDTO;
import com.garralin.ns.business.entity.matter.ApproveInfo;
import com.garralin.ns.business.enums.MqTopicTagEnum;
import com.garralin.ns.business.mapper.ApproveInfoMapper;
import com.garralin.ns.business.mapper.BaseQueryMapper;
import com.garralin.ns.business.service.base.BaseService;
import com.garralin.ns.business.service.matter.ApproveInfoService;
import com.garralin.ns.business.vo.matter.info.ApproveDetailVO;
import com.garralin.ns.business.vo.matter.info.ApproveInfoAndOnlineCountVO;
import com.garralin.ns.business.vo.matter.info.ApproveInfoHandleVO;
import com.garralin.ns.business.vo.matter.info.ApproveMaterialVO;

import java.util.List;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 事项信息表 服务实现类
 * </p>
 */
@Service
public class ApproveInfoServiceImpl extends ServiceImpl<ApproveInfoMapper, ApproveInfo> implements ApproveInfoService {

    /**
     * Used only by clearMatter, to resolve an entity class to its table name.
     */
    @Autowired
    private BaseQueryMapper baseQueryMapper;

    /**
     * Used only by getDetailByApproveId, to load code-to-name dictionary trees.
     */
    @Autowired
    private DictionaryService dictionaryService;

    /**
     * Inserts one row; the transaction rolls back on any Exception when invoked through the Spring
     * proxy.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void addApproveInfo(ApproveInfo bean) {
        save(bean);
    }

    /**
     * Pages the handling records, then runs one child query per record on that page.
     */
    @Override
    public PageResult<ApproveInfoHandleVO> getApproveInfoHandlePage(ApproveInfoHandlePageReqDTO reqDTO) {
        Page<ApproveInfoHandleVO> page = new Page<>(reqDTO.getPageNo(), reqDTO.getPageSize());
        // The converted common filter is built once and shared by the page query and every child
        // query.
        CommonQueryParam commonQueryParam = BaseService.convertToCommonQueryParam(reqDTO);
        IPage<ApproveInfoHandleVO> iPage = baseMapper.getApproveInfoHandlePage(page, reqDTO, commonQueryParam);
        if (!iPage.getRecords().isEmpty()) {
            iPage.getRecords().forEach(a -> {
                // Overwrites the caller's reqDTO so the child query filters on this record's
                // rights; when the method returns, the DTO holds the last record's rightId and
                // rightCode.
                reqDTO.setRightId(a.getRightsId());
                reqDTO.setRightCode(a.getRightsCode());
                a.setApproveInfoChildVOList(baseMapper.getApproveInfoChildList(reqDTO, commonQueryParam));
            });
        }
        // The total comes from the page query's count, not from the size of this page.
        return new PageResult<>(iPage.getRecords(), iPage.getTotal());
    }

    /**
     * Same as the paged variant but fetches every matching record, so a large result means one
     * child query per row.
     */
    @Override
    public List<ApproveInfoHandleVO> listApproveInfoHandle(ApproveInfoHandlePageReqDTO reqDTO) {
        CommonQueryParam commonQueryParam = BaseService.convertToCommonQueryParam(reqDTO);
        List<ApproveInfoHandleVO> approveInfoHandleVOList = baseMapper.getApproveInfoHandlePage(reqDTO, commonQueryParam);
        if (!approveInfoHandleVOList.isEmpty()) {
            approveInfoHandleVOList.forEach(a -> {
                // Mutates the shared reqDTO exactly as in the paged method; the caller sees the
                // last row's rights values.
                reqDTO.setRightId(a.getRightsId());
                reqDTO.setRightCode(a.getRightsCode());
                a.setApproveInfoChildVOList(baseMapper.getApproveInfoChildList(reqDTO, commonQueryParam));
            });
        }
        return approveInfoHandleVOList;
    }

    /**
     * 清除事项数据
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void clearMatter(String tag) {
        // An unknown tag maps to null and leaves every table untouched.
        MqTopicTagEnum mqTopicTagEnum = MqTopicTagEnum.getProcessingTagEnum(tag);
        if (mqTopicTagEnum != null) {
            String tableName = baseQueryMapper.getTableNameByClass(mqTopicTagEnum.clazz);
            // A blank table name also skips the truncate, so only a resolved table is emptied.
            if (StrUtil.isNotBlank(tableName)) {
                baseMapper.truncateTable(tableName);
            }
        }
    }

    /**
     * Returns null as soon as the base detail query finds nothing; otherwise the sub-lists are
     * filled.
     */
    @Override
    public ApproveDetailVO getDetailByApproveId(String approveId, String userId) {
        // Only this query takes userId; all the follow-up lists are keyed by approveId alone.
        ApproveDetailVO approveDetailVO = baseMapper.getDetailByApproveId(approveId, userId);
        if(approveDetailVO != null){
            //收费列表
            approveDetailVO.setChargeList(baseMapper.getChargeByApproveId(approveId));
            //流程图
            approveDetailVO.setFlowchartVOList(baseMapper.getFlowchartByApproveId(approveId));
            //申请材料
            List<ApproveMaterialVO> materialList = baseMapper.getMaterialByApproveId(approveId);
            // One extra query per material loads that material's attachments by its materialId.
            for (ApproveMaterialVO m : materialList) {
                //证照模板
                m.setAttachList(baseMapper.getResultByBusinessId(m.getMaterialId()));
            }
            approveDetailVO.setMaterialList(materialList);
            //faq
            approveDetailVO.setFaqList(baseMapper.getFaqByApproveId(approveId));

            //查询字典字段
            JSONObject dictInfo = new JSONObject();
            // Maps each output key to a dictionary type code; an empty value means the key itself
            // is the type code. For example, isCharge is looked up as noYes, while typeCode is
            // looked up as typeCode.
            String dictStr = "{'typeCode':'','transType':'','approveSource':'','isCharge':'noYes','sourceChannel':'','isDesc':'noYes','remark3':'serveType','transactionFrom':'','materialType':'','materialStandard':'','commitWay':''}";
            JSONObject dictObj = JSONObject.parseObject(dictStr);
            Set<String> keySet = dictObj.keySet();
            for (String key : keySet) {
                String val = dictObj.getString(key);
                String dictType;
                if (StringUtils.isNotBlank(val)) {
                    dictType = val;
                } else {
                    dictType = key;
                }
                // Each type must resolve to a tree with a non-null children list, because both are
                // dereferenced directly.
                DmDictValueDTO dictionaryTree = dictionaryService.getDictionaryTree(dictType);
                JSONObject dictJson = new JSONObject();
                for (DmDictValueDTO dictValueDTO : dictionaryTree.getChildren()) {
                    // Turns the tree's direct children into a flat code-to-name map; deeper levels
                    // are not included.
                    dictJson.put(dictValueDTO.getCode(), dictValueDTO.getName());
                }
                // Result shape: dictInfo.isCharge is the noYes code-to-name map, stored under the
                // output key rather than the type code.
                dictInfo.put(key, dictJson);
            }
            approveDetailVO.setDictInfo(dictInfo);
        }
        return approveDetailVO;
    }

    @Override
    public List<ApproveInfoAndOnlineCountVO> getApproveInfoAndOnlineCount(ApproveInfoAndOnlineCountDTO reqDTO){
        // Passes the request straight to the mapper with no extra processing.
        return baseMapper.getApproveInfoAndOnlineCount(reqDTO);
    }
}
