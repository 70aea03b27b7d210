package com.garralin.ns.znts.dto;

import jakarta.validation.constraints.NotBlank;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * app云服务请求参数
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class AppCloudQueryParam {
    /** 标识 */
    String tag;

    /** 影像服务ID/功能ID */
    String id;

    /** 功能参数 */
    String param;

    /** 经度 */
    @NotBlank(message = "经度不能为空")
    String lon;

    /** 纬度 */
    @NotBlank(message = "纬度不能为空")
    String lat;

    /** 功能类型 */
    Integer type;

    /** 查询类型 */
    @Builder.Default
    Integer queryType = 0;

    /** 查询等级 */
    @Builder.Default
    Integer queryLevel = 0;

    /** 用户id */
    Long userId;

    /** 行政区代码 */
    String xzqdm;

    /** 地块Guid */
    String guid;

    /** 关联标识 */
    String relId;

    /** 名称 */
    String name;

    /** 编号 */
    String num;

    /** 节点ID */
    String nodeId;

    /** 请求ID */
    String requestId;

    /** cloud服务请求标识 */
    String cloudTag;

    /** 分析模式 */
    Integer analyzeType;
}
