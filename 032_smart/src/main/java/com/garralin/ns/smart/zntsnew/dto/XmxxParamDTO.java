package com.garralin.ns.smart.zntsnew.dto;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * 项目列表分页查询用图属性入参
 */
@Data
public class XmxxParamDTO implements Serializable {

    //主键项目名称字段
    private String xmUnique;

    //展示项目名称字段
    private List<String> xmField;

    //展示设计面积字段，用于累计图斑面积
    private List<String> xmFieldSum;

    //地块名称
    private String dkmc;

    //地块面积
    private String dkmj;

    //地块ID
    private String dkid;
}
