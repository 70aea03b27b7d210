/*
 * JPA entity for tb_biz_one_map_item_fields attached to an itemId. It has String columns such as
 * aliases, dictKey, relidType and fieldRelation, and Integer columns such as fldType, hide,
 * isColor and sort. pid, relid and colorId are plain String columns, so any tree or link between
 * rows is resolved outside JPA.
 */
package com.garralin.ns.onemap.domain.catalognew;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import org.hibernate.annotations.GenericGenerator;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
@Entity
@Table(name = "tb_biz_one_map_item_fields")
public class OneMapItemFields {
    @Id
    @GenericGenerator(name = "tb_biz_one_map_item_fields_id", strategy = "com.garralin.ns.common.support.SnowFlakeIdStrGenerator")
    @GeneratedValue(generator = "tb_biz_one_map_item_fields_id")
    @Column(name = "f_id")
    private String id;
    @Column(name = "f_aliases")
    private String aliases;
    @Column(name = "f_colorid")
    private String colorId;
    @Column(name = "f_dictkey")
    private String dictKey;
    @Column(name = "f_fldtype")
    private Integer fldType;
    @Column(name = "f_hide")
    private Integer hide;
    @Column(name = "f_iscolor")
    private Integer isColor;
    @Column(name = "f_itemid")
    private String itemId;
    @Column(name = "f_name")
    private String name;
    @Column(name = "f_pid")
    private String pid;
    @Column(name = "f_relid")
    private String relid;
    @Column(name = "f_sort")
    private Integer sort;
    @Column(name = "f_type")
    private Integer type;
    @Column(name = "f_relidtype")
    private String relidType;
    @Column(name = "f_fieldrelation")
    private String fieldRelation;
}
