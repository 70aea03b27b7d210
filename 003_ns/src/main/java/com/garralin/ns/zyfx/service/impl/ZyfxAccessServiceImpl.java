/*
 * Keeps access counts per object and user, and reads them back. It covers single increments,
 * totals for one object or many, and a ranking of the most visited objects joined with the object
 * table. Increments and the ranking build MyBatis-Plus wrappers here, while plain totals go
 * through the mapper's own queries.
 */
package com.garralin.ns.zyfx.service.impl;

import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.zyfx.domain.ZyfxAccess;
import com.garralin.ns.zyfx.domain.ZyfxObject;
import com.garralin.ns.zyfx.mapper.ZyfxAccessMapper;
import com.garralin.ns.zyfx.service.ZyfxAccessService;
import com.github.yulichang.wrapper.MPJLambdaWrapper;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;

@Service
public class ZyfxAccessServiceImpl extends ServiceImpl<ZyfxAccessMapper, ZyfxAccess> implements ZyfxAccessService {

    /**
     * Records one access of an object by a user; the first call creates the row with a count
     * of 1, and later calls add 1.
     */
    @Override
    public void addOneAccess(String objectId, String userId) {
        // Blank or null user ids are stored as the empty string, so all anonymous accesses of one
        // object are counted on a single row.
        if (StrUtil.isBlank(userId))
            userId = "";
        LambdaQueryWrapper<ZyfxAccess> queryWrapper = Wrappers.lambdaQuery();
        queryWrapper.eq(ZyfxAccess::getObjectid, objectId);
        queryWrapper.eq(ZyfxAccess::getUserid, userId);
        if (this.count(queryWrapper) == 0) {
            ZyfxAccess zyfxAccess = new ZyfxAccess();
            zyfxAccess.setObjectid(objectId);
            zyfxAccess.setUserid(userId);
            zyfxAccess.setAccesscount(1);

            this.save(zyfxAccess);
        } else {
            // The same object and user filters are reused with LIMIT 1, so getOne sees at most one
            // row even if several rows match.
            queryWrapper.last("LIMIT 1");
            ZyfxAccess zyfxAccess = this.getOne(queryWrapper);
            //多线程时，使用数据库锁更为合适
            LambdaUpdateWrapper<ZyfxAccess> updateWrapper = Wrappers.lambdaUpdate();
            updateWrapper.eq(ZyfxAccess::getId, zyfxAccess.getId());
            // The increment is done inside the SQL on the row found by id, so the count held in
            // the fetched entity is never used; a stored 4 becomes 5.
            updateWrapper.setSql(" f_accesscount = f_accesscount + 1");
            this.update(updateWrapper);
        }
    }

    @Override
    public long queryAccessCountByObjectId(String objectId) {
        return baseMapper.queryAccessCount(objectId);
    }

    @Override
    public Map<String, Long> queryAccessCountByObjectIds(List<String> objectIds) {
        List<Map> accessCountMaps = baseMapper.queryAccessCountByObjectIds(objectIds);
        // Each mapper row becomes one map entry, keyed by its objectid column and valued by its
        // accesscount column. If an objectid appeared twice, toMap would throw
        // IllegalStateException.
        Map result = accessCountMaps.stream().collect(Collectors.toMap(s -> s.get("objectid"), s -> s.get("accesscount")));
        return result;
    }

    @Override
    public List<Map<String, Object>> queryMaxAccessGroupByObjectId(int groupType, int maxCount) {
        MPJLambdaWrapper<ZyfxAccess> queryWrapper = new MPJLambdaWrapper<>();
        //添加左连接
        queryWrapper.leftJoin(ZyfxObject.class, ZyfxObject::getId, ZyfxAccess::getObjectid);
        queryWrapper.selectAs(ZyfxAccess::getObjectid, "objectid");
        queryWrapper.selectSum(ZyfxAccess::getAccesscount, "accesscount");
        // A groupType of 0 or less drops the group filter, so objects of every group are ranked.
        if (groupType > 0) {
            queryWrapper.eq(ZyfxObject::getGrouptype, groupType);
        }
        // Objects with isDel = 1 are left out. Because this filter is on the joined table, access
        // rows with no matching object also drop out, since their joined column is NULL.
        queryWrapper.ne(ZyfxObject::getIsDel, 1);
        queryWrapper.groupBy(ZyfxAccess::getObjectid);
        queryWrapper.orderByDesc("accesscount");
        // Totals per object are sorted from highest to lowest and cut to maxCount rows. For
        // example, maxCount 10 returns the ten most accessed objects as maps with objectid and
        // accesscount keys.
        queryWrapper.last(" limit " + maxCount);
        return this.listMaps(queryWrapper);
    }
}
