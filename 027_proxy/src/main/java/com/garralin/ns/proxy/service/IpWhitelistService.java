/*
 * Keeps IP scopes loaded from active authorize tokens and proxy objects in the database, caches
 * them locally and in Redis, and tells whether a client IP falls inside any of them. A load runs
 * at startup, on a cron schedule and on demand; each load rebuilds the group map, replaces the
 * local cache, stamps the update time, and then writes or deletes the Redis key. A check reads the
 * local cache while it is under 5 minutes old, then Redis, and otherwise reloads from the database
 * under a Redis lock key. An hourly cleanup clears the local copy when the Redis key is gone or
 * the copy is over 30 minutes old.
 */
package com.garralin.ns.proxy.service;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.garralin.ns.proxy.entity.AuthorizeToken;
import com.garralin.ns.monitor.entity.ProxyObject;
import com.garralin.ns.proxy.mapper.AuthorizeTokenMapper;
import com.garralin.ns.proxy.mapper.ProxyObjectMapper;
import com.garralin.ns.proxy.utils.IpVerification;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;

/**
 * IP白名单服务（考虑分组）
 */
@Service
public class IpWhitelistService {

    private static final Logger log = LoggerFactory.getLogger(IpWhitelistService.class);

    @Autowired
    private ProxyObjectMapper proxyObjectMapper;

    @Autowired
    private AuthorizeTokenMapper authorizeTokenMapper;

    @Autowired
    private IpVerification ipVerification;

    @Autowired
    private RedisTemplateService redisTemplateService;

    // Redis缓存键
    private static final String WHITELIST_CACHE_KEY = "ip:whitelist:all";
    /**
     * Redis entry lifetime; the local copy counts as fresh for only 5 minutes in getWhitelistData
     * and is dropped after 30 by cleanupExpiredWhitelist.
     */
    private static final int CACHE_EXPIRE_MINUTES = 30;

    // 本地缓存
    private final Map<String, List<String>> localWhitelistCache = new ConcurrentHashMap<>();
    /**
     * Volatile because scheduled threads and request threads write and read it without a lock; 0
     * means never loaded or cleared, which makes the freshness test fail because currentTime minus
     * 0 is far beyond 5 minutes.
     */
    private volatile long lastCacheUpdateTime = 0;

    /**
     * 初始化方法 - 系统启动时从数据库加载数据
     */
    @PostConstruct
    public void initWhitelistFromDatabase() {
        log.info("系统启动，开始从数据库加载IP白名单数据...");

        // Failure is logged, not rethrown, so the bean still starts; the cache stays empty and the
        // first check loads lazily through getWhitelistData.
        try {
            // 从数据库全量加载
            loadWhitelistFromDatabase();
            log.info("IP白名单数据加载完成");
        } catch (Exception e) {
            log.error("系统启动时加载IP白名单数据失败", e);
        }
    }

    /**
     * 从数据库加载白名单数据
     */
    public void loadWhitelistFromDatabase() {
        try {
            // 从授权令牌加载
            QueryWrapper<AuthorizeToken> queryWrapper = new QueryWrapper<>();
            // Only rows with status 1 and a non-null, non-empty scope; the ProxyObject query below
            // applies the same filter.
            queryWrapper.eq("f_status", 1)
                    .isNotNull("f_ipscope")
                    .ne("f_ipscope", "");

            List<AuthorizeToken> dbRecords = authorizeTokenMapper.selectList(queryWrapper);

            // 转换为内存结构
            Map<String, List<String>> whitelistMap = new HashMap<>();
            for (AuthorizeToken record : dbRecords) {
                // Every record goes into group "default", so the map holds at most that one key
                // and a check naming any other group never matches.
                String group = "default";
                String ipRange = record.getIpScope();

                // Also drops whitespace-only scopes, which the query's ne("") still lets through.
                if (StringUtils.isNotBlank(ipRange)) {
                    whitelistMap.computeIfAbsent(group, k -> new ArrayList<>())
                            .add(ipRange);
                }
            }

            // 从代理对象加载
            QueryWrapper<ProxyObject> queryWrapper2 = new QueryWrapper<>();
            queryWrapper2.eq("f_status", 1)
                    .isNotNull("f_ipscope")
                    .ne("f_ipscope", "");

            List<ProxyObject> dbRecords2 = proxyObjectMapper.selectList(queryWrapper2);

            // 转换为内存结构
            for (ProxyObject record : dbRecords2) {
                String group = "default";
                String ipRange = record.getIpscope();

                if (StringUtils.isNotBlank(ipRange)) {
                    whitelistMap.computeIfAbsent(group, k -> new ArrayList<>())
                            .add(ipRange);
                }
            }

            // 更新内存缓存
            localWhitelistCache.putAll(whitelistMap);
            // putAll before retainAll swaps the contents without an empty moment for keys that
            // survive; when the new map is empty, retainAll clears the cache entirely.
            localWhitelistCache.keySet().retainAll(whitelistMap.keySet());
            lastCacheUpdateTime = System.currentTimeMillis();

            // 同时更新Redis
            if (!whitelistMap.isEmpty()) {
                redisTemplateService.setInfoByBoundValueOps(
                        WHITELIST_CACHE_KEY,
                        whitelistMap,
                        CACHE_EXPIRE_MINUTES,
                        TimeUnit.MINUTES
                );

                log.info("从数据库加载了 {} 个分组的IP白名单，共 {} 条记录",
                        whitelistMap.size(),
                        whitelistMap.values().stream().mapToInt(List::size).sum());
            } else {
                // 清空Redis中的数据
                redisTemplateService.deleteKey(WHITELIST_CACHE_KEY);
                log.info("数据库中没有有效的IP白名单记录");
            }

        } catch (Exception e) {
            log.error("从数据库加载IP白名单数据失败", e);
            // Rethrown so manualSyncFromDatabase callers see the failure; startup, the scheduler
            // and the lock path catch it themselves.
            throw e;
        }
    }

    /**
     * 定时同步数据库数据到缓存
     */
    @Scheduled(cron = "${security.ip-whitelist.sync-cron:0 */10 * * * ?}")
    public void scheduledSyncWhitelist() {
        // The cron comes from a property and defaults to second 0 of every tenth minute.
        log.debug("定时同步IP白名单数据...");

        try {
            loadWhitelistFromDatabase();
        } catch (Exception e) {
            log.error("定时同步IP白名单数据失败", e);
        }
    }

    /**
     * 手动触发数据同步
     */
    public void manualSyncFromDatabase() {
        log.info("手动触发IP白名单数据同步...");
        // Unlike the scheduled sync, exceptions from the load reach the caller.
        loadWhitelistFromDatabase();
    }

    /**
     * 检查IP是否在白名单中
     *
     * @param clientIp 客户端IP
     * @return 是否在白名单中
     */
    public boolean isIpInWhitelist(String clientIp) {
        // A null group makes the two-argument check search every group.
        return isIpInWhitelist(clientIp, null);
    }

    /**
     * 检查IP是否在白名单中（指定分组）
     *
     * @param clientIp 客户端IP
     * @param groupName 分组名称
     * @return 是否在白名单中
     */
    public boolean isIpInWhitelist(String clientIp, String groupName) {
        // A blank IP is denied at once, without touching any cache.
        if (StringUtils.isBlank(clientIp)) {
            log.debug("客户端IP为空，跳过白名单检查");
            return false;
        }

        try {
            // 1. 获取白名单数据（本地缓存 -> Redis -> 数据库）
            Map<String, List<String>> whitelistData = getWhitelistData();

            // No whitelist data at all means deny, not allow.
            if (whitelistData == null || whitelistData.isEmpty()) {
                log.debug("白名单数据为空");
                return false;
            }

            // 2. 如果指定了分组，只检查指定分组
            if (StringUtils.isNotBlank(groupName)) {
                List<String> groupRanges = whitelistData.get(groupName);
                // Exact key lookup; with the loader using only "default", other names fall through
                // to the deny at the end.
                if (groupRanges != null && !groupRanges.isEmpty()) {
                    boolean inRange = checkIpInRanges(clientIp, groupRanges);
                    if (inRange) {
                        log.info("IP白名单验证通过: clientIp={}, group={}", clientIp, groupName);
                        return true;
                    }
                }
            } else {
                // 3. 检查所有分组的白名单
                for (Map.Entry<String, List<String>> entry : whitelistData.entrySet()) {
                    String group = entry.getKey();
                    List<String> ranges = entry.getValue();

                    // An empty or null range list is skipped, so that group cannot match.
                    if (ranges == null || ranges.isEmpty()) {
                        continue;
                    }

                    boolean inRange = checkIpInRanges(clientIp, ranges);
                    if (inRange) {
                        log.info("IP白名单验证通过: clientIp={}, group={}", clientIp, group);
                        return true;
                    }
                }
            }

            log.debug("IP不在白名单中: clientIp={}, group={}", clientIp, groupName);
            return false;

        } catch (Exception e) {
            // Any unexpected failure is logged by message only and treated as a denial.
            log.error("IP白名单验证异常: clientIp={}, group={}, error={}",
                    clientIp, groupName, e.getMessage());
            return false;
        }
    }

    /**
     * 检查IP是否在给定的IP范围列表中
     */
    private boolean checkIpInRanges(String clientIp, List<String> ipRanges) {
        for (String range : ipRanges) {
            // Blank entries are skipped rather than counted as a match.
            if (StringUtils.isBlank(range)) {
                continue;
            }

            try {
                // Returns on the first matching scope; a scope that throws is logged and skipped,
                // so one bad entry cannot block the later ones.
                if (validateIpInScope(clientIp, range.trim())) {
                    log.debug("IP匹配范围: clientIp={}, range={}", clientIp, range);
                    return true;
                }
            } catch (Exception e) {
                log.warn("IP范围验证失败: clientIp={}, range={}, error={}",
                        clientIp, range, e.getMessage());
                // 继续检查其他范围
            }
        }

        return false;
    }

    /**
     * 获取白名单数据（优先使用缓存）
     */
    private Map<String, List<String>> getWhitelistData() {
        try {
            // 1. 检查本地缓存（5分钟有效期）
            long currentTime = System.currentTimeMillis();
            // Fresh means under 5*60*1000 = 300000 ms: loaded at time t, a check at t+299999 uses
            // the local map and one at t+300000 goes to Redis; a copy is returned so a concurrent
            // reload cannot change the map while the caller iterates it.
            if (!localWhitelistCache.isEmpty() &&
                    (currentTime - lastCacheUpdateTime) < 5 * 60 * 1000) {
                return new HashMap<>(localWhitelistCache);
            }

            // 2. 检查Redis缓存
            if (redisTemplateService.isHasKey(WHITELIST_CACHE_KEY)) {
                // The unchecked cast relies on the loader having stored this same map type under
                // the key.
                @SuppressWarnings("unchecked")
                Map<String, List<String>> redisData = (Map<String, List<String>>)
                        redisTemplateService.getObjectByBoundValueOps(WHITELIST_CACHE_KEY);

                if (redisData != null && !redisData.isEmpty()) {
                    // 更新本地缓存
                    localWhitelistCache.clear();
                    localWhitelistCache.putAll(redisData);
                    // Stamps the time read before the Redis call, so the 5-minute window counts
                    // from the start of this lookup.
                    lastCacheUpdateTime = currentTime;

                    return new HashMap<>(redisData);
                }
            }

            // 3. 从数据库加载（使用分布式锁防止重复加载）
            log.debug("缓存中没有白名单数据，从数据库重新加载");
            // On return the local cache holds whatever this reload or another thread's load put
            // there, which may be empty.
            loadWhitelistFromDatabaseWithLock();

            // 返回本地缓存（加载后已更新）
            return new HashMap<>(localWhitelistCache);

        } catch (Exception e) {
            log.error("获取白名单数据失败", e);
            // An empty map makes isIpInWhitelist deny the IP.
            return new HashMap<>();
        }
    }

    /**
     * 使用分布式锁从数据库加载白名单数据
     */
    private void loadWhitelistFromDatabaseWithLock() {
        // A fixed key, so every instance sharing this Redis contends for the same lock.
        String lockKey = "whitelist:load:lock";
        Boolean lockAcquired = false;

        try {
            // 尝试获取分布式锁
            lockAcquired = redisTemplateService.setInfoByBoundValueOpsWithLock(
                    lockKey,
                    "1",
                    30,
                    TimeUnit.SECONDS
            );

            // Only an explicit TRUE counts as holding the lock; false or null both take the
            // waiting branch.
            if (Boolean.TRUE.equals(lockAcquired)) {
                // 双重检查，其他线程可能已经加载了数据
                if (redisTemplateService.isHasKey(WHITELIST_CACHE_KEY)) {
                    log.debug("其他线程已加载白名单数据，直接使用");
                    @SuppressWarnings("unchecked")
                    Map<String, List<String>> redisData = (Map<String, List<String>>)
                            redisTemplateService.getObjectByBoundValueOps(WHITELIST_CACHE_KEY);

                    if (redisData != null && !redisData.isEmpty()) {
                        localWhitelistCache.clear();
                        localWhitelistCache.putAll(redisData);
                        lastCacheUpdateTime = System.currentTimeMillis();
                        return;
                    }
                }

                // 只有拿到锁的线程从数据库加载
                log.info("获取分布式锁成功，开始从数据库加载白名单数据");
                // The lock is held across the full load, and finally releases it even if the load
                // throws.
                loadWhitelistFromDatabase();

            } else {
                // 等待其他线程加载完成
                log.debug("等待其他线程加载白名单数据...");

                // 等待最多1秒，每次间隔100ms
                for (int retryCount = 0; retryCount < 10; retryCount++) {
                    // At most 10 polls of 100 ms, so a waiter spends about 1 second before loading
                    // on its own.
                    Thread.sleep(100);

                    // 检查Redis中是否已有数据
                    if (redisTemplateService.isHasKey(WHITELIST_CACHE_KEY)) {
                        log.debug("白名单数据已被其他线程加载完成");
                        @SuppressWarnings("unchecked")
                        Map<String, List<String>> redisData = (Map<String, List<String>>)
                                redisTemplateService.getObjectByBoundValueOps(WHITELIST_CACHE_KEY);

                        if (redisData != null && !redisData.isEmpty()) {
                            localWhitelistCache.clear();
                            localWhitelistCache.putAll(redisData);
                            lastCacheUpdateTime = System.currentTimeMillis();
                            return;
                        }
                    }
                }

                // 如果还是没有数据，直接加载
                log.warn("等待其他线程加载白名单超时，尝试直接加载");
                // After the wait runs out, this thread queries the database itself, even though it
                // never held the lock.
                loadWhitelistFromDatabase();
            }

        } catch (InterruptedException e) {
            // Restores the interrupt flag; no load happens, and the caller returns whatever the
            // local cache already holds.
            Thread.currentThread().interrupt();
            log.error("等待白名单数据加载被中断", e);
        } catch (Exception e) {
            // Falls back to an unlocked load; if that also throws, getWhitelistData catches it and
            // returns an empty map.
            log.error("使用分布式锁加载白名单数据失败", e);
            // 降级：直接从数据库加载
            loadWhitelistFromDatabase();
        } finally {
            // Deletes the key only if this call set it, so a waiter never removes another holder's
            // lock.
            if (Boolean.TRUE.equals(lockAcquired)) {
                try {
                    redisTemplateService.deleteKey(lockKey);
                    log.debug("释放白名单加载分布式锁");
                } catch (Exception e) {
                    log.error("释放分布式锁失败: {}", lockKey, e);
                }
            }
        }
    }

    /**
     * 验证IP是否在指定的IP范围内
     *
     * @param clientIp 客户端IP
     * @param ipScope  IP范围
     * @return true表示在范围内，false表示不在范围内
     */
    private boolean validateIpInScope(String clientIp, String ipScope) {
        try {
            // Blank input on either side is a plain non-match rather than an error.
            if (StringUtils.isBlank(clientIp) || StringUtils.isBlank(ipScope)) {
                return false;
            }

            // 先验证IP格式是否正确
            if (!ipVerification.validateIpFormat(clientIp)) {
                log.warn("客户端IP格式无效: {}", clientIp);
                return false;
            }

            // 验证IP范围格式是否正确
            if (!ipVerification.validateIpScopeFormat(ipScope)) {
                log.warn("IP范围格式无效: {}", ipScope);
                return false;
            }

            // 使用IpVerification进行IP范围校验
            boolean result = ipVerification.ipExistsInRange(clientIp, ipScope);

            if (result) {
                log.debug("IP范围验证成功: clientIp={}, ipScope={}", clientIp, ipScope);
            } else {
                log.debug("IP不在指定范围内: clientIp={}, ipScope={}", clientIp, ipScope);
            }

            return result;

        } catch (Exception e) {
            log.error("IP范围验证失败: clientIp={}, ipScope={}, error={}",
                    clientIp, ipScope, e.getMessage());
            return false;
        }
    }

    /**
     * 测试IP匹配（供测试使用）
     */
    public boolean testIpMatch(String clientIp, String ipRange) {
        // Runs the same matching rule that a real whitelist check applies to one scope, without
        // loading or caching anything.
        log.info("测试IP匹配: clientIp={}, ipRange={}", clientIp, ipRange);
        try {
            boolean result = validateIpInScope(clientIp, ipRange);
            log.info("IP匹配测试结果: clientIp={}, ipRange={}, result={}",
                    clientIp, ipRange, result);
            return result;
        } catch (Exception e) {
            log.error("IP匹配测试失败: clientIp={}, ipRange={}, error={}",
                    clientIp, ipRange, e.getMessage());
            return false;
        }
    }

    /**
     * 清除白名单缓存
     */
    public void clearWhitelistCache() {
        try {
            // After this the next check finds neither local data nor the Redis key and reloads
            // from the database under the lock.
            localWhitelistCache.clear();
            lastCacheUpdateTime = 0;
            redisTemplateService.deleteKey(WHITELIST_CACHE_KEY);
            log.info("已清除IP白名单缓存");
        } catch (Exception e) {
            log.error("清除IP白名单缓存失败", e);
        }
    }

    /**
     * 定时清理任务 - 清空失效或过期的本地白名单缓存
     * 默认每小时执行一次
     */
    @Scheduled(cron = "${security.ip-whitelist.cleanup-cron:0 0 */1 * * ?}")
    public void cleanupExpiredWhitelist() {
        try {
            log.debug("开始检查白名单缓存状态...");

            // 检查Redis中的缓存是否还存在
            if (!redisTemplateService.isHasKey(WHITELIST_CACHE_KEY)) {
                if (!localWhitelistCache.isEmpty()) {
                    localWhitelistCache.clear();
                    lastCacheUpdateTime = 0;
                    log.info("Redis缓存不存在，已清空本地缓存");
                }
            }

            // 检查本地缓存是否过期（30分钟有效期）
            long currentTime = System.currentTimeMillis();
            // Older than 30*60*1000 = 1800000 ms since the last stamp; a cleared cache stays empty
            // until the next load or check refills it.
            if (!localWhitelistCache.isEmpty() &&
                    (currentTime - lastCacheUpdateTime) > 30 * 60 * 1000) {
                localWhitelistCache.clear();
                lastCacheUpdateTime = 0;
                log.info("本地缓存已过期，已清空");
            }

        } catch (Exception e) {
            log.error("清理白名单缓存失败", e);
        }
    }
}
