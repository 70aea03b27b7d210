/*
 * Lombok bean; the test builds requests with type, dataId and relationFiled set.
 */
package com.garralin.ns.relationship.dto;

import lombok.Data;

/**
 * 知识图谱节点数据源：数据类型（GIS/BIZ）、数据id、关联字段，查询时带回关系名称与节点数
 */
@Data
public class NodeDataSourceDto {

    private String type;

    private String dataId;

    private String relationFiled;

    private String relation;

    private Long dataCount;
}
