/*
 * Lombok @Data input for the znts tool; groups is a list of named groups, each with its own list
 * of item strings.
 */
package com.garralin.ns.ai.tool.znts;

import com.garralin.ns.ai.base.tool.AIToolParam;

import java.util.List;

import lombok.Data;

@Data
public class ZntsToolParam extends AIToolParam {
    /** 地名地址 */
    private String location;
    /** 缓冲半径(米) */
    private Integer radius;
    private List<ZntsGroupRequest> groups;

    @Data
    public static class ZntsGroupRequest {
        private String name;
        private List<String> items;
    }
}
