/*
 * Id and name pair for a monitor index entry, which can be built with Lombok's builder or with
 * either constructor.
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
public class MonitorIndexSimpleItem {
    private String id;
    private String name;
}
