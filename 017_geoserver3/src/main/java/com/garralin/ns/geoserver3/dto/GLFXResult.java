/*
 * Holds one layer's analysis result. Results starts as an empty list, and compareTo sorts by
 * order.
 */
package com.garralin.ns.geoserver3.dto;

import lombok.Data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 管理分析 配图结果
 */
@Data
public class GLFXResult implements Comparable<GLFXResult>, Serializable {
    private String ServiceType;
    private String LayerName;
    private String LayerAlias;
    private String CurrentYear;

    private Object Results;

    private int order;

    //自定义排序
    @Override
    public int compareTo(GLFXResult result) {
        // Sorts ascending: order 1 comes before order 3 because 1 - 3 = -2.
        return this.order - result.getOrder();
    }

    public GLFXResult() {
        this.Results = new ArrayList<>();
    }

}
