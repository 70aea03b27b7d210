/*
 * Parameter group for one action vertex. paramsList holds raw Map entries and starts as an empty
 * list.
 */
package com.garralin.ns.onemap.dto.distribute;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import lombok.Data;

@Data
public class AltasJobParam {
    private String name;
    private String actionVertexId;
    private List<Map> paramsList = new ArrayList<>();
}
