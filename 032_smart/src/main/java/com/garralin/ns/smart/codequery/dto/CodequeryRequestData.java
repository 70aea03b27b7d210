/*
 * Request payload with Lombok accessors, equals and hashCode over all ten fields.
 */
package com.garralin.ns.smart.codequery.dto;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import lombok.Data;

@Data
public class CodequeryRequestData implements Serializable {

    private String name;

    private String tag;

    private String schemeId;

    private String nodeId;

    private String objectId;

    private String address;

    private String nameFiledName;

    private String analysisId;

    private List<String> layerIds;

    /**
     * Each block is a map from string keys to string values.
     */
    private List<Map<String,String>> blocks;
}
