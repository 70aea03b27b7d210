/*
 * REST endpoints under /api/sdk that encrypt and decrypt text through BizEncryptRecordsService,
 * log each such call as a BizEncryptRecords row, look those rows up for tracing, and queue
 * watermark tasks through WatermarkTaskClient. Encrypt and decrypt each save a row through record,
 * with the input as oldwkt and the output as newwkt. trace then queries those same columns, so a
 * ciphertext can be found both as an encrypt output and as a decrypt input.
 */
package com.garralin.ns.sdk.controller;

import com.garralin.ns.onemap.encrypttool.entity.BizEncryptRecords;
import com.garralin.ns.onemap.encrypttool.entity.EncryptType;
import com.garralin.ns.onemap.encrypttool.service.BizEncryptRecordsService;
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
import com.garralin.ns.zyfx.utils.WatermarkTaskClient;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.Collections;
import java.util.Date;

import org.springframework.beans.factory.annotation.Autowired;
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

    @Autowired
    private BizEncryptRecordsService bizEncryptRecordsService;

    @Autowired
    private WatermarkTaskClient watermarkTaskClient;

    @ApiOperation("数据加密 - 对文本/文件进行加密")
    @PostMapping("/encrypt")
    public EncryptResponse encrypt(@RequestBody EncryptRequest request) throws Exception {
        // The same service method handles both directions, and the EncryptType argument picks the
        // direction. The id of the saved record is returned next to the ciphertext to serve as its
        // trace id.
        String cipherText = bizEncryptRecordsService.wktEncrypt(request.getData(), EncryptType.Encrypt);
        return new EncryptResponse(cipherText, record(request.getData(), cipherText, "encrypt"));
    }

    @ApiOperation("数据解密 - 解密已加密数据")
    @PostMapping("/decrypt")
    public DecryptResponse decrypt(@RequestBody DecryptRequest request) throws Exception {
        // The decrypt is logged as well, but its record id is dropped, so the caller gets only the
        // plaintext.
        String data = bizEncryptRecordsService.wktEncrypt(request.getCipherText(), EncryptType.Decrypt);
        record(request.getCipherText(), data, "decrypt");
        return new DecryptResponse(data);
    }

    @ApiOperation("数据溯源 - 根据密文查询操作日志")
    @PostMapping("/trace")
    public TraceResponse trace(@RequestBody TraceRequest request) {
        String cipherText = request.getCipherText();
        // Without this guard both query conditions below would be skipped, and list() would return
        // every record in the table.
        if (request.getTraceId() == null && cipherText == null) {
            return new TraceResponse(Collections.emptyList());
        }
        // Each condition is applied only when its flag is true, and if both are given they are
        // ANDed. For example, ciphertext "c" returned by encrypt is stored as newwkt, and when "c"
        // is later decrypted it is stored as oldwkt, so tracing "c" finds both rows.
        return new TraceResponse(bizEncryptRecordsService.lambdaQuery()
                .eq(request.getTraceId() != null, BizEncryptRecords::getId, request.getTraceId())
                .and(cipherText != null, w -> w.eq(BizEncryptRecords::getNewwkt, cipherText).or().eq(BizEncryptRecords::getOldwkt, cipherText))
                .list());
    }

    @ApiOperation("加密权限控制 - 配置谁能加密/解密/查看")
    @PostMapping("/permission")
    public PermissionResponse permission(@RequestBody PermissionRequest request) {
        throw new UnsupportedOperationException("待实现");
    }

    @ApiOperation("水印管理 - 文字/图片水印嵌入与提取")
    @PostMapping("/watermark")
    public WatermarkResponse watermark(@RequestBody WatermarkRequest request) throws Exception {
        // The agent id is fetched once and passed to whichever task is queued.
        String agentId = watermarkTaskClient.getAgentId();
        // Only the exact, case-sensitive string "detect" starts a detect task on inPath. Any other
        // type, including null, starts an embed task.
        return new WatermarkResponse("detect".equals(request.getType())
                ? watermarkTaskClient.addDetectTask(agentId, request.getInPath())
                : watermarkTaskClient.addEmbedTask(agentId, request.getWatermarkText(), request.getInPath(), request.getOutPath(),
                true, null, null, null, null));
    }

    /**
     * 记下一次加密或解密（输入、输出与类型），返回记录 id 作为溯源 ID
     */
    private String record(String input, String output, String taskType) {
        // The row records the input, the output, the task type, state 3 and the current time.
        BizEncryptRecords record = new BizEncryptRecords();
        record.setOldwkt(input);
        record.setNewwkt(output);
        record.setTasktype(taskType);
        record.setState(3);
        record.setUploadtime(new Date());
        // The id is read only after save, so whatever id the save assigns is what the caller
        // receives.
        bizEncryptRecordsService.save(record);
        return record.getId();
    }
}
