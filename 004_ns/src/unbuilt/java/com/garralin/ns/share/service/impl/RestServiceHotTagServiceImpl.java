/*
 * Manages hot tags: per-type name checks, listing by type, a weight-ordered paged search, and
 * inserts stamped with a creation time. Weights are raised in bulk through the mapper's addWeight,
 * which RestServiceCheckServiceImpl.setVisitCount feeds with the label ids of approved services.
 */
package com.garralin.ns.share.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.share.compoment.RestServiceHotTagQueryParams;
import com.garralin.ns.share.entity.RestServiceHotTag;
import com.garralin.ns.share.mapper.RestServiceHotTagMapper;
import com.garralin.ns.share.service.IRestServiceHotTagService;

import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * <p>
 * 热点标签表 服务实现类
 * </p>
 *
 */
@Service
public class RestServiceHotTagServiceImpl extends ServiceImpl<RestServiceHotTagMapper, RestServiceHotTag> implements IRestServiceHotTagService {

    @Override
    public Boolean checkNameExsits(int type, String name) {
        QueryWrapper<RestServiceHotTag> queryWrapper = new QueryWrapper<>();
        queryWrapper.lambda()
                .eq(RestServiceHotTag::getType, type)
                .eq(RestServiceHotTag::getName, name);

        // A match means the name is taken within that type; the same name under another type does
        // not count.
        RestServiceHotTag group = getOne(queryWrapper);
        if (group != null) {
            return true;
        }

        return false;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void addWeight(List<String> ids) {
        // The whole id list goes to one mapper statement inside a transaction, and that statement
        // decides how duplicate ids in the list are counted.
        baseMapper.addWeight(ids);
    }

    @Override
    public List<RestServiceHotTag> listByType(Integer type) {
        QueryWrapper<RestServiceHotTag> groupQueryWrapper = new QueryWrapper<>();
        // Unlike the catalog listing, no ordering is applied.
        groupQueryWrapper.lambda().eq(RestServiceHotTag::getType, type);
        return list(groupQueryWrapper);
    }

    @Override
    public IPage<RestServiceHotTag> searchPage(RestServiceHotTagQueryParams queryParams) {
        QueryWrapper<RestServiceHotTag> serviceWrapper = new QueryWrapper<>();
        // The name filter uses LIKE with wildcards on both sides.
        if (!StringUtils.isBlank(queryParams.getName())) {
            serviceWrapper.lambda().like(RestServiceHotTag::getName, queryParams.getName());
        }

        // A type of 0 or less keeps all types.
        if (queryParams.getType() > 0) {
            serviceWrapper.lambda().eq(RestServiceHotTag::getType, queryParams.getType());
        }

        // A null or empty exceptIds list adds no NOT IN clause, so no empty IN list is ever built.
        if (queryParams.getExceptIds() != null && queryParams.getExceptIds().stream().count() != 0) {
            serviceWrapper.lambda().notIn(RestServiceHotTag::getId, queryParams.getExceptIds());
        }

        //按权重降序排序
        serviceWrapper.lambda().orderByDesc(RestServiceHotTag::getWeight);

        // The page is built from the page number and row count in the params, and the page call
        // returns the records along with the total.
        Page<RestServiceHotTag> page = new Page<>(queryParams.getPage().intValue(), queryParams.getRows().intValue());
        return page(page, serviceWrapper);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public Boolean insertOne(RestServiceHotTag entity) {
        // Any creation time already in the entity is overwritten with the current time before
        // saving.
        entity.setCreateTime(new Date());
        return save(entity);
    }
}
