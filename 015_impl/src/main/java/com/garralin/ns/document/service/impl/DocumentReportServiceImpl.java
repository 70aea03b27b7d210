/*
 * Handles report records stored through MyBatis-Plus, each with a level, a parent pid and a sort
 * among siblings; type-1 records also point at a file on a file server. Filter and sort strings
 * become a QueryWrapper, and type-1 rows get their server's address from a map built from
 * FileServerService. Saving derives the level from the parent and, for image files, writes
 * server-built thumbnail bytes into a separate thumbnail table under the report's id. Deleting
 * removes the server files before the row, and sort renumbers siblings to move one record.
 */
package com.garralin.ns.document.service.impl;

import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSON;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.common.support.query.MyBatisQueryMapperUtil;
import com.garralin.ns.document.domain.DocumentReport;
import com.garralin.ns.document.domain.DocumentReportThumnail;
import com.garralin.ns.document.domain.FileServer;
import com.garralin.ns.document.mapper.DocumentReportMapper;
import com.garralin.ns.document.mapper.DocumentReportThumnailMapper;
import com.garralin.ns.document.service.DocumentReportService;
import com.garralin.ns.document.service.FileServerService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * <p>
 * 成果实现类
 * </p>
 */
@Service
public class DocumentReportServiceImpl extends ServiceImpl<DocumentReportMapper, DocumentReport> implements DocumentReportService {

    @Autowired
    FileServerService fileServerService;
    @Autowired
    DocumentReportThumnailMapper documentReportThumnailMapper;

    @Override
    public List<DocumentReport> queryList(String filterParam, String sortParam) throws Exception {
        // Maps every file server id to its url; Collectors.toMap throws on a repeated id or a null
        // url.
        List<FileServer> docServers = fileServerService.list();
        Map<Integer, String> serverMap = docServers.stream().collect(Collectors.toMap(FileServer::getId, FileServer::getUrl));
        MyBatisQueryMapperUtil<DocumentReport> qmu = new MyBatisQueryMapperUtil<>();
        QueryWrapper queryWrapper = qmu.queryMapper(filterParam, sortParam, DocumentReport.class);
        List<DocumentReport> documentReports = list(queryWrapper);
        for (DocumentReport documentReport : documentReports) {
            Integer serverId = documentReport.getServerid();
            //关联文件
            if (documentReport.getType() == 1 && serverId != null) {
                documentReport.setServerURL(serverMap.get(serverId));
            }
        }
        return documentReports;
    }

    @Override
    public List<DocumentReport> queryTree(String filterParam, String sortParam) throws Exception {
        // Builds the tree from the filtered rows only. A row whose parent was filtered out is
        // returned only if its level is the lowest in the list.
        List<DocumentReport> documentReports = queryList(filterParam, sortParam);
        List<DocumentReport> documentsTree = constructTree(documentReports);
        return documentsTree;
    }

    @Override
    public IPage<DocumentReport> queryPage(String filterParam, String sortParam, int page, int size, boolean addServerURL) throws Exception {
        MyBatisQueryMapperUtil<DocumentReport> qmu = new MyBatisQueryMapperUtil<>();
        QueryWrapper queryWrapper = qmu.queryMapper(filterParam, sortParam, DocumentReport.class);
        // MyBatis-Plus Page counts pages from 1.
        Page<DocumentReport> pages = new Page(page, size);
        IPage<DocumentReport> documentPages = this.page(pages, queryWrapper);
        List<DocumentReport> documentReports = documentPages.getRecords();
        if (addServerURL) {
            List<FileServer> docServers = fileServerService.list();
            // Unlike queryList, the address here is url + "/" + bucket: url U and bucket b give
            // "U/b".
            Map<Integer, String> serverMap = docServers.stream().collect(Collectors.toMap(FileServer::getId, i -> i.getUrl() + "/" + i.getBucket()));
            for (DocumentReport documentReport : documentReports) {
                Integer serverId = documentReport.getServerid();
                //关联文件
                if (documentReport.getType() == 1 && serverId != null) {
                    documentReport.setServerURL(serverMap.get(serverId));
                }
            }
        }
        return documentPages;
    }

    @Override
    public void saveOrUp(DocumentReport documentReport) throws Exception {
        // Level is 1 when pid is blank or names no stored record, otherwise the parent's level
        // plus one; a parent at level 2 makes this record level 3.
        if (StrUtil.isBlank(documentReport.getPid())) {
            documentReport.setLevel(1);
        } else {
            DocumentReport pDocumentReport = this.getById(documentReport.getPid());
            int level = pDocumentReport == null ? 1 : pDocumentReport.getLevel().intValue() + 1;
            documentReport.setLevel(level);
        }
        this.saveOrUpdate(documentReport);
        //如果是图片报告缩略图
        String fileType = documentReport.getFiletype();
        if ("jpg".equals(fileType) || "png".equals(fileType)
                || "jpeg".equals(fileType) || "bmp".equals(fileType)) {
            // For lowercase jpg, png, jpeg and bmp, the file server builds thumbnail bytes from
            // the stored path. updateById writes them to the thumbnail row with the report's id,
            // changing only a row that already exists.
            byte[] thumailBytes = fileServerService.createThumail(documentReport.getServerid(), documentReport.getPath());
            //将生成的缩略图放入缩略图表
            DocumentReportThumnail documentReportThumnail = new DocumentReportThumnail();
            documentReportThumnail.setId(documentReport.getId());
            documentReportThumnail.setThumail(thumailBytes);
            documentReportThumnailMapper.updateById(documentReportThumnail);
        }
    }

    @Override
    public void saveOnBatch(String param) throws Exception {
        // Blank input does nothing. Otherwise each element of the JSON array goes through saveOrUp
        // in turn, so level and thumbnail are handled per record.
        if (StringUtils.isNotBlank(param)) {
            List<DocumentReport> documentReports = JSON.parseArray(param, DocumentReport.class);
            for (DocumentReport documentReport : documentReports) {
                saveOrUp(documentReport);
            }
        }
    }

    @Override
    public void deleteOne(String id) {
        // For type-1 records, deletes the main file and any minpath file from the record's server.
        // Failures are printed and swallowed, so the row is removed regardless. removeById runs
        // even when no record was found.
        DocumentReport docReport = this.getById(id);
        // 移除关联服务器上的文件
        if (docReport != null && docReport.getType() == 1) {
            int serverId = docReport.getServerid();
            String objectName = docReport.getPath();
            String minObjectName = docReport.getMinpath();
            try {
                fileServerService.deleteFile(serverId, objectName);
                if (StrUtil.isNotBlank(minObjectName)) {
                    fileServerService.deleteFile(serverId, minObjectName);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        this.removeById(id);
    }

    @Override
    public void sort(String id, int sortType) throws Exception {
        DocumentReport docReport = this.getById(id);
        if (null == docReport) {
            return;
        }
        // 查询同级节点
        String filterParam = "Q_pid_S_EQ=" + docReport.getPid();
        List<DocumentReport> docReports = queryList(filterParam, "SORT_sort_ASC");
        int index = docReports.indexOf(docReport);
        if (-1 == index) {
            return;
        }
        int size = docReports.size();
        //先循环一遍对编号进行重新排序
        int icount = 0;
        for (DocumentReport sortReport : docReports) {
            icount++;
            sortReport.setSort(icount);
        }
        //移动的是首节点并要求上移
        if (index == 0 && (sortType == 0 || sortType == 1)) {
            // Moving the first row up or the last row down returns without saving.
            return;
        }
        //移动的是尾节点并要求下移
        if (index == size - 1 && (sortType == 3 || sortType == 2)) {
            return;
        }
        if (0 == sortType) {
            // Top: the moved row takes 0, and the rest follow from 1 in order.
            int sortIndex = 0;
            docReports.get(index).setSort(sortIndex++);
            for (int i = 0; i < size; i++) {
                if (i != index) {
                    DocumentReport scatalog = docReports.get(i);
                    scatalog.setSort(sortIndex++);
                }
            }
        } else if (1 == sortType) {
            // Up swaps with the previous row: moving B in A, B, C ends with B 0, A 1, C 2.
            int sortIndex = 0;
            for (int i = 0; i < size; i++) {
                DocumentReport scatalog = docReports.get(i);
                if (i == index) {
                    scatalog.setSort(sortIndex - 1);
                    scatalog = docReports.get(i - 1);
                }
                scatalog.setSort(sortIndex++);
            }
        } else if (2 == sortType) {
            // Down swaps with the next row: moving B in A, B, C gives A 0, B 2, and C 3-2 = 1.
            int sortIndex = 0;
            for (int i = 0; i < size; i++) {
                DocumentReport scatalog = docReports.get(i);
                if (i == index) {
                    sortIndex++;
                } else if (i == index + 1) {
                    scatalog.setSort(sortIndex - 2);
                    continue;
                }
                scatalog.setSort(sortIndex++);
            }
        } else {
            // Bottom: the others take 0 to size-2, and the moved row takes size-1.
            int sortIndex = 0;
            for (int i = 0; i < size; i++) {
                if (i != index) {
                    DocumentReport scatalog = docReports.get(i);
                    scatalog.setSort(sortIndex++);
                }
            }
            docReports.get(index).setSort(sortIndex++);
        }
        // Writes the new sort of every sibling back by id.
        this.updateBatchById(docReports);
    }

    /**
     * 根据层级制作树
     */
    private List<DocumentReport> constructTree(List<DocumentReport> list) {
        // Groups rows by pid, ignoring blank and "-1", and tracks the lowest level. It then
        // attaches children by id and keeps the lowest-level rows as roots. minLevel starts at 9,
        // so roots are found only when some row has level 9 or lower. An empty list returns empty.
        int minLevel = 9;
        Map<String, List<DocumentReport>> mapParam = new HashMap<String, List<DocumentReport>>();
        for (DocumentReport documentReport : list) {
            String key = documentReport.getPid();
            if (StrUtil.isNotBlank(key) && !key.equals("-1")) {
                if (mapParam.containsKey(key)) {
                    mapParam.get(key).add(documentReport);
                } else {
                    List<DocumentReport> childList = new ArrayList<>();
                    childList.add(documentReport);
                    mapParam.put(key, childList);
                }
            }
            if (documentReport.getLevel() < minLevel) {
                minLevel = documentReport.getLevel().intValue();
            }
        }
        List<DocumentReport> results = new ArrayList<>();
        for (DocumentReport documentReport : list) {
            String key = documentReport.getId();
            if (StrUtil.isNotBlank(key)) {
                if (mapParam.containsKey(key)) {
                    documentReport.setChildren(mapParam.get(key));
                }
            }
            // Roots can be picked in the same pass that attaches children, because every child
            // list is already complete from the first loop.
            if (documentReport.getLevel() == minLevel) {
                results.add(documentReport);
            }
        }
        return results;
    }

}
