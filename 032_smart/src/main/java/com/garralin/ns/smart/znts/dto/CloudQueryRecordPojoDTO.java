/*
 * Flat view of one cloud query record; unlike the CloudQueryRecord entity, area and status are
 * strings here, and fail is a text.
 */
package com.garralin.ns.smart.znts.dto;

import java.io.Serializable;
import java.util.Date;
import lombok.Data;

@Data
public class CloudQueryRecordPojoDTO implements Serializable {

    private String name;

    private String address;

    private String area;

    private Integer type;

    private String status;

    private String fail;

    private String requestId;

    private String userId;

    private Date queryTime;
}
