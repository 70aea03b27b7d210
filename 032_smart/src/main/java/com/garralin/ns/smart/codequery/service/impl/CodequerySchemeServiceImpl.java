/*
 * Maintains code-query schemes and their links to resource catalog nodes, storing both through
 * MyBatis-Plus. Saving checks that the name is unique and keeps at most one scheme flagged as
 * default. Each new scheme is put at the end of a 1-based order sequence. Deleting a scheme first
 * removes its catalogs and groups through their services. The sort methods move one scheme to a
 * new position and shift the schemes in between to close the gap. Lookups by id attach the
 * scheme's groups, and lookups by resource node fall back to the default scheme when no linked
 * scheme exists.
 */
package com.garralin.ns.smart.codequery.service.impl;

import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.adf.dms.catalog.dto.res.ResCatalogNodeDTO;
import com.garralin.adf.dms.catalog.service.impl.ResCatalogNodeServiceImpl;
import com.garralin.ns.smart.codequery.entity.CodequeryGroup;
import com.garralin.ns.smart.codequery.entity.CodequeryScheme;
import com.garralin.ns.smart.codequery.entity.CodequerySchemeResNode;
import com.garralin.ns.smart.codequery.mapper.CodequerySchemeMapper;
import com.garralin.ns.smart.codequery.mapper.CodequerySchemeResNodeMapper;
import com.garralin.ns.smart.codequery.service.CodequeryCatalogService;
import com.garralin.ns.smart.codequery.service.CodequeryGroupService;
import com.garralin.ns.smart.codequery.service.CodequerySchemeService;
import com.garralin.ns.sys.exception.ServiceException;
import com.garralin.ns.sys.service.SysPowerService;
import com.github.yulichang.wrapper.MPJLambdaWrapper;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class CodequerySchemeServiceImpl extends ServiceImpl<CodequerySchemeMapper, CodequeryScheme> implements CodequerySchemeService {
	/**
	 * Resolves comma-separated resource node ids into node details when links are added in
	 * addPlanResNode.
	 */
	@Autowired
	private ResCatalogNodeServiceImpl resCatalogService;
    @Autowired
    private CodequerySchemeMapper codequerySchemeMapper;
    @Autowired
    private CodequeryCatalogService codequeryCatalogService;
    @Autowired
    private CodequeryGroupService codequeryGroupService;
    @Resource
    CodequerySchemeResNodeMapper codequerySchemeResNodeMapper;
	@Value("${geoserver.custom-analysis:true}")
	private Boolean customAnalysis;
	@Autowired
	private SysPowerService sysPowerService;

    /**
     * Inserts when the id is empty and updates otherwise, with the same default handling and name
     * check in both cases.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public boolean saveOrUpdateInfo(CodequeryScheme ztfxScheme) {
        if(StringUtils.isBlank(ztfxScheme.getName())) {
            throw new RuntimeException("名称不能为空");
        }

        // When the alias is empty, the name is used as the alias.
        if(StringUtils.isEmpty(ztfxScheme.getAlias())) {
            ztfxScheme.setAlias(ztfxScheme.getName());
        }

        // A null flag counts as not default, which lets the equals(1) check below run without a
        // null check.
        if(ztfxScheme.getIsDefault()==null) {
            ztfxScheme.setIsDefault(0);
        }

        //校验是否有默认 ，将原来的默认取消
        if(ztfxScheme.getIsDefault().equals(1)) {
            // getOne expects at most one match, so this step depends on only one scheme having
            // isDefault = 1.
            CodequeryScheme originDefault = this.getOne(Wrappers.lambdaQuery(CodequeryScheme.class)
                    .eq(CodequeryScheme::getIsDefault, 1)
            );
            // The old default is cleared before the name check. If a duplicate name then throws,
            // the transaction rolls back the clearing as well.
            if(originDefault!=null) {
                originDefault.setIsDefault(0);
                this.updateById(originDefault);
            }
        }

        //校验是否有同名
        CodequeryScheme exist = this.getOne(Wrappers.lambdaQuery(CodequeryScheme.class)
                .eq(CodequeryScheme::getName, ztfxScheme.getName())
        );
        if(StringUtils.isEmpty(ztfxScheme.getId())) {
            //新增
            if(exist != null) {
                throw new RuntimeException("同名方案已经存在");
            }

            //获取最大序号
            Integer order = codequerySchemeMapper.selectMaxOrder();
            // The new scheme goes after the current maximum. For example, a maximum of 5 gives 6,
            // and an empty table (null) gives 1.
            order = order == null ? 1 : order + 1;
            ztfxScheme.setOrder(order);
            return this.save(ztfxScheme);
        }else {
            //修改
            if(exist != null) {
                // A scheme may keep its own name. The update is rejected only when the same-named
                // row belongs to a different id.
                if(!exist.getId().equals(ztfxScheme.getId())) {
                    throw new RuntimeException("同名方案已经存在");
                }
            }
            return this.updateById(ztfxScheme);
        }

    }

    /**
     * Returns schemes in ascending order. When group is empty, schemes from every group are
     * returned.
     */
    @Override
    public List<CodequeryScheme> queryList(String group) {
        LambdaQueryWrapper<CodequeryScheme> wrapper = Wrappers.lambdaQuery(CodequeryScheme.class)
                .orderByAsc(CodequeryScheme::getOrder);
        if(StringUtils.isNotEmpty(group)) {
            wrapper.eq(CodequeryScheme::getGroup, group);
        }
        return list(wrapper);
    }

    @Override
    public CodequeryScheme queryDefault() {
        return this.getOne(Wrappers.lambdaQuery(CodequeryScheme.class)
                .eq(CodequeryScheme::getIsDefault, 1)
        );
    }

    /**
     * Clears the current default first and then flags the target, inside one transaction, so two
     * defaults are never committed.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public boolean setDefault(String id) {

        CodequeryScheme originDefault = this.getOne(Wrappers.lambdaQuery(CodequeryScheme.class)
                .eq(CodequeryScheme::getIsDefault, 1)
        );
        if(originDefault!=null) {
            originDefault.setIsDefault(0);
            this.updateById(originDefault);
        }

        CodequeryScheme tbCodequeryScheme = this.getById(id);
        tbCodequeryScheme.setIsDefault(1);

        return this.updateById(tbCodequeryScheme);
    }

    /**
     * Deletes in this order: catalogs, then groups, then the scheme row. The return value reflects
     * only the scheme removal.
     */
    @Override
    public boolean deleteById(String id) {
        //删除目录
        codequeryCatalogService.deleteBySchemeId(id);
        //删除分组
        codequeryGroupService.deleteBySchemeId(id);
        //删除自身
        return this.removeById(id);
    }

	@Override
	public String addPlanResNode(String planId, String ids) {
		if (StrUtil.isBlank(planId)) {
			throw new ServiceException("方案id为必传参数");
		}
		if (StrUtil.isBlank(ids)) {
			throw new ServiceException("资源节点id为必传参数");
		}
		// ids is a comma-separated list. Only the nodes that getNodeDetails returns get a link
		// row.
		Map<String, ResCatalogNodeDTO> nodeDTOMap = resCatalogService.getNodeDetails(Arrays.asList(ids.split(",")));
		StringBuilder errMsg = new StringBuilder();
		// Inserts one link row per returned node, recording the node id, node name and the plan
		// id.
		for (String idKey : nodeDTOMap.keySet()) {
			ResCatalogNodeDTO resNode = nodeDTOMap.get(idKey);
			CodequerySchemeResNode codequerySchemeResNode = new CodequerySchemeResNode();
			codequerySchemeResNode.setResNodeId(resNode.getNodeId());
			codequerySchemeResNode.setResName(resNode.getNodeName());
			codequerySchemeResNode.setPlanId(planId);
			codequerySchemeResNodeMapper.insert(codequerySchemeResNode);
		}

		return errMsg.toString();
	}

	@Override
	public void deletePlanResNode(String ids) {
		// The ids are primary keys of link rows, not resource node ids.
		codequerySchemeResNodeMapper.deleteBatchIds(Arrays.asList(ids.split(",")));
	}

	/**
	 * Pages are 1-based, so page 1 with size 10 returns the first ten matches.
	 */
	@Override
	public IPage<CodequerySchemeResNode> queryPlanResNodeList(String planId, String key, int page, int size) {
		if (StrUtil.isBlank(planId)) {
			throw new ServiceException("方案id为必传参数");
		}
		if (page < 1) {
			throw new ServiceException("页码参数值异常");
		}
		if (size < 1) {
			throw new ServiceException("每页显示个数参数值异常");
		}
		// The update wrapper is used here only to build WHERE conditions for selectPage.
		LambdaUpdateWrapper<CodequerySchemeResNode> wrapper = Wrappers.lambdaUpdate(CodequerySchemeResNode.class);
		if (!StrUtil.isBlank(key)) {
			// and() wraps the two LIKEs in parentheses, which gives (res_name LIKE %key% OR
			// res_node_id LIKE %key%) AND plan_id = planId. Without it, the plan filter would bind
			// only to the second LIKE.
			wrapper.and(w -> {
				w.like(CodequerySchemeResNode::getResName, key)
						.or()
						.like(CodequerySchemeResNode::getResNodeId, key);
			});
		}
		wrapper.eq(CodequerySchemeResNode::getPlanId, planId);
		IPage<CodequerySchemeResNode> pages = new Page<>(page, size);
		return codequerySchemeResNodeMapper.selectPage(pages, wrapper);
	}

	@Override
	public CodequeryScheme queryByResNodeId(String resNodeId) throws Exception {
		if(StringUtils.isEmpty(resNodeId)) {
			throw new RuntimeException("resNodeId不能为空");
		}

		// Joins link rows where the link's plan id equals the scheme id, then filters to the given
		// node.
		MPJLambdaWrapper<CodequeryScheme> queryWrapper = new MPJLambdaWrapper<>();
		queryWrapper.leftJoin(CodequerySchemeResNode.class,CodequerySchemeResNode::getPlanId,CodequeryScheme::getId);
		queryWrapper.eq(CodequerySchemeResNode::getResNodeId,resNodeId);
		// When a node is linked to several schemes, the one with the lowest order is returned.
		queryWrapper.orderByAsc(CodequeryScheme::getOrder);
		List<CodequeryScheme> codequerySchemeList = this.list(queryWrapper);
		if (codequerySchemeList != null && codequerySchemeList.size() > 0) {
			return codequerySchemeList.get(0);
		}
		// When no scheme is linked, the default scheme is returned, which may be null.
		return this.queryDefault();
	}

    @Override
    public CodequeryScheme queryById(String id) {
        CodequeryScheme codequeryScheme = this.getById(id);
        if (codequeryScheme == null) {
            return null;
        }
        // Attaches only the groups. queryAllInfoById also loads each group's catalogs.
        List<CodequeryGroup> groups = codequeryGroupService.queryBySchemeId(id);
        codequeryScheme.setGroupList(groups);

        return codequeryScheme;
    }

    @Override
    public CodequeryScheme queryAllInfoById(String id) {
        CodequeryScheme codequeryScheme = this.getById(id);
        if (codequeryScheme == null) {
            return null;
        }
        List<CodequeryGroup> groups = codequeryGroupService.queryListWithCatalogsBySchemeId(id);
        codequeryScheme.setGroupList(groups);
        return codequeryScheme;
    }

    /**
     * Moves one scheme to position order and renumbers only the rows between the old and new
     * positions. All changed rows are written in one batch.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public boolean sort(String id, int order) {
        CodequeryScheme curScheme = this.getById(id);
        // An unknown id or an unchanged position counts as success and writes nothing.
        if(curScheme==null) {
            return true;
        }else if(curScheme.getOrder().equals(order)) {
            return true;
        }

        List<CodequeryScheme> needUpdateList = null;
        // 原来的顺位 > 现在的顺位  前移
        if (curScheme.getOrder() > order) {
            // order <= t.order < curScheme.order
            needUpdateList = this.list(Wrappers.lambdaQuery(CodequeryScheme.class)
                    .ge(CodequeryScheme::getOrder, order)
                    .lt(CodequeryScheme::getOrder, curScheme.getOrder())
                    .orderByAsc(CodequeryScheme::getOrder)
            );
            // Moving up, for example from 5 to 2: rows at 2, 3 and 4 become 3, 4 and 5.
            for(int i = 0; i < needUpdateList.size(); i++) {
                needUpdateList.get(i).setOrder(order + i + 1);
            }
        }
        // 原来的顺位  小于 现在的顺位   后移
        else {
            // curScheme.order < t.order <= order
            needUpdateList = this.list(Wrappers.lambdaQuery(CodequeryScheme.class)
                    .gt(CodequeryScheme::getOrder, curScheme.getOrder())
                    .le(CodequeryScheme::getOrder, order)
                    .orderByAsc(CodequeryScheme::getOrder)
            );
            // Moving down, for example from 2 to 5: rows at 3, 4 and 5 become 2, 3 and 4.
            for(int i = 0; i < needUpdateList.size(); i++) {
                needUpdateList.get(i).setOrder(curScheme.getOrder() + i);
            }
        }

        curScheme.setOrder(order);
        // The moved scheme joins the batch last so that all new orders are saved together.
        needUpdateList.add(curScheme);

        return this.updateBatchById(needUpdateList);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public boolean updateToFirst(String id) {
        // Position 1 is the first slot, because saveOrUpdateInfo numbers schemes from 1.
        return sort(id, 1);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public boolean updateToLast(String id) {
        CodequeryScheme curScheme = this.getById(id);
        if(curScheme==null) {
            return false;
        }

        // The first row in descending order holds the largest order. The list cannot be empty here
        // because curScheme itself exists.
        CodequeryScheme maxTable = this.list(Wrappers.lambdaQuery(CodequeryScheme.class)
                .orderByDesc(CodequeryScheme::getOrder)
        ).get(0);

        return sort(id, maxTable.getOrder());
    }
}
