/*
 * Holds a year and a max value, with Lombok builder, constructors and accessors.
 */
package com.garralin.ns.zyfx.dto;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 入库编号dto
 */
@AllArgsConstructor
@NoArgsConstructor
@Data
@Builder
public class DeliveryNumberDTO {

    private Integer year;
    private Integer max;
}
