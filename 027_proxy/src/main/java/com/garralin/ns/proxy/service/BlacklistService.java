/*
 * Keeps an IP blacklist in two stores: database rows of AccessRoll (roll 0 for blacklist, status 1
 * for active, expiresAt in epoch millis or null for no expiry) and Redis, where each IP has a
 * value key holding its record with a TTL plus one shared set of listed IPs. Startup and manual
 * sync copy active unexpired rows into Redis, while add and remove first take a short per-IP Redis
 * lock and then write Redis and, optionally, the database. Lookups read the set, then the value
 * key, and query the database only when Redis throws. A scheduled job prunes stale set members and
 * then deactivates expired database rows.
 */
package com.garralin.ns.proxy.service;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.proxy.entity.AccessRoll;
import com.garralin.ns.proxy.mapper.AccessRollMapper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;

import javax.annotation.PostConstruct;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;

/**
 * 动态IP黑名单服务
 * 使用Redis存储黑名单，数据库设置过期时间，定时批量清理过期记录
 * 在系统启动时自动将数据库中的有效黑名单数据同步到Redis
 */
@Service
public class BlacklistService extends ServiceImpl<AccessRollMapper, AccessRoll> {
    
    private static final Logger log = LoggerFactory.getLogger(BlacklistService.class);

    /**
     * Reads cast stored values back to AccessRoll and set members to String, so whatever is
     * written under these keys has to deserialize to those types.
     */
    @Autowired
    private RedisTemplate<String, Object> redisTemplate;

    private static final String BLACKLIST_KEY_PREFIX = "blacklist:ip:";
    private static final String BLACKLIST_SET_KEY = "blacklist:ips";

    /**
     * IP编码：点改为下划线
     */
    private String encodeIpForRedis(String ip) {
        // Only dots are replaced, so colons in an IPv6 address pass through unchanged.
        return ip.replace(".", "_");
    }
    
    /**
     * IP解码：下划线改回点
     */
    private String decodeIpFromRedis(String encodedIp) {
        return encodedIp.replace("_", ".");
    }

    /**
     * 系统启动时将数据库中的有效黑名单数据同步到Redis
     */
    @PostConstruct
    public void initBlacklistFromDatabase() {
        // Runs once after injection; the sync already catches its own errors, so a Redis or
        // database outage at startup never stops the bean from being created.
        log.info("系统启动，开始从数据库同步黑名单数据到Redis...");
        try {
            syncBlacklistFromDatabase();
            log.info("黑名单数据同步完成");
        } catch (Exception e) {
            log.error("系统启动时同步黑名单数据失败", e);
            // 不抛出异常
        }
    }

    /**
     * 从数据库同步黑名单数据到Redis
     */
    public void syncBlacklistFromDatabase() {
        try {
            // 查询数据库中所有有效的记录（状态为1且未过期或永不过期）
            QueryWrapper<AccessRoll> queryWrapper = new QueryWrapper<>();
            // Selects active blacklist rows whose expiresAt is either null or still later than the
            // current epoch millis.
            queryWrapper.eq("f_status", 1)
                       .eq("f_roll", 0)
                       .and(wrapper -> wrapper.isNull("f_expiresat")
                                             .or()
                                             .gt("f_expiresat", System.currentTimeMillis()));

            List<AccessRoll> dbRecords = this.list(queryWrapper);
            int syncCount = 0;

            // Rows with a null expiresAt get a 30-day Redis TTL, so they drop out of Redis unless
            // a restart or manual sync rewrites them, and lookups do not fall back to the database
            // for a missing key.
            for (AccessRoll record : dbRecords) {
                if (StringUtils.isNotBlank(record.getIp())) {
                    String key = BLACKLIST_KEY_PREFIX + encodeIpForRedis(record.getIp());

                    // 计算Redis键的过期时间
                    if (record.getExpiresAt() == null) {
                        // 永不过期：30天
                        redisTemplate.opsForValue().set(key, record, Duration.ofDays(30));
                    } else {
                        // 计算剩余过期时间
                        long remainingTime = record.getExpiresAt() - System.currentTimeMillis();
                        // Time passes between the query and this loop, so the remaining time is
                        // checked again; expiresAt = now + 90000 gives a 90-second TTL.
                        if (remainingTime <= 0) {
                            continue; // 跳过已过期的记录
                        }

                        Duration duration = Duration.ofMillis(remainingTime);
                        redisTemplate.opsForValue().set(key, record, duration);
                    }

                    // 添加到IP集合
                    redisTemplate.opsForSet().add(BLACKLIST_SET_KEY, record.getIp());
                    syncCount++;
                }
            }

            if (syncCount > 0) {
                // The set TTL is reset to 30 days only when at least one record was written.
                redisTemplate.expire(BLACKLIST_SET_KEY, Duration.ofDays(30));
                log.info("从数据库同步了 {} 条黑名单记录到Redis", syncCount);
            }

        } catch (Exception e) {
            log.error("从数据库同步黑名单数据失败", e);
        }
    }

    /**
     * 添加IP到动态黑名单
     */
    public void addToBlacklist(String ip, Duration duration, String reason) {
        // Defaults to also writing the database row.
        addToBlacklist(ip, duration, reason, true);
    }

    /**
     * 添加IP到动态黑名单（带分布式锁）
     *
     * @param ip                 IP地址
     * @param duration           黑名单持续时间（null表示永不过期，db存储）
     * @param reason             加入黑名单的原因
     * @param isAddDB            是否将黑名单记录写入到数据库中
     */
    public void addToBlacklist(String ip, Duration duration, String reason, Boolean isAddDB) {
        if (StringUtils.isBlank(ip)) {
            return;
        }

        // 使用Redis分布式锁防止并发添加同一IP，锁的过期时间为10秒
        String lockKey = "blacklist:lock:" + encodeIpForRedis(ip);
        // Add and remove share this lock key, and setIfAbsent with a 10-second TTL lets one caller
        // per IP proceed; others return at once without retrying.
        Boolean lockAcquired = redisTemplate.opsForValue().setIfAbsent(
            lockKey, "1", Duration.ofSeconds(10));
        
        // A null reply counts as not acquired, the same as false.
        if (!Boolean.TRUE.equals(lockAcquired)) {
            log.info("IP {} 正在被其他线程处理，跳过添加", ip);
            return;
        }
        
        // An IP already listed returns early, so a repeat add changes neither duration nor reason.
        // When the cached record is expired, isInBlacklist calls removeFromBlacklist, which fails
        // to get the lock held here and removes nothing, yet false is returned and this add
        // overwrites the keys.
        try {
            // 检查IP是否已在黑名单中
            if (isInBlacklist(ip)) {
                log.info("IP {} 已在黑名单中，无需重复添加", ip);
                return;
            }

            String key = BLACKLIST_KEY_PREFIX + encodeIpForRedis(ip);
            Long expiresAt = null;

            if (duration != null) {
                // For example, a one-hour duration gives expiresAt = now + 3,600,000.
                expiresAt = System.currentTimeMillis() + duration.toMillis();
            } // null表示永不过期

            AccessRoll dbRecord = AccessRoll.builder()
                    .ip(ip)
                    .blockedAt(System.currentTimeMillis())
                    .expiresAt(expiresAt)
                    .reason(reason)
                    .source("AUTO_DETECTION")
                    .roll(0)
                    .status(1)
                    .resourceId("all")
                    .build();

            // isAddDB must not be null; unboxing null throws, and the catch below logs it and
            // abandons the add.
            if (isAddDB) {
                // 检查数据库中是否已经存在有效的黑名单记录
                QueryWrapper<AccessRoll> queryWrapper = new QueryWrapper<>();
                queryWrapper.eq("f_ip", ip)
                        .eq("f_roll", 0) // 0表示黑名单
                        .eq("f_status", 1) // 1表示有效
                        .and(wrapper -> wrapper.isNull("f_expiresat")
                                .or()
                                .gt("f_expiresat", System.currentTimeMillis()));

                AccessRoll existingRecord = this.getOne(queryWrapper);
                // An existing active row is reused with its expiry, reason and blockedAt
                // overwritten, and it becomes the record cached in Redis, so the cached copy
                // carries that row's id.
                if (existingRecord != null) {
                    // 如果已存在有效记录，更新过期时间
                    log.info("数据库中已存在IP {} 的有效黑名单记录，更新过期时间", ip);
                    existingRecord.setExpiresAt(expiresAt);
                    existingRecord.setReason(reason);
                    existingRecord.setBlockedAt(System.currentTimeMillis());
                    this.updateById(existingRecord);
                    dbRecord = existingRecord;
                } else {
                    // 如果不存在有效记录，插入新记录
                    this.save(dbRecord);
                }
            }

            // 设置Redis记录
            if (duration != null) {
                // The set TTL is raised to duration plus five minutes only when its current TTL is
                // shorter: 600 s left with a one-hour ban gives 3900 s. getExpire returns -1 for
                // no TTL and -2 for a missing key, and both skip the expire; a missing set is then
                // created by the add below with no TTL.
                redisTemplate.opsForValue().set(key, dbRecord, duration);
                // 为IP集合设置较长的过期时间
                Duration setTtl = duration.plusMinutes(5);
                Long currentTtl = redisTemplate.getExpire(BLACKLIST_SET_KEY);
                if (currentTtl == null || (currentTtl >= 0 && currentTtl < setTtl.getSeconds())) {
                    redisTemplate.expire(BLACKLIST_SET_KEY, setTtl);
                }
            } else {
                // 对于永不过期的记录，设置一个很长的过期时间（30天）
                redisTemplate.opsForValue().set(key, dbRecord, Duration.ofDays(30));
                // Permanent entries set both keys to 30 days, replacing any longer or shorter TTL
                // the set had.
                redisTemplate.expire(BLACKLIST_SET_KEY, Duration.ofDays(30));
            }
            // Runs after the TTL handling in both branches, so the set exists from here on even if
            // it was missing.
            redisTemplate.opsForSet().add(BLACKLIST_SET_KEY, ip);

            String durationStr = duration != null ? duration.toString() : "永不过期";
            log.warn("IP {} 已被加入黑名单，原因: {}，持续时间: {}", ip, reason, durationStr);

            // 发送告警通知
            alertBlacklistAddition(dbRecord);
            
        } catch (Exception e) {
            // Errors are logged and not rethrown, so callers cannot tell whether the add happened.
            log.error("添加IP {} 到黑名单失败", ip, e);
        } finally {
            // 释放分布式锁
            try {
                redisTemplate.delete(lockKey);
            } catch (Exception e) {
                log.error("释放分布式锁失败: {}", lockKey, e);
            }
        }
    }

    public void addToPermanentBlacklist(String ip, String reason) {
        // Passes a null duration, giving a null expiresAt in the database and a 30-day TTL in
        // Redis.
        addToBlacklist(ip, null, reason);
    }

    /**
     * 检查IP是否在黑名单中
     */
    public boolean isInBlacklist(String ip) {
        if (StringUtils.isBlank(ip)) {
            return false;
        }

        try {
            // 首先检查IP集合
            Boolean inSet = redisTemplate.opsForSet().isMember(BLACKLIST_SET_KEY, ip);
            // Only an explicit false ends the check here; a null reply falls through to reading
            // the value key.
            if (Boolean.FALSE.equals(inSet)) {
                return false;
            }

            // 检查具体记录
            String key = BLACKLIST_KEY_PREFIX + encodeIpForRedis(ip);
            AccessRoll record = (AccessRoll) redisTemplate.opsForValue().get(key);

            if (record == null) {
                // 数据不一致：IP在集合中但记录不存在，清理孤立数据
                log.warn("发现数据不一致：IP {}在集合中但记录不存在，清理脏数据", ip);
                // The value key can expire by TTL while the set member remains, so the member is
                // dropped and the IP is reported as not listed.
                redisTemplate.opsForSet().remove(BLACKLIST_SET_KEY, ip);
                return false;
            }

            // 检查是否过期
            if (record.getExpiresAt() != null && record.getExpiresAt() < System.currentTimeMillis()) {
                // 已过期，清理记录
                removeFromBlacklist(ip);
                // Expiry goes through the one-argument remove, so the database row is also set to
                // status 0 when the lock is free.
                return false;
            }

            return true;

        } catch (Exception e) {
            log.error("检查黑名单失败", e);
            // On a Redis error the answer comes from a database count, and a database error there
            // yields false.
            return checkDatabaseDirectly(ip); // Redis异常时回退到数据库查询
        }
    }

    /**
     * 从数据库查询并同步数据到Redis
     */
    private boolean checkAndSyncFromDatabase(String ip) {
        // Restores one IP from its active unexpired row into both Redis keys and returns true only
        // when they were written; unlike the other queries it does not filter on roll.
        try {
            // 查询数据库中是否存在有效的黑名单记录
            QueryWrapper<AccessRoll> queryWrapper = new QueryWrapper<>();
            queryWrapper.eq("f_ip", ip)
                       .eq("f_status", 1)
                       .and(wrapper -> wrapper.isNull("f_expiresat")
                                             .or()
                                             .gt("f_expiresat", System.currentTimeMillis()));

            AccessRoll dbRecord = this.getOne(queryWrapper);
            if (dbRecord == null) {
                return false;
            }

            // 重新设置Redis记录
            String key = BLACKLIST_KEY_PREFIX + encodeIpForRedis(ip);
            if (dbRecord.getExpiresAt() == null) {
                // 永不过期：30天
                redisTemplate.opsForValue().set(key, dbRecord, Duration.ofDays(30));
            } else {
                // 计算剩余过期时间
                long remainingTime = dbRecord.getExpiresAt() - System.currentTimeMillis();
                // A row that expires between the query and this check is not restored.
                if (remainingTime <= 0) {
                    return false;
                }

                Duration duration = Duration.ofMillis(remainingTime);
                redisTemplate.opsForValue().set(key, dbRecord, duration);
            }

            // 添加到IP集合
            redisTemplate.opsForSet().add(BLACKLIST_SET_KEY, ip);

            log.info("从数据库恢复黑名单记录到Redis: {}", ip);
            return true;

        } catch (Exception e) {
            log.error("从数据库检查黑名单失败: {}", ip, e);
            return false;
        }
    }

    /**
     * 直接从数据库检查IP是否在黑名单中
     */
    private boolean checkDatabaseDirectly(String ip) {
        try {
            // 查询条件：IP匹配、状态有效、未过期或永不过期
            QueryWrapper<AccessRoll> queryWrapper = new QueryWrapper<>();
            queryWrapper.eq("f_ip", ip)
                       .eq("f_roll", 0)
                       .eq("f_status", 1)
                       .and(wrapper -> wrapper.isNull("f_expiresat")
                                             .or()
                                             .gt("f_expiresat", System.currentTimeMillis()));

            long count = this.count(queryWrapper);
            // Any matching row counts as listed.
            return count > 0;

        } catch (Exception e) {
            log.error("直接从数据库查询黑名单失败: {}", ip, e);
            return false;
        }
    }

    /**
     * 从黑名单中移除IP（带分布式锁）
     */
    public void removeFromBlacklist(String ip) {
        // Defaults to deactivating the database rows too.
        removeFromBlacklist(ip, true);
    }

    /**
     * 从黑名单中移除IP（带分布式锁）
     *
     * @param ip          IP地址
     * @param isRemoveDB  是否将数据库中的黑名单记录也移除
     */
    public void removeFromBlacklist(String ip, Boolean isRemoveDB) {
        if (StringUtils.isBlank(ip)) {
            return;
        }

        // 使用Redis分布式锁防止并发移除同一IP，锁的过期时间为10秒
        String lockKey = "blacklist:lock:" + encodeIpForRedis(ip);
        Boolean lockAcquired = redisTemplate.opsForValue().setIfAbsent(
            lockKey, "1", Duration.ofSeconds(10));
        
        if (!Boolean.TRUE.equals(lockAcquired)) {
            log.info("IP {} 正在被其他线程处理，跳过移除", ip);
            return;
        }
        
        try {
            String key = BLACKLIST_KEY_PREFIX + encodeIpForRedis(ip);
            // Redis is cleared before the database update, and a failure in the update is logged
            // after Redis has already been cleared.
            redisTemplate.delete(key);
            redisTemplate.opsForSet().remove(BLACKLIST_SET_KEY, ip);

            if (isRemoveDB) {
                QueryWrapper<AccessRoll> queryWrapper = new QueryWrapper<>();
                // Matches every active blacklist row for the IP, including expired ones the
                // cleanup has not yet reached, and sets all of them to status 0.
                queryWrapper.eq("f_ip", ip)
                        .eq("f_roll", 0)
                        .eq("f_status", 1);

                AccessRoll updateRecord = new AccessRoll();
                updateRecord.setStatus(0); // 设置为无效状态
                this.update(updateRecord, queryWrapper);
            }

            log.info("IP {} 已从黑名单中移除", ip);
            
        } catch (Exception e) {
            log.error("从黑名单移除IP {} 失败", ip, e);
        } finally {
            // 释放分布式锁
            try {
                redisTemplate.delete(lockKey);
            } catch (Exception e) {
                log.error("释放分布式锁失败: {}", lockKey, e);
            }
        }
    }

    /**
     * 获取所有黑名单IP
     */
    public List<AccessRoll> getAllBlacklistedIps() {
        try {
            Set<Object> ipSet = redisTemplate.opsForSet().members(BLACKLIST_SET_KEY);
            if (ipSet == null || ipSet.isEmpty()) {
                return Collections.emptyList();
            }

            List<AccessRoll> records = new ArrayList<>();
            // Members whose value key is missing are skipped but left in the set; iteration order
            // follows the set and is not sorted.
            for (Object ipObj : ipSet) {
                String ip = (String) ipObj;
                String key = BLACKLIST_KEY_PREFIX + encodeIpForRedis(ip);
                AccessRoll record = (AccessRoll) redisTemplate.opsForValue().get(key);
                if (record != null) {
                    records.add(record);
                }
            }

            return records;

        } catch (Exception e) {
            log.error("获取黑名单列表失败", e);
            return Collections.emptyList();
        }
    }

    /**
     * 定期清理过期的黑名单记录
     */
    @Scheduled(cron = "${security.blacklist.cleanup-cron:0 0 */1 * * ?}") // 默认每小时执行一次
    public void cleanupExpiredBlacklist() {
        // The Redis pass runs before the database pass, and each catches its own errors, so a
        // failure in one does not skip the other.
        try {
            // 清理Redis中的过期记录
            cleanupExpiredRedisRecords();

            // 清理数据库中的过期记录
            cleanupExpiredDatabaseRecords();

        } catch (Exception e) {
            log.error("清理黑名单失败", e);
        }
    }

    /**
     * 清理Redis中的过期记录
     */
    private void cleanupExpiredRedisRecords() {
        try {
            Set<Object> ipSet = redisTemplate.opsForSet().members(BLACKLIST_SET_KEY);
            if (ipSet == null || ipSet.isEmpty()) {
                return;
            }

            int removedCount = 0;
            for (Object ipObj : ipSet) {
                String ip = (String) ipObj;
                String key = BLACKLIST_KEY_PREFIX + encodeIpForRedis(ip);

                AccessRoll record = (AccessRoll) redisTemplate.opsForValue().get(key);
                // A member is pruned when its value key has already expired by TTL or its stored
                // expiresAt has passed; records with a null expiresAt stay as long as their key
                // exists.
                if (record == null || (record.getExpiresAt() != null && record.getExpiresAt() < System.currentTimeMillis())) {
                    // 记录不存在或已过期，清理
                    redisTemplate.delete(key);
                    redisTemplate.opsForSet().remove(BLACKLIST_SET_KEY, ip);
                    removedCount++;
                }
            }

            if (removedCount > 0) {
                log.info("清理了 {} 个过期的Redis黑名单记录", removedCount);
            }

        } catch (Exception e) {
            log.error("清理Redis黑名单记录失败", e);
        }
    }

    /**
     * 清理数据库中的过期记录
     */
    private void cleanupExpiredDatabaseRecords() {
        try {
            QueryWrapper<AccessRoll> queryWrapper = new QueryWrapper<>();
            // Rows with a null expiresAt never match this comparison in SQL, so permanent rows are
            // not touched. There is no roll filter, so expired rows of any roll value are
            // deactivated.
            queryWrapper.eq("f_status", 1)
                       .lt("f_expiresat", System.currentTimeMillis());

            AccessRoll updateRecord = new AccessRoll();
            updateRecord.setStatus(0); // 设置为无效状态

            // update returns the number of affected rows, which is used only for the log line.
            int updatedCount = this.getBaseMapper().update(updateRecord, queryWrapper);

            if (updatedCount > 0) {
                log.info("清理了 {} 个过期的数据库黑名单记录", updatedCount);
            }

        } catch (Exception e) {
            log.error("清理数据库黑名单记录失败", e);
        }
    }

    /**
     * 手动触发同步数据库数据到Redis
     */
    public void manualSyncFromDatabase() {
        log.info("手动触发黑名单数据同步...");
        // Exceptions are already caught inside the sync, so this call never throws.
        syncBlacklistFromDatabase();
    }

    /**
     * 黑名单添加告警
     */
    private void alertBlacklistAddition(AccessRoll record) {
        // 永不过期的记录没有过期时间
        Object expireTime = record.getExpiresAt() != null ? new Date(record.getExpiresAt()) : "永不过期";
        // The alert is only a warning log line: a Date when there is an expiry, or fixed text for
        // permanent entries.
        log.warn("黑名单告警 - IP: {}, 原因: {}, 过期时间: {}", 
            record.getIp(), 
            record.getReason(), 
            expireTime);
    }
}
