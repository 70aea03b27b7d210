/*
 * Maps a row of tb_biz_tower_video for one channel on a device, with its type, token and name, and
 * a position kept both as a geom string and as separate lng and lan strings.
 */
package com.garralin.ns.onemap.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@TableName("tb_biz_tower_video")
public class TowerVideo {
    @TableId(value = "f_id", type = IdType.ASSIGN_ID)
    private String id;
    @TableField("f_channelcode")
    private String channelCode;
    @TableField("f_devicecode")
    private String deviceCode;
    /**
     * Unlike the Integer type fields of the catalog entities, this type is a String.
     */
    @TableField("f_type")
    private String type;
    @TableField("f_token")
    private String token;
    @TableField("f_name")
    private String name;
    @TableField("f_geom")
    private String geom;
    @TableField("f_lng")
    private String lng;
    @TableField("f_lan")
    private String lan;
}
