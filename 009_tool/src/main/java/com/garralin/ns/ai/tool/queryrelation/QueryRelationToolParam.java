/*
 * Holds the tbId and layer arguments the schema lets the model supply.
 */
package com.garralin.ns.ai.tool.queryrelation;

import com.garralin.ns.ai.base.tool.AIToolParam;
import lombok.Data;

@Data
public class QueryRelationToolParam extends AIToolParam {
    private String layer;
    private String tbId;
}
