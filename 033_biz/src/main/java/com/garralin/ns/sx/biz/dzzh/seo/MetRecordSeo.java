/*
 * Weather warning record filter by code, type and grade; paging defaults to page 1 with 10 rows.
 */
package com.garralin.ns.sx.biz.dzzh.seo;

import lombok.Data;

@Data
public class MetRecordSeo {
    private String metCode;
    private String metType;
    private String metGrade;
    private Integer pageNum = 1;
    private Integer pageSize = 10;
}
