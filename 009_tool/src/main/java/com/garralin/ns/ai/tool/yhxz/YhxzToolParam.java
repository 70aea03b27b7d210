/*
 * Holds the tool's input: a model name, a district code and name, area bounds defaulting to 1.0
 * and 1e9, a unit, and lists of limit layers and factors. Lombok generates the accessors.
 */
package com.garralin.ns.ai.tool.yhxz;

import com.garralin.ns.ai.base.tool.AIToolParam;
import lombok.Data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@Data
public class YhxzToolParam extends AIToolParam implements Serializable {
    private String modelName;
    private String xzqdm;
    private String xzqmc;
    private double minArea=1.0;
    private double maxArea=1000000000;
    private String unit;
    /**
     * Both lists start empty, so transformation's loops simply run zero times when a caller never
     * fills them.
     */
    private List<LimitLayerIParam> limitLayers=new ArrayList<>();
    private List<FactorParam> factorInfo=new ArrayList<>();


    @Data
    public static class FactorParam implements Serializable {
        private String fid;
        private String filterType;
        private String filterValue;
        private String unit;
    }


    @Data
    public static class LimitLayerIParam implements Serializable{
        private String id;
        private String limitType;
    }


}
