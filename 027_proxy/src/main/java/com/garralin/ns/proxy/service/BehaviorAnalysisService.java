/*
 * Collects request outcomes per client IP and turns them into per-minute counters in Redis.
 * recordResponse runs asynchronously and only puts a record into a bounded in-memory queue,
 * counting records it has to drop. flushRecords runs every second, drains part of the queue and
 * writes the counters through one Redis pipeline. getNotFoundRate reads back the current minute's
 * 404 count and total count. reportStatistics logs the queue depth and drop count every hour. The
 * queue is the only hand-off between request threads and the scheduler, and updates to
 * droppedRecords are made under the monitor of this.
 */
package com.garralin.ns.proxy.service;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.data.redis.connection.RedisConnection;
import org.springframework.data.redis.core.RedisCallback;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.scheduling.annotation.Async;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;

/**
 * 行为分析服务类
 * 用于记录和分析用户访问行为
 */
@Service
public class BehaviorAnalysisService {

    private static final Logger log = LoggerFactory.getLogger(BehaviorAnalysisService.class);

    /**
     * flushRecords uses it for pipelined raw-byte writes, and getNotFoundRate uses it for value
     * reads.
     */
    @Autowired
    private RedisTemplate<String, Object> redisTemplate;
    
    /**
     * 行为记录队列
     */
    private final BlockingQueue<BehaviorRecord> recordQueue = new LinkedBlockingQueue<>(10000);
    
    /**
     * 队列满时丢弃的记录数
     */
    private volatile long droppedRecords = 0;

    /**
     * 添加行为记录（异步）
     * 
     * @param clientIp 客户端IP
     * @param requestUrl 请求URL
     * @param responseStatus 响应状态码
     */
    @Async
    public void recordResponse(String clientIp, String requestUrl, int responseStatus) {
        // Any exception while building or enqueueing the record is logged and swallowed, so the
        // async caller never sees a failure.
        try {
            // 创建行为记录
            BehaviorRecord record = new BehaviorRecord(
                    clientIp,
                    requestUrl,
                    responseStatus,
                    System.currentTimeMillis()
            );
            
            // 尝试添加到队列
            boolean offered = recordQueue.offer(record);
            
            // offer returns false at once, without blocking, when the queue already holds 10000
            // records. The record is then lost rather than slowing the request path.
            if (!offered) {
                // 队列已满，增加丢弃计数
                long count;
                // ++ on a volatile field is not atomic, so the lock stops concurrent async threads
                // from losing increments. It shares the monitor with the reset in
                // reportStatistics.
                synchronized (this) {
                    count = ++droppedRecords;
                }
                
                // 每1000条丢弃记录输出一次警告
                if (count % 1000 == 0) {
                    // Warns only when the running count is a multiple of 1000, for example at the
                    // 1000th and 2000th drop, so a full queue does not flood the log.
                    log.warn("行为记录队列已满，已丢弃 {} 条记录", count);
                }
            }
        } catch (Exception e) {
            log.error("添加行为记录到队列失败: IP={}, URL={}, Status={}", 
                    clientIp, requestUrl, responseStatus, e);
        }
    }
    
    /**
     * 每秒批量写入记录到Redis
     */
    @Scheduled(fixedRate = 1000) // 每秒执行一次
    public void flushRecords() {
        // 如果队列为空，直接返回
        if (recordQueue.isEmpty()) {
            // This cheap check avoids allocating a list and opening a pipeline when idle. A record
            // that arrives just after the check waits for the next tick.
            return;
        }
        
        // 批量获取记录
        List<BehaviorRecord> records = new ArrayList<>();
        // At most 1000 records are moved per tick, so a backlog of 2500 takes three ticks to
        // clear. The rest stay queued in order.
        recordQueue.drainTo(records, 1000); // 最多处理1000条记录
        
        // Guards the case where the queue was emptied between the isEmpty check and the drain.
        if (records.isEmpty()) {
            return;
        }
        
        try {
            // 使用管道批量写入Redis
            redisTemplate.executePipelined(new RedisCallback<Object>() {
                @Override
                public Object doInRedis(RedisConnection connection) throws DataAccessException {
                    for (BehaviorRecord record : records) {
                        // The per-record try keeps one failing record from skipping the rest of
                        // the batch.
                        try {
                            String clientIp = record.getClientIp();
                            int responseStatus = record.getResponseStatus();
                            long timestamp = record.getTimestamp();
                            
                            // 记录404错误
                            if (responseStatus == 404) {
                                // Bucketed by epoch minute like the total below, so the rate
                                // sets one minute's 404s against the same minute's requests.
                                String notFoundKey = String.format("behavior:notfound:%s:%d", clientIp, timestamp / 1000 / 60);
                                byte[] keyBytes = notFoundKey.getBytes();
                                connection.incr(keyBytes);
                                // The expiry is set again on every increment, so the key lives one
                                // hour after the last 404 counted into it, not one hour after it
                                // was created.
                                connection.expire(keyBytes, 3600); // 1小时过期
                            }
                            
                            // 记录总请求数
                            String totalKey = String.format("behavior:total:%s:%d", clientIp, timestamp / 1000 / 60); // 按分钟统计
                            byte[] totalKeyBytes = totalKey.getBytes();
                            // Every record, 404s included, increments the total, so within one
                            // bucket the 404 count cannot exceed the total.
                            connection.incr(totalKeyBytes);
                            connection.expire(totalKeyBytes, 3600); // 1小时过期
                            
                            // 记录响应状态码
                            String statusKey = String.format("behavior:status:%s:%d", clientIp, responseStatus);
                            // This key has no minute part, so it keeps growing across minutes; its
                            // one-hour TTL restarts with each matching response.
                            byte[] statusKeyBytes = statusKey.getBytes();
                            connection.incr(statusKeyBytes);
                            connection.expire(statusKeyBytes, 3600); // 1小时过期
                        } catch (Exception e) {
                            log.error("批量写入单条记录失败", e);
                        }
                    }
                    // executePipelined collects the command results itself and expects the
                    // callback to return null.
                    return null;
                }
            });
            
            // The count is every drained record, including any that failed individually above.
            log.debug("批量写入 {} 条行为记录到Redis", records.size());
        } catch (Exception e) {
            // On failure, the drained batch is not put back on the queue.
            log.error("批量写入行为记录到Redis失败，记录数量: {}", records.size(), e);
        }
    }
    
    /**
     * 定时统计并报告队列状态
     */
    @Scheduled(cron = "0 0 * * * ?") // 每小时执行一次
    public void reportStatistics() {
        // Both values are read without the lock, so they are a snapshot that may already be out of
        // date when logged.
        int queueSize = recordQueue.size();
        long dropped = droppedRecords;
        
        // 5000 is half the queue capacity of 10000.
        if (queueSize > 5000 || dropped > 0) {
            // 队列较大或有丢弃记录，输出警告日志
            log.warn("行为分析服务统计 - 队列大小: {}, 已丢弃记录: {}", queueSize, dropped);
        } else {
            // 正常情况，输出信息日志
            log.info("行为分析服务统计 - 队列大小: {}, 已丢弃记录: {}", queueSize, dropped);
        }
        
        // 重置丢弃计数
        synchronized (this) {
            // Subtracting the snapshot instead of setting zero keeps drops that happened after it
            // was read: snapshot 1200, then 5 more drops, gives 1205 - 1200 = 5 left.
            droppedRecords -= dropped;
        }
    }

    /**
     * 获取404错误率
     * 
     * @param clientIp 客户端IP
     * @return 404错误率
     */
    public double getNotFoundRate(String clientIp) {
        // Both keys use the minute from the current clock, so early in a minute the rate rests on
        // few requests: 3 404s out of 4 requests gives 0.75.
        try {
            // 获取当前分钟的总请求数
            long currentMinute = System.currentTimeMillis() / 1000 / 60;
            // 获取404请求数
            String notFoundKey = String.format("behavior:notfound:%s:%d", clientIp, currentMinute);
            
            // Both counts come from the current minute's buckets.
            String totalKey = String.format("behavior:total:%s:%d", clientIp, currentMinute);
            
            // Values are read through the template's value serializer, so they may come back as a
            // Number or a String; convertToLong accepts both.
            Object notFoundObj = redisTemplate.opsForValue().get(notFoundKey);
            Object totalObj = redisTemplate.opsForValue().get(totalKey);
            
            // A missing key means no 404s, or no traffic, in this minute, and both cases give 0.
            if (notFoundObj == null || totalObj == null) {
                return 0;
            }
            
            long notFoundCount = convertToLong(notFoundObj);
            long totalCount = convertToLong(totalObj);
            
            // Guards the division against a zero or negative total.
            if (totalCount <= 0) {
                return 0;
            }
            
            return (double) notFoundCount / totalCount;
            
        } catch (Exception e) {
            log.error("获取404错误率失败", e);
            // A Redis error gives a rate of 0 instead of reaching the caller.
            return 0;
        }
    }
    
    /**
     * 安全地将Redis返回的Object转换为long
     * 
     * @param obj Redis返回的对象
     * @return 转换后的long值，转换失败返回0
     */
    private long convertToLong(Object obj) {
        // Integer and Long values are covered by Number, and numeric text by parseLong. Any other
        // type, such as byte[], gives 0.
        if (obj instanceof Number) {
            return ((Number) obj).longValue();
        } else if (obj instanceof String) {
            try {
                return Long.parseLong((String) obj);
            } catch (NumberFormatException e) {
                log.warn("无法将字符串转换为数字: {}", obj);
                return 0;
            }
        }
        return 0;
    }
    
    /**
     * 内部类，表示一条行为记录
     */
    private static class BehaviorRecord {
        private final String clientIp;
        private final String requestUrl;
        private final int responseStatus;
        private final long timestamp;
        
        public BehaviorRecord(String clientIp, String requestUrl, int responseStatus, long timestamp) {
            this.clientIp = clientIp;
            this.requestUrl = requestUrl;
            this.responseStatus = responseStatus;
            this.timestamp = timestamp;
        }
        
        public String getClientIp() {
            return clientIp;
        }
        
        public String getRequestUrl() {
            return requestUrl;
        }
        
        public int getResponseStatus() {
            return responseStatus;
        }
        
        public long getTimestamp() {
            return timestamp;
        }
    }
}
