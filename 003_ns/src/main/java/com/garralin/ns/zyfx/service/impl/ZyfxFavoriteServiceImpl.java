/*
 * Toggles a user's favorite mark on an object, stored as ZyfxFavorite rows keyed by object id and
 * user id.
 */
package com.garralin.ns.zyfx.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.zyfx.domain.ZyfxFavorite;
import com.garralin.ns.zyfx.mapper.ZyfxFavoriteMapper;
import com.garralin.ns.zyfx.service.ZyfxFavoriteService;

import java.time.LocalDateTime;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;

@Service
public class ZyfxFavoriteServiceImpl extends ServiceImpl<ZyfxFavoriteMapper, ZyfxFavorite> implements ZyfxFavoriteService {
    @Override
    public void toggleFavorite(String objectId, String userId) {
        // One wrapper serves the count, the list and the delete, so only rows for this exact
        // object and user pair are touched.
        LambdaQueryWrapper<ZyfxFavorite> queryWrapper = Wrappers.lambdaQuery();
        queryWrapper.eq(ZyfxFavorite::getObjectid, objectId);
        queryWrapper.eq(ZyfxFavorite::getUserid, userId);

        long iCount = count(queryWrapper);
        // When any matching row exists, all of them are deleted by id, so duplicate marks are
        // cleared together; otherwise one new row stamped with the current time is inserted.
        if (iCount > 0) {
            List<String> favoriteIds = list(queryWrapper)
                    .stream().map(item -> item.getId())
                    .collect(Collectors.toList());
            removeBatchByIds(favoriteIds);
        } else {
            ZyfxFavorite zyfxFavorite = new ZyfxFavorite();
            zyfxFavorite.setCreatetime(LocalDateTime.now());
            zyfxFavorite.setUserid(userId);
            zyfxFavorite.setObjectid(objectId);
            save(zyfxFavorite);
        }
    }
}
