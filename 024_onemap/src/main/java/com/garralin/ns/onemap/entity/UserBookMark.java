/*
 * Maps a row of tb_biz_user_book_mark: a named bookmark of a given type, with an order value, that
 * a user owns within a catalog scheme.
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
@TableName("tb_biz_user_book_mark")
public class UserBookMark {
    @TableId(value = "f_id", type = IdType.ASSIGN_ID)
    private String id;
    @TableField("f_type")
    private Integer type;
    @TableField("f_order")
    private Integer order;
    /**
     * page and rows are request-only paging values that exist = false keeps out of SQL; they
     * travel in the same object that is passed to UserBookMarkMapper.getUserBookMarkPage.
     */
    @TableField(exist = false)
    private Integer page;
    @TableField(exist = false)
    private Integer rows;
    @TableField("f_userid")
    private String userId;
    @TableField("f_catalogschemeid")
    private String catalogSchemeId;
    @TableField("f_name")
    private String name;
    @TableField("f_createtime")
    private Date createTime;
}
