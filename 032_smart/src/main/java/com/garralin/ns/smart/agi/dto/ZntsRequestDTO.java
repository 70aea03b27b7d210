package com.garralin.ns.smart.agi.dto;

import java.io.Serializable;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Parameters of an intelligent review (znts) the model extracted: a place and radius or WKTs,
 * and the query item groups.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class ZntsRequestDTO extends AgiBaseRequest implements Serializable {
    private String location;
    private Integer radius;
    private List<String> wkts;
    private List<ZntsGroupRequest> group;
    private Boolean encrypt = false;

    @Data
    public static class ZntsGroupRequest implements Serializable {
        private String name;
        private List<String> items;
    }
}
