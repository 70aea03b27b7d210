/*
 * MyBatis-Plus entity for tb_biz_search_history that logs a user's search, with its name, string
 * type and creation time.
 */
package com.garralin.ns.onemap.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import java.util.Date;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@TableName("tb_biz_search_history")
public class SearchHistory {
    @TableId(value = "f_id", type = IdType.ASSIGN_ID)
    private String id;
    @TableField("f_userid")
    private String userId;
    @TableField("f_name")
    private String name;
    /**
     * type is a String here, while other entities in this package use Integer types.
     */
    @TableField("f_type")
    private String type;
    @TableField("f_createtime")
    private Date createTime;
}
