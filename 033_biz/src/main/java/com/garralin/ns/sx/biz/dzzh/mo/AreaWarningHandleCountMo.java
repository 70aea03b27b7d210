/*
 * Count row that pairs an area code and a type with a number.
 */
package com.garralin.ns.sx.biz.dzzh.mo;

import lombok.Data;

@Data
public class AreaWarningHandleCountMo {
    private String code;
    private String type;
    private Long count;
}
