/*
 * Service contract for DocumentReport rows. On top of the generic MyBatis-Plus IService
 * operations, it declares list, tree and paged queries driven by a filter string and a sort
 * string. It also declares single save, batch save from one string, deletion by id and reordering.
 */
package com.garralin.ns.document.service;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.document.domain.DocumentReport;

import java.util.List;

public interface DocumentReportService extends IService<DocumentReport> {

    List<DocumentReport> queryList(String filterParam, String sortParam) throws Exception;

    List<DocumentReport> queryTree(String filterParam, String sortParam) throws Exception;

    IPage<DocumentReport> queryPage(String filterParam, String sortParam, int page, int size, boolean addServerURL) throws Exception;

    void saveOrUp(DocumentReport documentReport) throws Exception;

    void saveOnBatch(String param) throws Exception;

    void deleteOne(String id);

    void sort(String id, int sortType) throws Exception;
}
