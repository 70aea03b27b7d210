/*
 * Extends DatasetRenderDTO with two string filter fields, xzqFilter and serviceFilter, with Lombok
 * accessors.
 */
package com.garralin.ns.onemap.service;

import com.garralin.adf.dms.datasource.dto.renderindex.DatasetRenderDTO;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ExtendedDatasetRenderDTO extends DatasetRenderDTO {
    private String xzqFilter;
    private String serviceFilter;
}
