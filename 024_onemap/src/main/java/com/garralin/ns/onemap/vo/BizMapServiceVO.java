/*
 * Plain transfer object for a map service, its proxy url and its apply record; it maps to no
 * table.
 */
package com.garralin.ns.onemap.vo;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class BizMapServiceVO {
    private String url;
    private Integer serviceType;
    private String proxyUrl;
    private String id;
    private SimpleServiceApplyVO apply;
    private String xzqmc;
}
