/*
 * Request body with an xmq string, an untyped xmxx map and a list of BlockDTO.
 */
package com.garralin.ns.smart.zntsnew.dto;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import lombok.Data;

@Data
public class GraphicAnalysisDTO implements Serializable {

    private String xmq;

    /**
     * Raw Map: any JSON object binds to it, and its entries are unchecked.
     */
    private Map xmxx;

    private List<com.garralin.ns.smart.zntsnew.dto.BlockDTO> blocks;
}
