/*
 * Catalog node fields for pages, leaving out the entity's createTime and its computed dataCount.
 */
package com.garralin.ns.share.dto;

import lombok.Data;

/**
 * 服务编目节点（页面收发用）；name、serviceId 可为逗号分隔的多个
 */
@Data
public class RestServiceCatalogNodeDTO {
    private String id;
    private String pid;
    private String catalogId;
    private String name;
    private Integer type;
    private String serviceId;
    private Integer sort;
}
