/*
 * JPA entity for a node in tb_biz_catalog. pid refers to a parent id, level and sort place the
 * node, and the node also carries a name, URL, type, catalogType, version and a years string.
 * lastFolder and children are transient, so they are never saved and both start null. Nodes order
 * ascending by sort, with null treated as 0.
 */
package com.garralin.ns.onemap.domain.catalog;

import java.util.List;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;
import lombok.Data;
import lombok.NoArgsConstructor;
import org.hibernate.annotations.GenericGenerator;

@Data
@NoArgsConstructor
@Entity
@Table(name = "tb_biz_catalog")
public class OneMapCatalog implements Comparable<OneMapCatalog> {
    @Id
    @GenericGenerator(name = "tb_biz_catalog_id", strategy = "com.garralin.ns.common.support.SnowFlakeIdStrGenerator")
    @GeneratedValue(generator = "tb_biz_catalog_id")
    @Column(name = "f_id")
    private String id;
    @Column(name = "f_pid")
    private String pid;
    @Column(name = "f_sort")
    private Integer sort;
    @Column(name = "f_level")
    private Integer level;
    @Column(name = "f_name")
    private String name;
    @Column(name = "f_url")
    private String url;
    @Column(name = "f_type")
    private Integer type;
    @Column(name = "f_catalogtype")
    private Integer catalogType;
    /**
     * A Boolean wrapper, so it stays null until some code sets it.
     */
    @Transient
    private Boolean lastFolder;
    @Transient
    private List<OneMapCatalog> children;
    @Column(name = "f_version")
    private String version;
    @Column(name = "f_years")
    private String years;

    @Override
    public int compareTo(OneMapCatalog o) {
        // Integer.compare gives the right order even for extreme values, where subtracting one
        // sort from the other could overflow; for example, Integer.MAX_VALUE minus -1 wraps to a
        // negative result.
        return Integer.compare(sort == null ? 0 : sort, o.sort == null ? 0 : o.sort);
    }
}
