/*
 * Keeps a static registry of CountDownLatch objects and an optional ForkJoinPool so progress can
 * be logged while asynchronous requests finish. Callers register a latch with addCountDownLatch
 * and call countDown once per finished request. countDown logs AsyncHttpClientPoolUtil pool
 * statistics, decrements the latch and drops it from the registry once it reaches zero. ToString
 * renders the registry and the pool for those log lines.
 */
package com.garralin.ns.onemap.multidata.support;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ForkJoinPool;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CountDownLatchUtils {

    private static final Logger logger = LoggerFactory.getLogger(CountDownLatchUtils.class);

    /**
     * Copy-on-write, so removal in countDown and iteration in ToString can happen on different
     * threads without locking.
     */
    private static List<CountDownLatch> _countDouwnLatchs = new CopyOnWriteArrayList<CountDownLatch>();
    private static ForkJoinPool _forkJoinPool = null;
    public CountDownLatchUtils() {
    }
    public static void setForkJoinPool(ForkJoinPool forkJoinPool){
        _forkJoinPool = forkJoinPool;
    }

    public static ForkJoinPool getForkJoinPool(){
        return _forkJoinPool;
    }
    public static void addCountDownLatch(CountDownLatch latch) {
        _countDouwnLatchs.add(latch);
    }
    public static void countDown(CountDownLatch latch, Logger logger2) {
        Logger _logger = logger2!=null?logger2:logger;
        // Requires AsyncHttpClientPoolUtil to be initialised first, because the connection manager
        // is null until then.
        _logger.error("请求结束：" + AsyncHttpClientPoolUtil.getHttpConnectionManager().getTotalStats().toString());
        _logger.error("----------：" + AsyncHttpClientPoolUtil.getHttpConnectionManager().getRoutes().toString());
        latch.countDown();
        // A latch is removed only when its count reaches zero; a latch that was never registered
        // is still counted down but never listed.
        if (latch.getCount() == 0 && _countDouwnLatchs.contains(latch)) {
            _countDouwnLatchs.remove(latch);
        }
        _logger.error("还有计数器："+ ToString() + "-----------：" +latch.toString());

    }

    public static int getCount() {
        return _countDouwnLatchs.size();
    }

    public static String ToString() {
        StringBuffer sb = new StringBuffer();
        sb.append("[Total CountDownLatch Count = ");
        sb.append(_countDouwnLatchs.size());
        sb.append("]");

        if (_countDouwnLatchs.size() > 0) {
            // Iterates over a snapshot array, e.g. two latches print as "[Total CountDownLatch
            // Count = 2]{...},{...}".
            Object[] latchs = _countDouwnLatchs.toArray();
            for (int i = 0; i < latchs.length; i++) {
                if (i == 0) {
                    sb.append('{');
                } else {
                    sb.append(",{");
                }
                sb.append(latchs[i].toString());
                sb.append('}');
            }
        }

        if(_forkJoinPool != null) {
            sb.append("[forkJoinPool ");
            sb.append(_forkJoinPool.toString());
            sb.append("]");
        }

        return sb.toString();
    }
}
