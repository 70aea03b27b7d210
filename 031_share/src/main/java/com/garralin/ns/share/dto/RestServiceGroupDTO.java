/*
 * Group fields for pages; iconImageurl is spelled with a lower-case u, and that spelling sets its
 * JSON key and accessor names.
 */
package com.garralin.ns.share.dto;

import lombok.Data;

/**
 * 服务分组（页面收发用）
 */
@Data
public class RestServiceGroupDTO {
    private String id;
    private String name;
    private Integer type;
    private String iconImageurl;
    private String contentImageUrl;
    private String realiconImageUrl;
    private String realContentImageUrl;
}
