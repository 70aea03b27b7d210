package com.garralin.ns.relationship.service;

/**
 * 数据关系
 */
public interface DataRelationshipService {

    /**
     * 两个数据按各自关联字段、以此关系名称建立的关系数
     */
    long countDataRelationship(String startDataId, String startField, String relationName, String endDataId, String endField);
}
