/*
 * MyBatis-Plus row of tb_document_fileserver describing one object-storage server: its public url,
 * endpoint, bucket, and the key pair used to sign in.
 */
package com.garralin.ns.document.domain;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import lombok.Data;

/**
 * 成果报告使用的文件服务器（MinIO）
 */
@Data
@TableName("tb_document_fileserver")
public class FileServer {
    @TableId("f_id")
    private Integer id;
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
