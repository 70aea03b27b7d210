/*
 * Query by a name-to-value filter map, tag, toolId and status, paged, with page 1 and size 10
 * applying when the request omits them.
 */
package com.garralin.ns.smart.zntsnew.dto;

import java.io.Serializable;
import java.util.Map;
import lombok.Data;

@Data
public class XmxxQueryParam implements Serializable {

    private Map<String,String> filter;

    private String tag;

    private String toolId;

    private Integer status;

    private Integer page = 1;

    private Integer size = 10;
}
