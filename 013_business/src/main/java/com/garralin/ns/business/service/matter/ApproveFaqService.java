/*
 * Service contract for ApproveFaq rows, extending the generic IService CRUD methods with
 * addApproveFaq.
 */
package com.garralin.ns.business.service.matter;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.business.entity.matter.ApproveFaq;

import org.springframework.transaction.annotation.Transactional;

/**
 * <p>
 * 子项常见问题 服务类
 * </p>
 *
 */
public interface ApproveFaqService extends IService<ApproveFaq> {
    /**
     * Any thrown Exception, checked or unchecked, triggers a rollback.
     */
    @Transactional(rollbackFor = Exception.class)
    public void addApproveFaq(ApproveFaq approveFaq);
}
