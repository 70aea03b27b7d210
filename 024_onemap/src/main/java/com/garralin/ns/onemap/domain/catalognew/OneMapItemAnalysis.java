/*
 * JPA entity for tb_biz_one_map_item_analysis. Each row ties an itemId to a key, name, type and
 * URL, all stored as Strings. The named generator fills the id on persist; itemId is a plain
 * column, so JPA does not check it against any other table.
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
@Table(name = "tb_biz_one_map_item_analysis")
public class OneMapItemAnalysis {
    @Id
    @GenericGenerator(name = "tb_biz_one_map_item_analysis_id", strategy = "com.garralin.ns.common.support.SnowFlakeIdStrGenerator")
    @GeneratedValue(generator = "tb_biz_one_map_item_analysis_id")
    @Column(name = "f_id")
    private String id;
    @Column(name = "f_itemid")
    private String itemId;
    @Column(name = "f_key")
    private String key;
    @Column(name = "f_name")
    private String name;
    @Column(name = "f_type")
    private String type;
    @Column(name = "f_url")
    private String url;
}
