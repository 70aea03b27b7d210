/*
 * Collapses TempStatistics records that share a token into one record per token. Access counts,
 * cost times and exception counts are summed, and the access time of the later record is kept. The
 * merge changes the first record seen for each token in place and reuses it as that token's
 * result. mergeStatisticsWithLog runs the same merge and logs the before and after counts when
 * records were combined.
 */
package com.garralin.ns.proxy.utils;

import com.garralin.ns.proxy.entity.TempStatistics;

import java.util.List;
import java.util.function.BinaryOperator;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.slf4j.LoggerFactory;

public class StatisticsUtils {
    public static List<TempStatistics> mergeStatistics(List<TempStatistics> list) {
        if (list == null || list.isEmpty()) {
            return list;
        }
        // A null, empty or single-element list is returned as the same object, with no copy made.
        if (list.size() == 1) {
            return list;
        }
        // Collectors.toMap collects into a HashMap, so the order of the output list does not
        // follow the input order.
        return list.stream()
                .collect(Collectors.toMap(TempStatistics::getToken, Function.identity(), getMergeFunction()))
                .values()
                .stream()
                .collect(Collectors.toList());
    }

    private static BinaryOperator<TempStatistics> getMergeFunction() {
        return (v1, v2) -> {
            v1.setAccessCount(v1.getAccessCount() + v2.getAccessCount());
            v1.setCostTime(v1.getCostTime() + v2.getCostTime());
            v1.setException(v1.getException() + v2.getException());
            // In a sequential stream over a list, the later record wins, so each token keeps the
            // access time of its last record.
            v1.setAccessTime(v2.getAccessTime());
            return v1;
        };
    }

    /**
     * 合并统计信息并记录日志
     * @param list 统计信息列表
     * @param logPrefix 日志前缀
     * @return 合并后的统计信息列表
     */
    public static List<TempStatistics> mergeStatisticsWithLog(List<TempStatistics> list, String logPrefix) {
        if (list == null || list.isEmpty()) {
            return list;
        }
        
        int originalSize = list.size();
        List<TempStatistics> mergedList = mergeStatistics(list);
        
        // The log line is written only when at least two records shared a token.
        if (mergedList.size() < originalSize) {
            LoggerFactory.getLogger(StatisticsUtils.class).info("{}：共计【{}】条！累加后共计【{}】条！", 
                    logPrefix, originalSize, mergedList.size());
        }
        
        return mergedList;
    }
}
