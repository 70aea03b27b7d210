/*
 * Query parameters for data classification: an id or id list, a parent id, names, the user and
 * token, and page and rows for paging.
 */
package com.garralin.ns.sys.dto;

import java.util.List;

import lombok.Data;

/**
 * 数据分类查询参数
 */
@Data
public class DataClassifyDTO {

    private String id;

    private String pid;

    private String name;

    private String tagName;

    private String userId;

    private String token;

    private Boolean isToken;

    private Integer page;

    private Integer rows;

    private List<String> idList;
}
