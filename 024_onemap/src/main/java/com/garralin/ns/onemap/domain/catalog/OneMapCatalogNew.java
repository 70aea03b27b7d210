/*
 * JPA entity for tb_biz_catalog_new with a generated String id, a name, integer catalogType, type,
 * sort and level columns, and two String columns, pid and logicLayerId. No JPA relation is
 * declared on pid or logicLayerId, so any link to other rows is by value only.
 */
package com.garralin.ns.onemap.domain.catalog;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;
import lombok.Data;
import lombok.NoArgsConstructor;
import org.hibernate.annotations.GenericGenerator;

@Data
@NoArgsConstructor
@Entity
@Table(name = "tb_biz_catalog_new")
public class OneMapCatalogNew {
    @Id
    @GenericGenerator(name = "tb_biz_catalog_new_id", strategy = "com.garralin.ns.common.support.SnowFlakeIdStrGenerator")
    @GeneratedValue(generator = "tb_biz_catalog_new_id")
    @Column(name = "f_id")
    private String id;
    @Column(name = "f_catalogtype")
    private Integer catalogType;
    @Column(name = "f_logiclayerid")
    private String logicLayerId;
    @Column(name = "f_pid")
    private String pid;
    @Column(name = "f_sort")
    private Integer sort;
    @Column(name = "f_type")
    private Integer type;
    @Column(name = "f_level")
    private Integer level;
    @Column(name = "f_name")
    private String name;
}
