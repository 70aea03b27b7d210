/*
 * JPA entity for a node in tb_biz_analysis. pid refers to a parent id, level and sort place the
 * node, and the node also carries JSON text, a key, type, years, version, display flags and an
 * extent. The transient arrYears and children exist only in memory. Nodes sort ascending by sort,
 * with null counted as 0.
 */
package com.garralin.ns.onemap.domain.analysis;

import java.util.ArrayList;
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
@Table(name = "tb_biz_analysis")
public class AnalysisCatalog implements Comparable<AnalysisCatalog> {
    @Id
    @GenericGenerator(name = "tb_biz_analysis_id", strategy = "com.garralin.ns.common.support.SnowFlakeIdStrGenerator")
    @GeneratedValue(generator = "tb_biz_analysis_id")
    @Column(name = "f_id")
    private String id;
    @Column(name = "f_jsonstr")
    private String jsonStr;
    @Column(name = "f_key")
    private String key;
    @Column(name = "f_pid")
    private String pid;
    @Column(name = "f_sort")
    private Integer sort;
    @Column(name = "f_level")
    private Integer level;
    @Column(name = "f_name")
    private String name;
    @Column(name = "f_type")
    private Integer type;
    @Column(name = "f_years")
    private String years;
    /**
     * Starts as an empty list, unlike children, so items can be added without a null check;
     * nothing in this class fills it from years.
     */
    @Transient
    private List<String> arrYears = new ArrayList<>();
    /**
     * Null until set; not persisted.
     */
    @Transient
    private List<AnalysisCatalog> children;
    @Column(name = "f_version")
    private String version;
    @Column(name = "f_autoload")
    private Integer autoLoad;
    @Column(name = "f_showlabel")
    private Integer showLabel;
    @Column(name = "f_ymax")
    private Double ymax;
    @Column(name = "f_ymin")
    private Double ymin;
    @Column(name = "f_xmax")
    private Double xmax;
    @Column(name = "f_xmin")
    private Double xmin;

    @Override
    public int compareTo(AnalysisCatalog o) {
        // Example: sort values null and 3 compare as 0 against 3, so the null node comes first;
        // two nulls compare equal.
        return Integer.compare(sort == null ? 0 : sort, o.sort == null ? 0 : o.sort);
    }
}
