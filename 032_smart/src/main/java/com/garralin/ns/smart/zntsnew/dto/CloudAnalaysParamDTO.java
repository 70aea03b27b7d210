/*
 * Request body for a cloud analysis: id and ids, planId, name and tag, the geometry lists wkts,
 * blocks and drawBlocks, country and province selections, the rule and encrypt switches, and a
 * width and height.
 */
package com.garralin.ns.smart.zntsnew.dto;

import java.io.Serializable;
import java.util.List;
import lombok.Data;

@Data
public class CloudAnalaysParamDTO implements Serializable {

    private String id;

    private String ids;

    private String planId;

    private String name;

    private String tag;

    private List<String> wkts;

    private List<com.garralin.ns.smart.zntsnew.dto.BlockDTO> blocks;

    private List<com.garralin.ns.smart.zntsnew.dto.BlockDTO> drawBlocks;

    private List<com.garralin.ns.smart.zntsnew.dto.CloudGjQueryParamDTO> country;

    private List<String> province;

    /**
     * rule is a Boolean and may be null when omitted, while encrypt is primitive and reads false.
     */
    private Boolean rule;

    private boolean encrypt;

    private Integer width;

    private Integer height;
}
