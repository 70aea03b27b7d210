/*
 * MyBatis-Plus entity for tb_gzt_notice, built like the news entity: title, link and time. A null
 * id receives a UUID on insert, and Lombok provides a builder and both constructors; the test
 * relies on the column order id, title, url, time.
 */
package com.garralin.ns.sx.biz.gzt.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import java.util.Date;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.NoArgsConstructor;
import lombok.Data;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@TableName("tb_gzt_notice")
public class GztNotice {
    @TableId(type = IdType.ASSIGN_UUID)
    private String id;
    private String title;
    private String url;
    private Date time;
}
