/*
 * Maps a row of tbsys_function_menu that links a function id to a menu id through plain string
 * columns, with a sort value. No JPA association is declared, so this mapping does not load or
 * check the linked rows.
 */
package com.garralin.ns.sys.domain.system;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.GenericGenerator;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Entity
@Table(name = "tbsys_function_menu")
@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class SysFunction2Menu implements Serializable {
    @Transient
    private static final long serialVersionUID = -7722739873274040960L;

    @Id
    @Column(name = "f_id")
    @GenericGenerator(name = "tbsys_function_menu_id", strategy = "com.garralin.ns.common.support.SnowFlakeIdStrGenerator")
    @GeneratedValue(generator = "tbsys_function_menu_id")
    private String id;

    @Column(name = "f_functionid")
    private String functionId;

    @Column(name = "f_menuid")
    private String menuId;

    /**
     * A boxed Integer, so a link can be stored with no sort value (null).
     */
    @Column(name = "f_sort")
    private Integer sort;
}
