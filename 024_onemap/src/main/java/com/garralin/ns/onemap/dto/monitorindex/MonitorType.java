/*
 * Monitor type made of a Long id and a name, with Lombok's builder, accessors and both
 * constructors.
 */
package com.garralin.ns.onemap.dto.monitorindex;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class MonitorType {
    private Long id;
    private String name;
}
