/*
 * MyBatis-Plus entity for tb_biz_person_collection. It records that a user, stored by id and name,
 * collected a data classify entry, with a type and a creation time.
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
@TableName("tb_biz_person_collection")
public class PersonCollection {
    @TableId(value = "f_id", type = IdType.ASSIGN_ID)
    private String id;
    @TableField("f_type")
    private Integer type;
    /**
     * The user is stored both as userId and as userName, so a renamed user keeps the old name on
     * existing rows.
     */
    @TableField("f_userid")
    private String userId;
    @TableField("f_dataclassifyid")
    private String dataClassifyId;
    @TableField("f_createtime")
    private Date createTime;
    @TableField("f_username")
    private String userName;
}
