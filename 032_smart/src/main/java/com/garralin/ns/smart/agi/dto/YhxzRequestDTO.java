/*
 * Serializable request holder adding a model name, area bounds, a unit and two lists of nested
 * filter entries to AgiBaseRequest.
 */
package com.garralin.ns.smart.agi.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public class YhxzRequestDTO  extends AgiBaseRequest implements Serializable {
    private String modelName;
    private String xzqdm;
    private String xzqmc;
    /**
     * Primitive doubles, so bounds the client leaves out are 0 rather than null.
     */
    private double minArea;
    private double maxArea;
    private String unit;
    /**
     * Both lists start empty rather than null, so callers can iterate them without a null check.
     */
    private List<LimitLayerIParam> limitLayers = new ArrayList<>();
    private List<FactorParam> factorInfo = new ArrayList<>();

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
        private String unit;
    }
}
