/*
 * Maps tb_onemap4_maptool_user, linking a user id to one tool key string per row under a generated
 * UUID id.
 */
package com.garralin.ns.onemap.maptool.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;
import java.util.*;

import lombok.Data;

/**
 * 用户的地图工具（每个工具一个 key）
 */
@Data
@TableName("tb_onemap4_maptool_user")
public class BizMaptoolUser implements Serializable {

    @TableId(value = "f_id", type = IdType.ASSIGN_UUID)
    private String id;

    @TableField("f_userid")
    private String userid;

    /**
     * Mapped to column f_key, so the SQL keyword key is never used as a column name.
     */
    @TableField("f_key")
    private String key;
}
