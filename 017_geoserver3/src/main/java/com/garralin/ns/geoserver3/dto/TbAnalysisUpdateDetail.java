/*
 * Holds the settings of an analysis step that updates a database table: data source, table, key
 * fields, custom SQL or service class with parameters, per-field rules, history and
 * version-to-table mapping.
 */
package com.garralin.ns.geoserver3.dto;

import java.util.List;

import lombok.Data;

/**
 * Lombok generates accessors, equals, hashCode and toString; by default equals and hashCode ignore
 * inherited fields. Unless set, updateVectorTile starts at 0 and swapUpdate at false.
 */
@Data
public class TbAnalysisUpdateDetail extends TbAnalysisBaseInfo {
    /** 更新作业类型 */
    private Integer updatetype;
    /***数据源id*/
    private String datasourceKey;
    /** 更新表名 */
    private String tableName;
    /** 更新的唯一标识(逗号隔开) */
    private String uniqueFields;
    /** 自定义sql更新过程 */
    private String customSQL;
    /** 是否保存更新历史 */
    private Integer saveHistory;
    /** 历史表 */
    private String historyTable;
    /** 表结构的语义字段JSON */
    private String metadataJSON;
    /** 自定义服务类 */
    private String customServiceClass;
    /** 对应字段更新规则 */
    private List<TbAnalysisUpdateField> fields;
    /** 自定义服务类参数 */
    private List<TbAnalysisInputParam> inputParams;
    /** 版本/表名对应关系 */
    private String versionTableMapping;
    /** 数据库名称 */
    private String dbname;
    /** 是否更新矢量瓦片 */
    private Integer updateVectorTile = 0;
    /** 是否实现双面切换 */
    private Boolean swapUpdate = false;
}
