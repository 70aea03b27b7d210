/*
 * MyBatis-Plus entity for tb_sx_userinfo that maps only the id primary key.
 */
package com.garralin.ns.sx.biz.sys.domain;

import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("tb_sx_userinfo")
public class SxUserInfo {
    @TableId
    private String id;
}
