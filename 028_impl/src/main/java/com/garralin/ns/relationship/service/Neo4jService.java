/*
 * Builds graph nodes from a data source, then links, lists and removes relationships between them.
 * The test shows createNode returning the number of nodes made, and 0 for a null request.
 */
package com.garralin.ns.relationship.service;

import com.garralin.ns.relationship.dto.NodeDataSourceDto;

import java.util.List;

/**
 * Neo4j 服务接口
 */
public interface Neo4jService {

    Integer createNode(NodeDataSourceDto nodeDataSourceDto);

    int createDataRelationship(NodeDataSourceDto startLabel, NodeDataSourceDto endLabel, String relationName, String relationType);

    boolean deleteDataRelationship(String startDataId, String endDataId, String relationName, String relationType);

    List<NodeDataSourceDto> getNodeRelationshipListByDataIdAndGid(String dataId, String field);
}
