/*
 * Records one matched rule by id, name and description, with its score and an evidence map; Lombok
 * provides the builder, constructors and accessors.
 */
package com.garralin.ns.proxy.dto;

import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 规则命中详情
 */
@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class RuleHitDetail {

    private String ruleId;

    private String ruleName;

    private String description;

    private Integer score;

    private Map<String, Object> evidence;
}
