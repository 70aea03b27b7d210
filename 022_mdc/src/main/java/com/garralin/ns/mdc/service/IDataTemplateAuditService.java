package com.garralin.ns.mdc.service;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.garralin.ns.mdc.domain.DataTemplateAudit;

import javax.servlet.http.HttpServletRequest;

public interface IDataTemplateAuditService {

    void submitApply(DataTemplateAudit audit, HttpServletRequest request);

    IPage<DataTemplateAudit> pageList(int pageNo, int pageSize, String templateName, String applyType, String auditStatus);

    /**
     * The auditor's name is passed separately from the request, while submitApply takes only the
     * audit and the request.
     */
    void audit(String id, String auditStatus, String auditOpinion, String auditor, HttpServletRequest request);

    void delete(String id);
}
