/*
 * JPA entity for tb_biz_one_map_color with a generated id, a name and a description.
 * OneMapColorItem rows carry a colorId String column, but no JPA relation is declared, so any link
 * between the two is by value.
 */
package com.garralin.ns.onemap.domain.catalognew;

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
@Table(name = "tb_biz_one_map_color")
public class OneMapColor {
    @Id
    @GenericGenerator(name = "tb_biz_one_map_color_id", strategy = "com.garralin.ns.common.support.SnowFlakeIdStrGenerator")
    @GeneratedValue(generator = "tb_biz_one_map_color_id")
    @Column(name = "f_id")
    private String id;
    @Column(name = "f_describe")
    private String describe;
    @Column(name = "f_name")
    private String name;
}
