/*
 * Serializable pair of a property name and a unique flag; Lombok generates its accessors.
 */
package com.garralin.ns.smart.zntsnew.dto;

import java.io.Serializable;

import lombok.Data;

/**
 * 项目信息字段数据传输对象
 */
@Data
public class XmxxInfoFieldDTO implements Serializable {

    private String prop;

    private Boolean unique;
}
