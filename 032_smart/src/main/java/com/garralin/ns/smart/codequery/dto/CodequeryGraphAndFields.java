/*
 * Serializable Lombok bean that pairs a catalog ID with its trace or impact graph and the fields
 * that query returns.
 */
package com.garralin.ns.smart.codequery.dto;

import com.garralin.ns.smart.codequery.entity.CodequeryField;
import com.garralin.ns.smart.codequery.entity.CodequeryGraph;
import lombok.Data;

import java.io.Serializable;
import java.util.List;

@Data
public class CodequeryGraphAndFields implements Serializable {

    private String catalogId;
    //溯源/影响图
    private CodequeryGraph graph;
    //返回字段
    private List<CodequeryField> fields;
}
