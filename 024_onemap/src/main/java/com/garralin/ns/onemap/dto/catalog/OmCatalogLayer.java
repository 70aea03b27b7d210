/*
 * Node of the catalog layer tree. It carries layer display settings, a map extent, analysis
 * options and child nodes, and its natural ordering follows sort.
 */
package com.garralin.ns.onemap.dto.catalog;

import java.util.List;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class OmCatalogLayer implements Comparable<OmCatalogLayer> {
    private Integer sort;
    private Integer catalogFlag;
    private String oid;
    private String pid;
    private Integer level;
    private String id;
    private String name;
    private Integer type;
    private Boolean lastFolder;
    private List<OmCatalogLayer> children;
    /**
     * This field starts as true on every new instance, including those created by the no-arg
     * constructor, and stays true until code sets it otherwise.
     */
    private Boolean isRoleShow = true;
    private Integer logicLayerCount;
    private String logicLayerId;
    private Double xmax;
    private Double ymax;
    private Double ymin;
    private Double xmin;
    private String itemName;
    private String years;
    private String version;
    private Integer autoLoad;
    private Integer showLabel;
    private Integer opacity;
    private String description;
    private String params;
    private String yzfx;
    private String onlineQuery;
    private String hztj;
    private String glcxfa;
    private String lshs;

    /**
     * Sorts by sort in ascending order and reads null as 0. Example: sort 3 against null gives
     * Integer.compare(3, 0) = 1, so the null node comes first. Equal values return 0, so a stable
     * List.sort keeps their input order.
     */
    @Override
    public int compareTo(OmCatalogLayer o) {
        return Integer.compare(sort == null ? 0 : sort, o.sort == null ? 0 : o.sort);
    }
}
