/*
 * JPA entity for table tb_biz_biz_unit that stores a business unit's id and name. Lombok generates
 * the accessors, equals, hashCode and the no-arg constructor that Hibernate needs.
 */
package com.garralin.ns.onemap.domain.sharedservice;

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
@Table(name = "tb_biz_biz_unit")
public class BizUnit {
    /**
     * Hibernate fills the string id from the custom generator strategy named here when the entity
     * is persisted.
     */
    @Id
    @GenericGenerator(name = "tb_biz_biz_unit_id", strategy = "com.garralin.ns.common.support.SnowFlakeIdStrGenerator")
    @GeneratedValue(generator = "tb_biz_biz_unit_id")
    @Column(name = "f_id")
    private String id;
    @Column(name = "f_name")
    private String name;
}
