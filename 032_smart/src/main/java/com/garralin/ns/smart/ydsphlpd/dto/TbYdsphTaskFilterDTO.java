/*
 * Filters tasks by status and a time range, paged, with page 1 and size 10 applying when the
 * request omits them.
 */
package com.garralin.ns.smart.ydsphlpd.dto;

import java.io.Serializable;
import java.util.Date;
import lombok.Data;

@Data
public class TbYdsphTaskFilterDTO implements Serializable {

    private Integer status;

    private Date startTime;

    private Date endTime;

    private Integer page = 1;

    private Integer size = 10;
}
