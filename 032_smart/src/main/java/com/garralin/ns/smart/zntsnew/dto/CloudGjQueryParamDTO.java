/*
 * Query input naming one group and a list of layer names to look up.
 */
package com.garralin.ns.smart.zntsnew.dto;

import lombok.Data;

import java.io.Serializable;
import java.util.List;

/**
 * @Description: 云查询图层查询
 */
@Data
public class CloudGjQueryParamDTO implements Serializable {
    private String group;
    private List<String> layer;//多个layerName
}
