/*
 * JPA entity for tb_biz_resouce_classify whose rows can be ordered by sort and grouped through a
 * transient children list of the same type.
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
@Table(name = "tb_biz_resouce_classify")
public class ResouceClassify implements Comparable<ResouceClassify> {
    @Id
    @GenericGenerator(name = "tb_biz_resouce_classify_id", strategy = "com.garralin.ns.common.support.SnowFlakeIdStrGenerator")
    @GeneratedValue(generator = "tb_biz_resouce_classify_id")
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
    @Column(name = "f_isdefault")
    private Integer isDefault;
    /**
     * Not a column, so queries leave it null and saves ignore it; any code that builds a tree from
     * these rows must fill it.
     */
    @Transient
    private List<ResouceClassify> children;

    /**
     * Compares by sort alone and treats null as 0, so a null sort ties with 0, comes before 3 and
     * comes after -1. Equal sorts return 0, and List.sort keeps such rows in their input order.
     */
    @Override
    public int compareTo(ResouceClassify o) {
        return Integer.compare(sort == null ? 0 : sort, o.sort == null ? 0 : o.sort);
    }
}
