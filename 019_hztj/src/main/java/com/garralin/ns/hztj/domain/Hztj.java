/*
 * Maps a row of tb_biz_hztj, a parent-linked catalogue node whose children list lives only in
 * memory (exist = false), and orders nodes by sort.
 */
package com.garralin.ns.hztj.domain;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.util.List;

import lombok.Data;

/**
 * 汇总统计目录；同级按 sort 升序
 */
@Data
@TableName("tb_biz_hztj")
public class Hztj implements Comparable<Hztj> {
    @TableId(value = "f_id", type = IdType.ASSIGN_ID)
    private String id;
    @TableField("f_pid")
    private String pid;
    @TableField("f_name")
    private String name;
    @TableField("f_level")
    private Integer level;
    @TableField("f_sort")
    private Integer sort;
    @TableField("f_is_default")
    private Integer isDefault;
    @TableField(exist = false)
    private List<Hztj> children;

    @Override
    public int compareTo(Hztj o) {
        // A null sort counts as 0, so a node with a null sort and one with sort 0 compare equal,
        // and a node with sort 1 comes after both.
        return Integer.compare(sort == null ? 0 : sort, o.sort == null ? 0 : o.sort);
    }
}
