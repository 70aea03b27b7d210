/*
 * Extent of a distribution task, given as an integer type plus a list of string parameters.
 */
package com.garralin.ns.onemap.dto.distribute;

import java.util.List;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class DistributeTaskExtent {
    private Integer type;
    private List<String> param;
}
