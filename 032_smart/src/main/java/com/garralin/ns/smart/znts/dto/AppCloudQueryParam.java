/*
 * Carries parameters for a location-based cloud query; Lombok generates accessors, constructors
 * and a builder, and validation rejects a blank lon or lat.
 */
package com.garralin.ns.smart.znts.dto;

import javax.validation.constraints.NotBlank;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@AllArgsConstructor
@NoArgsConstructor
@Data
@Builder
public class AppCloudQueryParam {
    String tag;

    String id;

    String param;
    @NotBlank(message = "经度不能为空")
    String lon;
    @NotBlank(message = "纬度不能为空")
    String lat;

    Integer type;
    /**
     * Objects made by the builder get 0 here unless the caller sets it.
     */
    @Builder.Default
    Integer queryType=0;
    @Builder.Default
    Integer queryLevel=0;
    Long userId;
    String xzqdm;
    String guid;
    String relId;
    String name;
    String num;
    String nodeId;

    //调用接口的唯一id
    String requestId;

    String cloudTag;

    Integer analyzeType;
}
