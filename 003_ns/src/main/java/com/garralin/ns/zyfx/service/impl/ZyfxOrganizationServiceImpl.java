/*
 * Maintains an organization hierarchy. saveOrganization checks that a name is unique among
 * siblings, then, for new rows, derives the level, a hierarchical nodecode and a last-place sort
 * from the parent and the existing siblings; edits keep the stored values. queryTree loads
 * filtered rows and nests them under root parent id "-1".
 */
package com.garralin.ns.zyfx.service.impl;

import cn.hutool.core.lang.tree.TreeNodeConfig;
import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.base.exception.BizException;
import com.garralin.ns.sys.support.query.MPJQueryMapperUtil;
import com.garralin.ns.sys.utils.BaseTreeUtil;
import com.garralin.ns.zyfx.domain.ZyfxOrganization;
import com.garralin.ns.zyfx.mapper.ZyfxOrganizationMapper;
import com.garralin.ns.zyfx.service.ZyfxOrganizationService;
import com.github.yulichang.wrapper.MPJLambdaWrapper;

import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

/**
 * @Description 机构信息管理
 */
@Service
public class ZyfxOrganizationServiceImpl extends ServiceImpl<ZyfxOrganizationMapper, ZyfxOrganization>
        implements ZyfxOrganizationService {
    /**
     * Key names handed to BaseTreeUtil.listToTree: pid links a node to its parent, sort is the
     * ordering weight among siblings, and id identifies each node.
     */
    private final TreeNodeConfig treeNodeConfig = new TreeNodeConfig().setParentIdKey("pid")
            .setWeightKey("sort")
            .setIdKey("id");

    @Override
    public void saveOrganization(ZyfxOrganization organization) throws BizException {
        String pid = organization.getPid();
        // An empty pid means a top-level node and is normalised to "-1", both locally and on the
        // entity, so the duplicate check and the max queries all see the same root value.
        if (StrUtil.isEmpty(pid)){
            pid = "-1";
            organization.setPid("-1");
        }

        // 1. 首先判断是否重复
        ZyfxOrganization oldOrg = getById(organization.getId());
        // A record whose id matches no stored row is treated as new and gets computed placement
        // fields.
        boolean isNew = oldOrg == null;

        LambdaQueryWrapper<ZyfxOrganization> queryWrapper = Wrappers.lambdaQuery();
        queryWrapper.eq(ZyfxOrganization::getName, organization.getName());
        queryWrapper.eq(ZyfxOrganization::getPid, organization.getPid());
        // On update the row itself is excluded, so saving an unchanged name does not count as a
        // duplicate.
        if (!isNew) {
            queryWrapper.ne(ZyfxOrganization::getId, organization.getId());
        }

        long icount = count(queryWrapper);
        if (icount > 0) {
            throw new BizException("同一级别下机构名称不能重复");
        }

        // 2.1 设置nodecode
        if (isNew) {
            //2.1.1 设置层级
            int level = 1;
            // Level is the parent's plus one, e.g. a parent at level 2 gives 3; top-level nodes
            // and nodes whose parent row is missing get 1.
            if (StrUtil.isNotBlank(organization.getPid()) && !organization.getPid().equals("-1")) {
                ZyfxOrganization pOrg = getById(organization.getPid());
                if (pOrg != null) {
                    level = pOrg.getLevel() + 1;
                }
            }
            organization.setLevel(level);

            // 2.1.2  获取新的nodecode
            String maxNodeCode = queryMaxNodeCode(pid);
            String nodeCode = null;
            if (StrUtil.isNotEmpty(maxNodeCode)) {
                String pNodeCode = "";
                // The last four characters are the sibling counter and the rest is the parent's
                // code: a max of "10001003" splits into "1000" and "1003", giving "10001004"; a
                // top-level max of "1002" has no prefix and gives "1003".
                int start = maxNodeCode.length() - 4;
                String addCode = maxNodeCode.substring(start);
                if (maxNodeCode.length() > 4) {
                    pNodeCode = maxNodeCode.substring(0, start);
                }

                int iCode = Integer.parseInt(addCode);
                nodeCode = String.format("%s%d",pNodeCode, iCode+1);
            } else {
                // With no siblings yet, a top-level node starts at "1000" and a child appends
                // "1000" to its parent's code, e.g. parent "1002" gives "10021000"; a missing
                // parent leaves just "1000".
                if ("-1".equals(pid)) {
                    nodeCode = "1000";
                } else {
                    ZyfxOrganization pOrg = getById(pid);
                    nodeCode = String.format("%s%d", pOrg == null ? "" : pOrg.getNodecode(), 1000);
                }
            }

            organization.setNodecode(nodeCode);

            // 2.2 设置sort
            int maxOrder = queryMaxSort(pid);
            // New nodes go last among their siblings: a max sort of 4 gives 5, and no siblings
            // gives 1.
            int order = ++maxOrder;
            organization.setSort(order);
        } else {
            // Edits keep the stored nodecode, sort and level, so changing pid here does not
            // recompute them.
            organization.setNodecode(oldOrg.getNodecode());
            organization.setSort(oldOrg.getSort());
            organization.setLevel(oldOrg.getLevel());
        }

        // 3. 保存到数据库
        saveOrUpdate(organization);
    }

    @Override
    public List<ZyfxOrganization> queryTree(String filterParam, String sortParam) throws Exception {
        // 1. 查询所有
        MPJQueryMapperUtil<ZyfxOrganization> qmu = new MPJQueryMapperUtil<>();
        // MPJQueryMapperUtil turns the filter and sort strings into a wrapper, and every matched
        // row is loaded before nesting, with "-1" passed as the root parent id.
        com.github.yulichang.wrapper.MPJLambdaWrapper<ZyfxOrganization> queryWrapper = qmu.queryMapper(filterParam, sortParam, ZyfxOrganization.class);
        List<ZyfxOrganization> orgs = list(queryWrapper);

        // 2. 构造树形
        return BaseTreeUtil.listToTree(orgs, treeNodeConfig, "-1");
    }

    /**
     * Returns the largest nodecode among the children of pid as text, or an empty string when the
     * result map is null or lacks the alias, which saveOrganization reads as having no siblings.
     */
    private String queryMaxNodeCode(final String pid) {
        String aliasname = "maxcode";
        MPJLambdaWrapper<ZyfxOrganization> queryWrapper =  new MPJLambdaWrapper<>();
        queryWrapper.selectMax(ZyfxOrganization::getNodecode, aliasname).eq(ZyfxOrganization::getPid, pid);

        Map<String,Object> mapResult = getMap(queryWrapper);
        String maxNodeCode = "";
        if(mapResult != null && mapResult.containsKey(aliasname)) {
            maxNodeCode =mapResult.get(aliasname).toString();
        }

        return maxNodeCode;
    }

    /**
     * Follows the same pattern for sort: it returns 0 when no maximum comes back, so the first
     * child gets sort 1.
     */
    private int queryMaxSort(String pid) {
        String aliasname = "maxsort";
        MPJLambdaWrapper<ZyfxOrganization> queryWrapper =  new MPJLambdaWrapper<>();
        queryWrapper.selectMax(ZyfxOrganization::getSort, aliasname).eq(ZyfxOrganization::getPid, pid);

        Map<String,Object> mapResult = getMap(queryWrapper);
        int maxSort = 0;
        if(mapResult != null && mapResult.containsKey(aliasname)) {
            maxSort = Integer.parseInt( mapResult.get(aliasname).toString());
        }

        return maxSort;
    }
}
