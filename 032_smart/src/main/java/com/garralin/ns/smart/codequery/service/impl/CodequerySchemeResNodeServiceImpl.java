/*
 * Keeps the links between schemes and resource nodes; the plan id column holds the scheme id.
 * Reading returns the linked node ids, or an empty list when there are none. Writing first checks
 * its input and deletes the scheme's existing links. It then deletes any links the requested nodes
 * have to other schemes and saves one new link per comma-separated id.
 */
package com.garralin.ns.smart.codequery.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.adf.dms.common.util.StringUtil;
import com.garralin.ns.smart.codequery.entity.CodequerySchemeResNode;
import com.garralin.ns.smart.codequery.mapper.CodequerySchemeResNodeMapper;
import com.garralin.ns.smart.codequery.service.CodequerySchemeResNodeService;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;

@Service
public class CodequerySchemeResNodeServiceImpl extends ServiceImpl<CodequerySchemeResNodeMapper, CodequerySchemeResNode> implements CodequerySchemeResNodeService {
    @Override
    public List<String> getScheme2ResNodeRes(String schemeId) {
        // Starts as an empty list, so a scheme with no links returns an empty list rather than
        // null.
        List<String> nodeIds =new ArrayList<>();
        List<CodequerySchemeResNode> resNodes = this.list(Wrappers.lambdaQuery(CodequerySchemeResNode.class)
                .eq(CodequerySchemeResNode::getPlanId, schemeId));
        if( resNodes!=null&& resNodes.size()>0){
            nodeIds = resNodes.stream().map(CodequerySchemeResNode::getResNodeId).collect(Collectors.toList());
        }

        return nodeIds;
    }

    @Override
    public boolean setScheme2ResNodeRes(String schemeId, String nodeIds) {

        // A blank scheme id throws before anything is deleted.
        if(StringUtil.isEmptyOrWhiteSpace(schemeId)) {
            throw new RuntimeException("请设置schemeId");
        }
        // nodeIds only has to be non-empty. For example "a,,b" splits into three ids, one of them
        // empty, and each becomes a link; the ids are not trimmed.
        if(StringUtil.isEmpty(nodeIds)) {
            throw new RuntimeException("请设置nodeIds");
        }

        String[] nodeIdArr = nodeIds.split(",");

        // Clears this scheme's own links first, so the new set replaces the old one instead of
        // adding to it.
        this.remove(Wrappers.lambdaQuery(CodequerySchemeResNode.class)
                .eq(CodequerySchemeResNode::getPlanId, schemeId));
        List<CodequerySchemeResNode> codequerySchemeResNodes = new ArrayList<>();
        List<String> idList = new ArrayList<>();
        for (int i = 0; i < nodeIdArr.length; i++) {
            CodequerySchemeResNode codequerySchemeResNode = new CodequerySchemeResNode();
            codequerySchemeResNode.setPlanId(schemeId);
            codequerySchemeResNode.setResNodeId(nodeIdArr[i]);
            codequerySchemeResNodes.add(codequerySchemeResNode);
            idList.add(nodeIdArr[i]);
        }
        // 资源节点只能属于一个方案，先移除其它方案中的关联
        LambdaQueryWrapper<CodequerySchemeResNode> queryWrapper = Wrappers.lambdaQuery();
        queryWrapper.in(CodequerySchemeResNode::getResNodeId, idList);
        // Removes the listed nodes from every scheme, so after the save below each of them is
        // linked to this scheme only.
        super.remove(queryWrapper);
        // Every entry is a new row, so an id repeated in the input produces repeated link rows.
        return  this.saveOrUpdateBatch(codequerySchemeResNodes);
    }
}
