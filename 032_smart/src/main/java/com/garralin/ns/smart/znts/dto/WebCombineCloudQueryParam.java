/*
 * Request body combining a wkt, a width and height, and two lists of GroupCloudQueryParam.
 */
package com.garralin.ns.smart.znts.dto;

import com.garralin.ns.smart.znts.dto.GroupCloudQueryParam;
import java.io.Serializable;
import java.util.List;
import lombok.Data;

@Data
public class WebCombineCloudQueryParam implements Serializable {

    private String wkt;

    private Integer width;

    private Integer height;

    private List<GroupCloudQueryParam> country;

    private List<GroupCloudQueryParam> province;

    /**
     * Primitive boolean: an omitted value reads as false, never null, and Lombok names its getter
     * isRule.
     */
    private boolean rule;
}
