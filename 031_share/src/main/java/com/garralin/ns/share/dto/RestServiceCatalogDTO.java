/*
 * Catalog fields sent to and from pages, without the entity's createTime.
 */
package com.garralin.ns.share.dto;

import lombok.Data;

/**
 * 服务编目（页面收发用）
 */
@Data
public class RestServiceCatalogDTO {
    private String id;
    private String name;
    private Integer type;
    private Integer isDefault;
}
