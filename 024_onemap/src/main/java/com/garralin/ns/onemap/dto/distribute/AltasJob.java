/*
 * A named job with a creation time string and its parameter groups. jobParams starts as an empty
 * list rather than null.
 */
package com.garralin.ns.onemap.dto.distribute;

import java.util.ArrayList;
import java.util.List;
import lombok.Data;

@Data
public class AltasJob {
    private String name;
    private String createTime;
    private List<AltasJobParam> jobParams = new ArrayList<>();
}
