/*
 * Filters update records by businessId and a time range, paged, with page 1 and size 10 applying
 * when the request omits them.
 */
package com.garralin.ns.smart.update.dto;

import java.io.Serializable;
import java.util.Date;
import lombok.Data;

@Data
public class UpdateRecordFilterDTO implements Serializable {

    private String businessId;

    private Date startTime;

    private Date endTime;

    private Integer page = 1;

    private Integer size = 10;
}
