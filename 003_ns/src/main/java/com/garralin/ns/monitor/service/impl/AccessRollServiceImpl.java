/*
 * Keeps access-list entries in the database through MyBatis-Plus and mirrors entries that carry an
 * IP into a Redis blocklist through ProxyUtil. An entry is keyed by an authorizer id or an IP, and
 * its status picks the list. Paging runs either on filter and sort strings parsed by
 * MyQueryMapperUtil, returning entities, or on the mapper's selectPages, returning RollResultDTO
 * rows. Saves and deletes change the database row first and then adjust Redis for that IP.
 */
package com.garralin.ns.monitor.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.monitor.dto.result.RollResultDTO;
import com.garralin.ns.monitor.entity.ZyfxAccessRoll;
import com.garralin.ns.monitor.mapper.ZyfxAccessRollMapper;
import com.garralin.ns.monitor.service.AccessRollService;
import com.garralin.ns.sys.support.query.MyQueryMapperUtil;
import com.garralin.ns.sys.utils.ProxyUtil;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Service;

@Service
public class AccessRollServiceImpl extends ServiceImpl<ZyfxAccessRollMapper, ZyfxAccessRoll> implements AccessRollService {

    private static final Logger log = LoggerFactory.getLogger(AccessRollServiceImpl.class);
    @Autowired
    private RedisTemplate<String, Object> redisTemplate;
    @Autowired
    private ZyfxAccessRollMapper zyfxAccessRollMapper;

    @Override
    public IPage<ZyfxAccessRoll> queryPageByFilter(String filterParam, String sortParam, int page, int size) throws Exception {
        MyQueryMapperUtil<ZyfxAccessRoll> qmu = new MyQueryMapperUtil();
        // The filter and sort strings are parsed into a QueryWrapper against the ZyfxAccessRoll
        // entity, so the field names they use must map to that entity.
        QueryWrapper queryWrapper = qmu.queryMapper(filterParam, sortParam, ZyfxAccessRoll.class);
        Page<ZyfxAccessRoll> pageT = new Page<>(page, size);
        // The inherited page call applies the wrapper's conditions and ordering and fills the Page
        // with the records for the requested page.
        IPage<ZyfxAccessRoll> records = super.page(pageT, queryWrapper);
        return records;
    }

    @Override
    public IPage<RollResultDTO> list(Integer page, Integer size) {
        Page<ZyfxAccessRoll> accessRollPage = new Page<>(page, size);
        // The mapper's own query fills the page with RollResultDTO rows rather than plain
        // entities.
        return zyfxAccessRollMapper.selectPages(accessRollPage);
    }

    /**
     * 新增或更新黑白名单
     *
     * @param zyfxAccessRoll
     * @throws Exception
     */
    @Override
    public String addOrUpdateRoll(ZyfxAccessRoll zyfxAccessRoll) throws Exception {
        // At least one of authorizer id or IP must be non-blank, and the check runs before
        // anything is written.
        if (StringUtils.isBlank(zyfxAccessRoll.getAuthorizerId()) && StringUtils.isBlank(zyfxAccessRoll.getIp())) {
            throw new Exception("访问对象id与ip不能同时为null");
        }
        // A blank resource id is stored as "all".
        zyfxAccessRoll.setResourceId(StringUtils.isBlank(zyfxAccessRoll.getResourceId()) ? "all" : zyfxAccessRoll.getResourceId());
        if (zyfxAccessRoll.getBlockedAt() == null) {
            // An unset block time becomes the current epoch milliseconds, and an existing value is
            // kept.
            zyfxAccessRoll.setBlockedAt(System.currentTimeMillis());
        }
        // The row is saved before Redis is touched.
        saveOrUpdate(zyfxAccessRoll);
        // 更新 Redis
        if (StringUtils.isNotEmpty(zyfxAccessRoll.getIp())) {
            // Status 0 removes the IP from the Redis blocklist, and status 1 adds it with its
            // expiry and reason. Any other status leaves Redis as it is.
            if (zyfxAccessRoll.getStatus() == 0) {
                // 白名单：从 Redis 黑名单中移除
                ProxyUtil.removeFromBlacklistRedis(zyfxAccessRoll.getIp(), false);
            } else if (zyfxAccessRoll.getStatus() == 1 && StringUtils.isNotEmpty(zyfxAccessRoll.getIp())) {
                // 黑名单：添加到 Redis
                ProxyUtil.addToBlacklistRedis(zyfxAccessRoll.getIp(), zyfxAccessRoll.getExpiresAt(), zyfxAccessRoll.getReason(), false);
            }
        }
        return zyfxAccessRoll.getId();
    }

    /**
     * 删除黑白名单
     *
     * @param id
     */
    @Override
    public void delete(String id) {
        // The row is read before deletion so its IP is still known for the Redis cleanup, and an
        // unknown id does nothing.
        ZyfxAccessRoll roll = getById(id);
        if (roll != null) {
            // 从数据库删除
            baseMapper.deleteById(id);
            // 更新 Redis
            if (StringUtils.isNotEmpty(roll.getIp())) {
                // The IP is removed from the Redis blocklist whatever the deleted row's status
                // was.
                ProxyUtil.removeFromBlacklistRedis(roll.getIp(), false);
            }
        }
    }
}
