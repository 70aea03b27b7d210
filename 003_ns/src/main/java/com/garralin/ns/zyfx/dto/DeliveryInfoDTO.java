/*
 * Lombok bean holding an Integer size with a separate unit string, so the number's unit travels
 * with it.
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
public class DeliveryInfoDTO {
    private Integer dataSize;

    private String dataUnit;
}
