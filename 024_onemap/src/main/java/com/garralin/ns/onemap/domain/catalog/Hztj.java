/*
 * JPA entity for a node in tb_biz_hztj. pid refers to a parent id, level and sort place the node,
 * name labels it, and isDefault is an integer flag. children is transient and filled only in
 * memory. compareTo orders nodes ascending by sort, treating a null sort as 0.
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
@Table(name = "tb_biz_hztj")
public class Hztj implements Comparable<Hztj> {
    @Id
    @GenericGenerator(name = "tb_biz_hztj_id", strategy = "com.garralin.ns.common.support.SnowFlakeIdStrGenerator")
    @GeneratedValue(generator = "tb_biz_hztj_id")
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
    @Column(name = "f_is_default")
    private Integer isDefault;
    @Transient
    private List<Hztj> children;

    @Override
    public int compareTo(Hztj o) {
        // Example: sort values 2, null and -1 order as -1, null, 2, because null counts as 0.
        return Integer.compare(sort == null ? 0 : sort, o.sort == null ? 0 : o.sort);
    }
}
