/*
 * One page of rows, together with the overall total and the page count.
 */
package com.garralin.ns.sx.biz.dzzh.mo;

import java.util.List;
import lombok.Data;

@Data
public class PageMo<T> {
    private List<T> rows;
    private Long total;
    private Integer pages;
}
