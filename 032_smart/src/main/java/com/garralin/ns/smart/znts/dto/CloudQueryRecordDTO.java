/*
 * Filters a user's cloud query records by key, collect and sortByTime, with page and size left
 * null when omitted.
 */
package com.garralin.ns.smart.znts.dto;

import java.io.Serializable;
import lombok.Data;

@Data
public class CloudQueryRecordDTO implements Serializable {

    private String userId;

    private String key;

    private Integer collect;

    private Integer sortByTime;

    private Integer page;

    private Integer size;
}
