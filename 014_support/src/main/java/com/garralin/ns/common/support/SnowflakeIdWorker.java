/*
 * Builds 64-bit ids from the milliseconds since EPOCH shifted left by 22, the 10-bit worker id at
 * bit 12, and a 12-bit per-millisecond sequence. The sequence and last timestamp are static, so
 * all instances share one counter under a class-wide lock.
 */
package com.garralin.ns.common.support;

/**
 * 雪花算法ID：41位时间戳 + 10位机器 + 12位序列
 */
public class SnowflakeIdWorker {

    private static final long EPOCH = 1577836800000L;

    private final long workerId;

    private static long sequence = 0L;

    private static long lastTimestamp = -1L;

    public SnowflakeIdWorker() {
        this(0L);
    }

    public SnowflakeIdWorker(long workerId) {
        // Only the low 10 bits are kept, so workerId 1025 becomes 1.
        this.workerId = workerId & 0x3FF;
    }

    public long nextId() {
        return nextId(workerId);
    }

    private static synchronized long nextId(long workerId) {
        long timestamp = System.currentTimeMillis();
        // If the clock goes backwards, ids keep using the last timestamp.
        if (timestamp < lastTimestamp) {
            timestamp = lastTimestamp;
        }
        if (timestamp == lastTimestamp) {
            sequence = (sequence + 1) & 0xFFF;
            // After 4096 ids in one millisecond the sequence wraps to 0, and the loop spins until
            // the clock moves past the last timestamp.
            if (sequence == 0) {
                while (timestamp <= lastTimestamp) {
                    timestamp = System.currentTimeMillis();
                }
            }
        } else {
            sequence = 0L;
        }
        lastTimestamp = timestamp;
        return ((timestamp - EPOCH) << 22) | (workerId << 12) | sequence;
    }
}
