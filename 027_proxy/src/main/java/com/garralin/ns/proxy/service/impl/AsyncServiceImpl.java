/*
 * Buffers proxy log lines in a Redis list and moves them to Elasticsearch in batches. saveLogInfo
 * appends each line to the right end of the "logTempList" list. saveLogInfoByTime reads up to
 * maxBatchSize entries from the left end, wraps each String in an EsEntity and bulk-inserts them
 * into the configured index. Only after that does it trim the same entries off the list. The
 * class-level @Async runs public calls on the "executor" pool, so callers return before the Redis
 * or Elasticsearch work finishes.
 */
package com.garralin.ns.proxy.service.impl;

import com.garralin.ns.proxy.config.ApplicationYmlConfig;
import com.garralin.ns.proxy.dto.EsEntity;
import com.garralin.ns.proxy.service.AsyncService;
import com.garralin.ns.proxy.utils.EsUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.redis.core.BoundListOperations;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;

/**
 * @ClassName AsyncServiceImpl
 * @Description 异步服务实现（日志经Redis队列批量写入ES）
 */
@Service
@Async("executor")
public class AsyncServiceImpl implements AsyncService {

    private static final Logger log = LoggerFactory.getLogger(AsyncServiceImpl.class);

    @Autowired
    private EsUtils esUtils;

    @Autowired
    private ApplicationYmlConfig config;

    @Autowired
    private RedisTemplate redisTemplate;

    // 配置参数
    @Value("${log.batch.max-size:1000}")
    private int maxBatchSize;

    /**
     * Queue length above which monitorQueueSize logs an error; together with five straight
     * failures it also triggers handleQueueOverflow. Defaults to 100000.
     */
    @Value("${log.queue.max-size:100000}")
    private long maxQueueSize;

    @Value("${log.queue.warn-size:50000}")
    private long warnQueueSize;

    // 连续失败计数器（用于检测ES持续故障）
    private final AtomicInteger consecutiveFailures = new AtomicInteger(0);

    /**
     * 保存透传日志数据到Redis
     */
    @Override
    public void saveLogInfo(String info) {
        try {
            // The list is filled only here, at the right end, so its left end holds the oldest
            // entries, which the range and trim calls in saveLogInfoByTime rely on.
            BoundListOperations tempList = redisTemplate.boundListOps("logTempList");
            // 追加到列表末尾
            tempList.rightPush(info);
        } catch (Exception e) {
            // Failures are logged and swallowed, so the line is dropped rather than retried.
            log.error("保存日志到Redis失败，日志内容: {}", info, e);
        }
    }

    /**
     * 获取并清理Redis队列数据，批量写入ES
     */
    @Override
    public synchronized void saveLogInfoByTime() {
        // synchronized keeps two runs on this instance from reading and trimming the same head of
        // the list at once.
        BoundListOperations tempList = redisTemplate.boundListOps("logTempList");

        // 1. 获取Redis队列大小
        Long totalSize = tempList.size();
        // An empty queue ends the run without touching Elasticsearch or the failure counter.
        if (totalSize == null || totalSize == 0) {
            return;
        }

        // 2. 监控队列大小
        monitorQueueSize(totalSize);

        // 3. 限制单次处理数量
        long processSize = Math.min(totalSize, maxBatchSize);

        // With 2500 queued and maxBatchSize 1000, processSize is 1000: range(0, 999) reads the
        // 1000 oldest entries and trim(1000, -1) later leaves the 1500 newer ones.
        try {
            // 4. 获取日志数据
            List<Object> rawList = tempList.range(0, processSize - 1);

            if (rawList == null || rawList.isEmpty()) {
                log.debug("读取到的日志列表为空");
                return;
            }

            // 5. 批量转换
            List<EsEntity> esEntityList = convertToEsEntities(rawList);

            if (esEntityList.isEmpty()) {
                log.warn("转换后的ES实体列表为空，原始数据量: {}", rawList.size());
                // 即使转换失败也要清理队列，避免积压
                tempList.trim(processSize, -1);
                return;
            }

            log.info("开始录入日志到ES，总队列: {} 条，本次处理: {} 条，转换后: {} 条",
                    totalSize, processSize, esEntityList.size());

            // 6. 先录入ES，成功后再清理Redis
            // 这样即使录入失败，数据也不会丢失，可以重试
            long startTime = System.currentTimeMillis();
            // If this throws, control jumps to the catch before the trim, so the same entries stay
            // at the head and are read again on the next run.
            esUtils.insertBatch(config.getEsIndex(), esEntityList);
            long costTime = System.currentTimeMillis() - startTime;

            // 7. 只有录入成功才清理临时列表
            tempList.trim(processSize, -1);

            // The remaining count comes from the size read at the start, so lines pushed during
            // this run are not included.
            log.info("日志录入ES成功！耗时: {} ms，已清理Redis数据，剩余队列: {} 条",
                    costTime, totalSize - processSize);

            // 仅在成功时重置失败计数器
            consecutiveFailures.set(0);

        } catch (Exception e) {
            // 8. 录入失败时不清理数据
            // 数据保留在Redis中，等待下次重试
            int failCount = consecutiveFailures.incrementAndGet();
            log.error("ES日志插入失败（连续失败{}次），数据保留在Redis中等待重试。" +
                            "队列大小: {}, 本次尝试处理: {} 条",
                    failCount, totalSize, processSize, e);

            // 9. 连续失败告警
            if (failCount >= 3) {
                log.error("⚠️ 严重告警：ES日志插入连续失败{}次，请检查ES服务状态！" +
                        "当前队列积压: {} 条", failCount, totalSize);
            }

            // 10. 队列积压过多时，丢弃最老的数据（作为最后手段，降级保护）
            if (totalSize > maxQueueSize && failCount >= 5) {
                // Runs only when the size read at the start exceeds maxQueueSize and this is at
                // least the fifth failure in a row; earlier failures keep every entry.
                handleQueueOverflow(tempList, totalSize);
            }
        }
    }

    /**
     * 批量转换方法，非String数据跳过
     */
    private List<EsEntity> convertToEsEntities(List<Object> rawList) {
        // Entries that are not Strings, including null, are logged and left out, so the result can
        // be shorter than rawList; the caller still trims by processSize.
        List<EsEntity> list = new ArrayList<>(rawList.size());

        for (Object obj : rawList) {
            try {
                if (obj instanceof String) {
                    String data = (String) obj;
                    EsEntity<String> esEntity = new EsEntity<>();
                    esEntity.setData(data);
                    list.add(esEntity);
                } else {
                    log.warn("日志数据类型不匹配，期望String，实际: {}",
                            obj != null ? obj.getClass().getName() : "null");
                }
            } catch (Exception e) {
                log.error("转换单条日志数据失败，跳过该条数据", e);
                // 跳过错误数据，不影响其他数据
            }
        }

        return list;
    }

    /**
     * 队列大小监控
     */
    private void monitorQueueSize(long queueSize) {
        // Checked from the higher threshold down, so a size above maxQueueSize logs only the
        // error, not the warning too.
        if (queueSize > maxQueueSize) {
            log.error("⚠️ 严重告警：日志队列积压超过最大限制！当前: {} 条，最大: {} 条",
                    queueSize, maxQueueSize);
        } else if (queueSize > warnQueueSize) {
            log.warn("⚠️ 警告：日志队列积压较多！当前: {} 条，告警阈值: {} 条",
                    queueSize, warnQueueSize);
        } else {
            log.debug("日志队列正常，当前大小: {} 条", queueSize);
        }
    }

    /**
     * 【降级策略】队列溢出处理 - 丢弃最老的数据（作为最后手段）
     */
    private void handleQueueOverflow(BoundListOperations tempList, long currentSize) {
        log.error("⚠️ 紧急降级：队列严重积压且ES持续失败，执行降级策略");
        try {
            // 保留最新的 maxQueueSize / 2 条数据，丢弃最老的数据
            long keepSize = maxQueueSize / 2;
            // With maxQueueSize 100000 and currentSize 130000, keepSize is 50000 and discardSize
            // 80000, so trim(80000, -1) drops the 80000 oldest entries.
            long discardSize = currentSize - keepSize;

            log.warn("丢弃最旧的 {} 条日志，保留最新的 {} 条", discardSize, keepSize);

            // 从左侧删除老数据
            tempList.trim(discardSize, -1);

        } catch (Exception e) {
            log.error("降级处理失败", e);
        }
    }
}
