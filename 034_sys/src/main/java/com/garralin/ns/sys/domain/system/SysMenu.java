/*
 * Maps menu rows with a parent id, key, name, level, sort, flags, link, path and params, plus a
 * transient children list for building trees outside JPA. Roles load menus eagerly through the
 * menu-role link table. A copy constructor duplicates a menu's columns for callers that need a
 * detached copy. Menus compare by sort with null sorts last.
 */
package com.garralin.ns.sys.domain.system;

import java.io.Serializable;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.GenericGenerator;

import lombok.Data;
import lombok.NoArgsConstructor;

@Entity
@Table(name = "tbsys_menu")
@Data
@NoArgsConstructor
public class SysMenu implements Serializable, Comparable<SysMenu> {

    @Transient
    private static final long serialVersionUID = 1L;

    /**
     * Leave null on new rows; the named generator strategy assigns it on first persist.
     */
    @Id
    @Column(name = "f_id")
    @GenericGenerator(name = "tbsys_menu_id", strategy = "com.garralin.ns.common.support.SnowFlakeIdStrGenerator")
    @GeneratedValue(generator = "tbsys_menu_id")
    private String id;

    /**
     * Plain string and not a relation, so no parent or children are loaded from it.
     */
    @Column(name = "f_pid")
    private String pid;

    @Column(name = "f_key")
    private String key;

    @Column(name = "f_name")
    private String name;

    @Column(name = "f_level")
    private Integer level;

    @Column(name = "f_sort")
    private Integer sort;

    @Column(name = "f_isleaf")
    private Integer isLeaf;

    @Column(name = "f_link")
    private String link;

    @Column(name = "f_newpage")
    private Integer newPage;

    @Column(name = "f_nologin")
    private Integer noLogin;

    @Column(name = "f_path")
    private String path;

    @Column(name = "f_params")
    private String params;

    @Column(name = "f_systemid")
    private Integer systemId;

    @Column(name = "f_valid")
    private Integer valid;

    @Column(name = "f_homevalid")
    private Integer homeValid;

    /**
     * Transient, so menus read from the database, including those in a role's menu set, arrive
     * with this field null.
     */
    @Transient
    private List<SysMenu> children;

    /**
     * Copies the menu's own columns; children are not copied.
     */
    public SysMenu(SysMenu menu) {
        // Reads the argument's private fields directly, which Java allows within one class, and a
        // null argument throws NullPointerException here; the copied Strings and Integers are
        // immutable, so sharing them is harmless.
        this.id = menu.id;
        this.pid = menu.pid;
        this.key = menu.key;
        this.name = menu.name;
        this.level = menu.level;
        this.sort = menu.sort;
        this.isLeaf = menu.isLeaf;
        this.link = menu.link;
        this.newPage = menu.newPage;
        this.noLogin = menu.noLogin;
        this.path = menu.path;
        this.params = menu.params;
        this.systemId = menu.systemId;
        this.valid = menu.valid;
        this.homeValid = menu.homeValid;
    }

    /**
     * Orders menus by sort, menus without a sort last.
     */
    @Override
    public int compareTo(SysMenu o) {
        // The null side goes after: null vs 4 gives 1, 4 vs null gives -1, and null vs null gives
        // 0.
        if (sort == null || o.sort == null) {
            return sort == null ? (o.sort == null ? 0 : 1) : -1;
        }
        // Ascending, e.g. 1 vs 3 gives a negative value; equal sorts compare as 0 whatever the
        // other fields hold.
        return sort.compareTo(o.sort);
    }
}
