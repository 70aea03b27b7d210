/*
 * Thin MyBatis-Plus service over SitingCache rows that offers save, delete, an unpaged filtered
 * listing and lookup by id. Every operation is delegated to an inherited method, and no state is
 * held.
 */
package com.garralin.ns.kjgh.service.siting;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.kjgh.entity.sitinganalysis.SitingCache;
import com.garralin.ns.kjgh.mapper.sitinganalysis.SitingCacheMapper;
import com.garralin.ns.sys.utils.MyBatisQueryMapperUtil;

import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

@Service
/**
 * 服务实现类
 *
 */
@RequiredArgsConstructor
public class SitingCacheService extends ServiceImpl<SitingCacheMapper, SitingCache> {
    /**
     * Returns true when saveOrUpdate inserted or updated the row; the entity itself is not
     * returned.
     */
    public boolean saveOne(SitingCache factorItem) {
        return saveOrUpdate(factorItem);
    }

    public void delete(String id) {
        removeById(id);
    }

    /**
     * The filter and sort strings go through MyBatisQueryMapperUtil, which may throw; every match
     * is returned without paging.
     */
    public List<SitingCache> queryByFilter(String filterParam, String sortParam) throws Exception {
        MyBatisQueryMapperUtil<SitingCache> qmu = new MyBatisQueryMapperUtil<>();
        QueryWrapper<SitingCache> queryWrapper = qmu.queryMapper(
                filterParam,
                sortParam,
                SitingCache.class
        );

        return list(queryWrapper);
    }

    /**
     * Returns null when no row has this id.
     */
    public SitingCache findOne(String id) {
        return getById(id);
    }
}
