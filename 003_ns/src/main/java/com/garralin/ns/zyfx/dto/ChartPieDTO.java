/*
 * Lombok bean pairing a person string with a double count, filled by builder or either
 * constructor.
 */
package com.garralin.ns.zyfx.dto;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Builder
@Data
@AllArgsConstructor
@NoArgsConstructor
public class ChartPieDTO{
    private String person;
    private double count;
}
