/*
 * Collects per-item outcomes of a batch: addSuccess and addFailure append an Item and bump the
 * matching counter, and calculate then derives rate and status once the caller has set totalCount.
 */
package com.garralin.ns.flowable.dto;

import lombok.Data;

import java.util.ArrayList;
import java.util.List;

/**
 * 按订单批量启动流程的结果：每个申请项一条成功或失败记录
 */
@Data
public class BatchFlowResult {

    private String orderId;
    private int totalCount;
    private int successCount;
    private int failureCount;
    /** 成功率（百分比） */
    private double successRate;
    /** SUCCESS 全部成功，PARTIAL 部分成功，FAILURE 全部失败 */
    private String status;
    private List<Item> successList = new ArrayList<>();
    private List<Item> failureList = new ArrayList<>();

    public void addSuccess(String applyId, String applyName, String objectId, String processInstanceId) {
        successList.add(new Item(applyId, applyName, objectId, processInstanceId, null));
        successCount++;
    }

    public void addFailure(String applyId, String applyName, String objectId, String errorMessage) {
        failureList.add(new Item(applyId, applyName, objectId, null, errorMessage));
        failureCount++;
    }

    /**
     * Status uses only the two counters, so with no items it reports SUCCESS; total 4 with 3
     * successes and 1 failure gives 75.0 and PARTIAL.
     */
    public void calculate() {
        successRate = totalCount == 0 ? 0 : successCount * 100.0 / totalCount;
        status = failureCount == 0 ? "SUCCESS" : (successCount == 0 ? "FAILURE" : "PARTIAL");
    }

    @Data
    public static class Item {
        /**
         * Final fields give a required-args constructor and getters only, so items cannot change
         * after creation.
         */
        private final String applyId;
        private final String applyName;
        private final String objectId;
        private final String processInstanceId;
        private final String errorMessage;
    }
}
