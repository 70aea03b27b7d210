/*
 * Maintains catalog schemes. It finds the default scheme or a scheme by key, saves a scheme after
 * checking that its key and name are unique, and refuses deletion while catalogs still use the
 * scheme. Schemes can be listed flat or as a tree. Both listings turn filter and sort strings into
 * a join wrapper through MPJQueryMapperUtil, and the tree view then nests the rows by id, pid and
 * sort.
 */
package com.garralin.ns.zyfx.service.impl;

import cn.hutool.core.lang.tree.TreeNodeConfig;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.base.exception.BizException;
import com.garralin.ns.sys.support.query.MPJQueryMapperUtil;
import com.garralin.ns.sys.utils.BaseTreeUtil;
import com.garralin.ns.zyfx.domain.ZyfxCatalog;
import com.garralin.ns.zyfx.domain.ZyfxCatalogScheme;
import com.garralin.ns.zyfx.mapper.ZyfxCatalogMapper;
import com.garralin.ns.zyfx.mapper.ZyfxCatalogSchemeMapper;
import com.garralin.ns.zyfx.service.ZyfxCatalogSchemeService;
import com.github.yulichang.wrapper.MPJLambdaWrapper;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ZyfxCatalogSchemeServiceImpl extends ServiceImpl<ZyfxCatalogSchemeMapper, ZyfxCatalogScheme>
        implements ZyfxCatalogSchemeService {
    @Autowired
    ZyfxCatalogMapper zyfxCatalogMapper;

    /**
     * Tree settings: parent links come from pid, ordering from sort, and identity from id.
     * queryTree passes them to BaseTreeUtil together with "-1".
     */
    private final TreeNodeConfig treeNodeConfig = new TreeNodeConfig()
            .setParentIdKey("pid")
            .setWeightKey("sort")
            .setIdKey("id");

    @Override
    public ZyfxCatalogScheme findDefault() {
        LambdaQueryWrapper<ZyfxCatalogScheme> queryWrapper = Wrappers.lambdaQuery();
        queryWrapper.eq(ZyfxCatalogScheme::getIsdefault, 1);
        // The limit keeps getOne to a single row when several schemes carry the default flag.
        queryWrapper.last(" limit 1");
        return this.getOne(queryWrapper);
    }

    @Override
    public ZyfxCatalogScheme findByKey(String key) {
        LambdaQueryWrapper<ZyfxCatalogScheme> queryWrapper = Wrappers.lambdaQuery();
        queryWrapper.eq(ZyfxCatalogScheme::getKey, key);
        queryWrapper.last(" limit 1");
        return this.getOne(queryWrapper);
    }

    @Override
    public void saveOne(ZyfxCatalogScheme zyfxCatalogScheme) throws BizException {
        // No stored row for the given id marks the scheme as new. This decides the uniqueness
        // filters and how sort and createtime are set.
        ZyfxCatalogScheme oldOne = this.getById(zyfxCatalogScheme.getId());
        boolean isNew = oldOne == null;
        LambdaQueryWrapper<ZyfxCatalogScheme> queryWrapper = Wrappers.lambdaQuery();
        queryWrapper.eq(ZyfxCatalogScheme::getKey, zyfxCatalogScheme.getKey());
        // When editing, the scheme's own row is excluded, so keeping its current key does not
        // count as a clash.
        if (!isNew)
            queryWrapper.ne(ZyfxCatalogScheme::getId, zyfxCatalogScheme.getId());
        if (this.count(queryWrapper) > 0)
            throw new BizException("关键字不能重复");

        // The wrapper is reset so the name check starts without the key condition; otherwise both
        // conditions would be ANDed together.
        queryWrapper.clear();

        queryWrapper.eq(ZyfxCatalogScheme::getName, zyfxCatalogScheme.getName());
        if (!isNew)
            queryWrapper.ne(ZyfxCatalogScheme::getId, zyfxCatalogScheme.getId());
        if (this.count(queryWrapper) > 0)
            throw new BizException("名称不能重复");

        if (isNew) {
            // New schemes go to the end: the highest sort plus one, or 1 when no scheme exists. A
            // highest sort of 3 gives 4.
            Integer maxOrder = this.getBaseMapper().queryMaxOrder();
            int iSort = maxOrder == null ? 1 : maxOrder + 1;
            zyfxCatalogScheme.setSort(iSort);
        } else {
            // Edits keep the stored createtime and sort, so values sent by the caller for these
            // two fields are replaced.
            zyfxCatalogScheme.setCreatetime(oldOne.getCreatetime());
            zyfxCatalogScheme.setSort(oldOne.getSort());
        }
        this.saveOrUpdate(zyfxCatalogScheme);
    }

    @Override
    public void deleteOne(String id) throws BizException {
        LambdaQueryWrapper<ZyfxCatalog> queryWrapper = Wrappers.lambdaQuery();
        queryWrapper.eq(ZyfxCatalog::getSchemeid, id);
        // Deletion is blocked while any catalog row refers to this scheme id; the scheme is
        // removed only when that count is zero.
        if (zyfxCatalogMapper.selectCount(queryWrapper) > 0)
            throw new BizException("此方案正在被目录使用，不能删除");

        this.removeById(id);
    }

    @Override
    public List<ZyfxCatalogScheme> listAll(String filterParam, String sortParam) throws Exception {
        MPJQueryMapperUtil<ZyfxCatalogScheme> qmu = new MPJQueryMapperUtil<>();
        MPJLambdaWrapper<ZyfxCatalogScheme> queryWrapper = qmu.queryMapper(filterParam, sortParam, ZyfxCatalogScheme.class);

        return this.list(queryWrapper);
    }

    @Override
    public List<ZyfxCatalogScheme> queryTree(String filterParam, String sortParam) throws Exception {
        MPJQueryMapperUtil<ZyfxCatalogScheme> qmu = new MPJQueryMapperUtil<>();
        MPJLambdaWrapper<ZyfxCatalogScheme> queryWrapper = qmu.queryMapper(filterParam, sortParam, ZyfxCatalogScheme.class);
        // Rows are fetched flat with the same filter and sort handling as listAll, then nested by
        // BaseTreeUtil.
        List<ZyfxCatalogScheme> orgs = this.list(queryWrapper);
        return BaseTreeUtil.listToTree(orgs,
                treeNodeConfig, "-1");
    }
}
