/*
 * Stores data template audit applications and, when allowed, replays the API call saved in each
 * record against this same server. submitApply validates a new record, gives it a fresh id, and
 * either runs its call at once (status "无需审核") or marks it "待审核" before inserting it. audit moves
 * a pending record to the given status and runs the call only on "审核通过". invokeRecordApi is shared
 * by both. It turns the stored relative path into a localhost URL, copies the caller's headers,
 * and returns the response body or a JSON error text, which is kept in the record's results.
 */
package com.garralin.ns.mdc.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.garralin.ns.mdc.domain.DataTemplateAudit;
import com.garralin.ns.mdc.mapper.DataTemplateAuditMapper;
import com.garralin.ns.mdc.service.IDataTemplateAuditService;

import java.util.Date;
import java.util.Enumeration;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.util.Assert;
import org.springframework.web.client.RestTemplate;

/**
 * 数据审核记录服务实现
 */
@Service
public class DataTemplateAuditServiceImpl implements IDataTemplateAuditService {

    @Autowired
    private DataTemplateAuditMapper auditMapper;

    /**
     * Defaults to 8043 when the property is absent. invokeRecordApi uses it to reach this same
     * process over HTTP.
     */
    @Value("${server.port:8043}")
    private int serverPort;

    @Value("${server.servlet.context-path:}")
    private String contextPath;

    /**
     * Built here rather than injected. One instance serves every stored-call invocation of this
     * service.
     */
    private RestTemplate restTemplate = new RestTemplate();

    @Override
    public void submitApply(DataTemplateAudit audit, HttpServletRequest request) {
        Assert.hasText(audit.getTemplateName(), "模板名称不能为空");
        Assert.hasText(audit.getApplyType(), "申请类型不能为空");

        // Any id the caller supplied is overwritten, so each submission inserts a new row.
        audit.setId(UUID.randomUUID().toString());

        // 除"无需审核"外，一律设置为待审核
        if ("无需审核".equalsIgnoreCase(audit.getAuditStatus())) {
            // 无需审核，直接执行操作
            String result = invokeRecordApi(audit, request);
            // The status keeps the caller's value. results holds the response body or an error
            // JSON, or null when url or method is blank.
            audit.setResults(result);
        } else {
            // Every other status, including null or empty, becomes "待审核", the only state audit()
            // accepts.
            audit.setAuditStatus("待审核");
        }

        // createTime is always the insert moment, while applyTime keeps a caller-supplied value.
        audit.setCreateTime(new Date());
        if (audit.getApplyTime() == null) {
            audit.setApplyTime(new Date());
        }

        // The insert comes after any immediate call. Since invokeRecordApi turns failures into an
        // error string, the record is saved even when its call failed.
        auditMapper.insert(audit);
    }

    @Override
    public IPage<DataTemplateAudit> pageList(int pageIndex, int pageSize, String templateName, String applyType, String auditStatus) {
        Page<DataTemplateAudit> page = new Page<>(pageIndex, pageSize);
        return auditMapper.pageList(page, templateName, applyType, auditStatus);
    }

    @Override
    public void audit(String id, String auditStatus, String auditRemark, String auditor, HttpServletRequest request) {
        Assert.hasText(id, "记录id不能为空");
        Assert.hasText(auditStatus, "审核状态不能为空");

        DataTemplateAudit record = auditMapper.selectById(id);
        Assert.notNull(record, "审核记录不存在");
        // Only pending records can be audited, so this path runs a record's stored call at most
        // once.
        Assert.isTrue("待审核".equals(record.getAuditStatus()), "该记录已审核，不可重复操作");

        // The new status is not checked against a fixed set. Any value other than "审核通过" just
        // records the decision.
        record.setAuditStatus(auditStatus);
        record.setAuditRemark(auditRemark);
        record.setAuditor(auditor);
        record.setAuditTime(new Date());

        // 审核通过，执行记录中的接口
        if ("审核通过".equals(auditStatus)) {
            // The remote call is made before the row is updated, and its outcome is stored in
            // results.
            String result = invokeRecordApi(record, request);
            record.setResults(result);
        }

        auditMapper.updateById(record);
    }

    @Override
    public void delete(String id) {
        Assert.hasText(id, "记录id不能为空");
        // There is no existence check, unlike audit().
        auditMapper.deleteById(id);
    }

    /**
     * 调用记录中保存的接口
     *
     * @param record  审核记录
     * @param request 原始请求
     * @return 接口响应结果
     */
    private String invokeRecordApi(DataTemplateAudit record, HttpServletRequest request) {
        String url = record.getUrl();
        String method = record.getMethod();
        String params = record.getParams();

        // Without a url and a method no call is made, and the caller stores null as the result.
        if (StringUtils.isBlank(url) || StringUtils.isBlank(method)) {
            return null;
        }

        try {
            // 相对路径补全为完整URL
            if (url.startsWith("/")) {
                // Only paths starting with "/" are accepted. Any other url throws, and the catch
                // below returns it as {"error": ...}.
                url = "http://localhost:" + serverPort + contextPath + url;
            } else {
                throw new IllegalArgumentException("仅支持相对路径接口");
            }

            // 构建请求头
            HttpHeaders headers = new HttpHeaders();
            if (request != null) {
                Enumeration<String> headerNames = request.getHeaderNames();
                while (headerNames.hasMoreElements()) {
                    String name = headerNames.nextElement();
                    // content-length is skipped because the body is replaced by the stored params,
                    // so the original length would not match.
                    if ("content-length".equalsIgnoreCase(name)) {
                        continue;
                    }
                    headers.set(name, request.getHeader(name));
                }
            }
            // Set after the copy loop, so it overrides any Content-Type taken from the original
            // request.
            headers.setContentType(MediaType.APPLICATION_JSON);

            // Unknown method names fall back to POST. For example, "fetch" resolves to null and is
            // sent as POST.
            HttpMethod httpMethod = HttpMethod.resolve(method.toUpperCase());
            if (httpMethod == null) {
                httpMethod = HttpMethod.POST;
            }

            // A blank params value sends "{}" as the body, whatever the method.
            HttpEntity<String> entity = new HttpEntity<>(StringUtils.isNotBlank(params) ? params : "{}", headers);
            // With RestTemplate's default error handling, a non-2xx status throws, and that lands
            // in the catch below.
            ResponseEntity<String> response = restTemplate.exchange(url, httpMethod, entity, String.class);
            return response.getBody();
        } catch (Exception e) {
            // Failures come back as a JSON object with one "error" field holding the exception
            // message, which may be null.
            JSONObject err = new JSONObject();
            err.put("error", e.getMessage());
            return err.toJSONString();
        }
    }
}
