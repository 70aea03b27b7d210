/*
 * One row of tb_sys_fileserver: a file server's type, URL, endpoint, bucket and key pair. @TableId
 * names only the column, so the id follows MyBatis-Plus's default id type.
 */
package com.garralin.ns.sys.domain;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import lombok.Data;

/**
 * 文件服务器：type 为 share、minio 或 obs
 */
@Data
@TableName("tb_sys_fileserver")
public class FileServer {
    @TableId("f_id")
    private String id;
    @TableField("f_type")
    private String type;
    @TableField("f_url")
    private String url;
    @TableField("f_endpoint")
    private String endpoint;
    @TableField("f_bucket")
    private String bucket;
    @TableField("f_appkey")
    private String appkey;
    @TableField("f_appsecret")
    private String appsecret;
}
