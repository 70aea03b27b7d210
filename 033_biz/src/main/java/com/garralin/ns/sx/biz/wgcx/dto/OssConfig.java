/*
 * Object storage settings: a key pair, a bucket, an endpoint, a storage type and a server id.
 */
package com.garralin.ns.sx.biz.wgcx.dto;

import lombok.Data;

@Data
public class OssConfig {
    private String id;
    private String type;
    private String key;
    private String keySecret;
    private String bucketName;
    private Integer serverId;
    private String endPoint;
}
