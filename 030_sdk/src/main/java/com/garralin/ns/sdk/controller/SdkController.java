package com.garralin.ns.sdk.controller;

import com.garralin.ns.sdk.model.request.DecryptRequest;
import com.garralin.ns.sdk.model.request.EncryptRequest;
import com.garralin.ns.sdk.model.request.PermissionRequest;
import com.garralin.ns.sdk.model.request.TraceRequest;
import com.garralin.ns.sdk.model.request.WatermarkRequest;
import com.garralin.ns.sdk.model.response.DecryptResponse;
import com.garralin.ns.sdk.model.response.EncryptResponse;
import com.garralin.ns.sdk.model.response.PermissionResponse;
import com.garralin.ns.sdk.model.response.TraceResponse;
import com.garralin.ns.sdk.model.response.WatermarkResponse;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 数据加密SDK接口控制器
 */
@RestController
@RequestMapping("/api/sdk")
@Api(tags = "数据加密SDK接口")
public class SdkController {

    @ApiOperation("数据加密 - 对文本/文件进行加密")
    @PostMapping("/encrypt")
    public EncryptResponse encrypt(@RequestBody EncryptRequest request) {
        throw new UnsupportedOperationException("待实现");
    }

    @ApiOperation("数据解密 - 解密已加密数据")
    @PostMapping("/decrypt")
    public DecryptResponse decrypt(@RequestBody DecryptRequest request) {
        throw new UnsupportedOperationException("待实现");
    }

    /**
     * Takes a TraceRequest, which holds either a trace ID or the ciphertext to look up.
     */
    @ApiOperation("数据溯源 - 根据密文查询操作日志")
    @PostMapping("/trace")
    public TraceResponse trace(@RequestBody TraceRequest request) {
        throw new UnsupportedOperationException("待实现");
    }

    /**
     * The permission group is identified by permissionId, and its user lists may be null when the
     * client omits them.
     */
    @ApiOperation("加密权限控制 - 配置谁能加密/解密/查看")
    @PostMapping("/permission")
    public PermissionResponse permission(@RequestBody PermissionRequest request) {
        throw new UnsupportedOperationException("待实现");
    }

    @ApiOperation("水印管理 - 文字/图片水印嵌入与提取")
    @PostMapping("/watermark")
    public WatermarkResponse watermark(@RequestBody WatermarkRequest request) {
        throw new UnsupportedOperationException("待实现");
    }
}
