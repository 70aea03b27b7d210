/*
 * Carries a resource's URL, name, group type and id, plus lists of integer types and string
 * styles. Lombok generates the accessors, a builder and both constructors.
 */
package com.garralin.ns.proxy.dto;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ResourceInfoDTO {

    private String sourceUrl;

    private String sourceName;

    private String sourceGroupType;

    private String sourceId;

    private List<Integer> sourceType;

    private List<String> sourceStyle;

}
