/*
 * Holds one layer's verification result, with years, blocks and a primary field. Results starts as
 * an empty list, and compareTo sorts ascending by Order.
 */
package com.garralin.ns.geoserver3.dto;

import lombok.Data;

import java.util.ArrayList;
import java.util.List;

/**
 * 管理核实 配图结果
 */
@Data
public class GLHSResult implements Comparable<GLHSResult> {
    private String ServiceType;
    private String LayerName;
    private String LayerAlias;
    private String CurrentYear;
    private String PreYear;

    private List<String> MultiYears;

    private Integer Order;

    private Object Results;

    //扩展属性，返回 图斑 要素集合
    private Object Blocks;

    //新复核属性名称
    private String primaryField;

    //自定义排序
    @Override
    public int compareTo(GLHSResult result) {
        // Order is a boxed Integer and is unboxed here, so every element needs a non-null Order
        // before sorting, or NullPointerException is thrown.
        return this.Order - result.getOrder();
    }

    public GLHSResult() {
        this.Results = new ArrayList<>();
    }

}
