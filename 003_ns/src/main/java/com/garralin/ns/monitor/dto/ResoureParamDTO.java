/*
 * Carries a source name plus lists of integer types and string styles, with Lombok-generated
 * accessors.
 */
package com.garralin.ns.monitor.dto;

import lombok.Data;

import java.util.List;

@Data
public class ResoureParamDTO{
    private String sourceName;
    private String sourceGroupType;
    private List<Integer> sourceType;
    private List<String> sourceStyle;
}
