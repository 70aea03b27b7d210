/*
 * Value object with builder and constructors that reports an analysis task's state. msg and res
 * are fastjson2 JSONObjects, not the imported fastjson type.
 */
package com.garralin.ns.smart.agi.vo;

import com.alibaba.fastjson.JSONObject;
import java.io.Serializable;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/** 分析任务的结果: status 0进行中 1完成 -1失败 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class AgiTaskResult implements Serializable {

    private Integer status;

    private com.alibaba.fastjson2.JSONObject msg;

    private String key;

    private com.alibaba.fastjson2.JSONObject res;

    private String error;

    private String think;

    private Long aiCost;
}
