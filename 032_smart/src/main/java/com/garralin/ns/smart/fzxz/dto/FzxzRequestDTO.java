/*
 * Serializable request data, with Lombok-generated accessors, carrying a model id, area bounds,
 * task settings and two nested parameter lists.
 */
package com.garralin.ns.smart.fzxz.dto;

import lombok.Data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@Data
public class FzxzRequestDTO implements Serializable {
    private String modelId;
    private String xzqdm;
    private String xzqmc;
    private String landType;
    /**
     * Primitive, so an unset bound reads 0.0 rather than null.
     */
    private double minArea;
    private double maxArea;
    private String taskName;
    private String unit;
    private String layer;
    /**
     * Starts as an empty list, so it is not null unless a setter passes null.
     */
    private List<LimitLayerIParam> limitLayers = new ArrayList<>();
    private List<FactorParam> factorInfo = new ArrayList<>();
    /**
     * Boxed, so it stays null when not supplied.
     */
    private Boolean async;

    @Data
    public static class LimitLayerIParam implements Serializable {
        private String id;
        private String limitType;
    }

    @Data
    public static class FactorParam implements Serializable {
        private String fid;
        private String filterType;
        private String filterValue;
        private Integer unit;
    }
}
