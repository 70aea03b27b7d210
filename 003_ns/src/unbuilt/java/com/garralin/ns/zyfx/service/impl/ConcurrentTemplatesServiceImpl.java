/*
 * Manages template records and their stored files. Adding and updating check for duplicate names
 * before saving. Delete reads the rows, removes them, then asks the file server to delete each
 * stored file, and download streams a stored file into the HTTP response. uploadFile sends the
 * upload to the file server, makes a local copy, extracts .zip, .7z or .rar archives, reads the
 * result into a flat list and builds a tree from it with treeNodeConfig; local copies are removed
 * in finally. The task service reuses this upload for task data.
 */
package com.garralin.ns.zyfx.service.impl;

import cn.hutool.core.io.FileUtil;
import cn.hutool.core.lang.tree.TreeNodeConfig;
import cn.hutool.core.util.CharsetUtil;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.core.util.ZipUtil;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.sys.dto.FileDownloadMeta;
import com.garralin.ns.sys.dto.FileServerResponse;
import com.garralin.ns.sys.dto.FileStructureDTO;
import com.garralin.ns.sys.dto.FileUploadResponse;
import com.garralin.ns.sys.service.FileServerService;
import com.garralin.ns.sys.utils.BaseTreeUtil;
import com.garralin.ns.sys.utils.FileUploadUtil;
import com.garralin.ns.zyfx.domain.ConcurrentTemplates;
import com.garralin.ns.zyfx.mapper.ConcurrentTemplatesMapper;
import com.garralin.ns.zyfx.service.ConcurrentTemplatesService;
import com.garralin.ns.zyfx.utils.RarUtil;
import com.garralin.ns.zyfx.utils.Z7zUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.multipart.MultipartFile;

@Service
public class ConcurrentTemplatesServiceImpl extends ServiceImpl<ConcurrentTemplatesMapper, ConcurrentTemplates> implements ConcurrentTemplatesService {

    /**
     * Tells the tree builder to read each node's parent from "pid", its id from "id", and its sort
     * weight from "createTime".
     */
    private final TreeNodeConfig treeNodeConfig = new TreeNodeConfig().setParentIdKey("pid").setWeightKey("createTime").setIdKey("id");

    @Autowired
    FileServerService fileServerService;
    @Autowired
    FileUploadUtil fileUploadUtil;

    /**
     * @Description: 新增汇交模板
     * @Param: concurrentTemplates
     * @return: void
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void addConcurrentTemplates(ConcurrentTemplates concurrentTemplates) throws Exception {
        //重名判断
        judgeSameName(concurrentTemplates);
        //save模板存入数据库
        this.save(concurrentTemplates);
    }

    /**
     * @Description: 删除汇交模板
     * @Param: concurrentTemplates
     * @return: void
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void deleteConcurrentTemplates(ConcurrentTemplates concurrentTemplates) throws Exception {
        //删除汇交模板
        if (StrUtil.isBlank(concurrentTemplates.getId())) {
            throw new Exception("汇交模板id为空，请确认！");
        }
        List<String> idList = Arrays.asList(concurrentTemplates.getId().split(","));
        // The rows are loaded before removal because their upload URLs are needed afterwards to
        // delete the stored files.
        List<ConcurrentTemplates> concurrentTemplatesList = this.listByIds(idList);
        this.removeByIds(idList);
        //删除文件服务中的模板附件
        for (ConcurrentTemplates templates : concurrentTemplatesList) {
            FileUploadResponse fileUploadResponse = FileUploadResponse.builder()
                    .absolutePath(templates.getTemplatesUploadUrl())
                    .build();
            // Each removed template's upload URL is passed unchanged to the file server for
            // deletion.
            fileServerService.deleteFile(fileUploadResponse.getAbsolutePath());
        }
    }

    /**
     * @Description: 修改汇交模板
     * @Param: concurrentTemplates
     * @return: void
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void updateConcurrentTemplates(ConcurrentTemplates concurrentTemplates) throws Exception {
        //重名判断
        judgeSameName(concurrentTemplates);
        //修改模板
        concurrentTemplates.setUpdateTime(new Date());
        // MyBatis-Plus saveOrUpdate inserts when the id is null or matches no row, otherwise it
        // updates; updateTime is set just before either case.
        this.saveOrUpdate(concurrentTemplates);
    }

    /**
     * @Description: 汇交模板分页列表
     * @Param: concurrentTemplates
     * @return: com.baomidou.mybatisplus.core.metadata.IPage<com.garralin.ns.zyfx.domain.ConcurrentTemplates>
     */
    @Override
    public IPage<ConcurrentTemplates> queryConcurrentTemplatesPage(ConcurrentTemplates concurrentTemplates) throws Exception {
        // Both page and rows must be present; they become the current page and page size.
        if (ObjectUtil.isEmpty(concurrentTemplates.getRows()) || ObjectUtil.isEmpty(concurrentTemplates.getPage())) {
            throw new Exception("分页参数为空，请联系管理员！");
        }
        Page<ConcurrentTemplates> concurrentTemplatesPage = new Page<>(concurrentTemplates.getPage(), concurrentTemplates.getRows());
        return baseMapper.queryConcurrentTemplatesList(concurrentTemplatesPage, concurrentTemplates);
    }

    /**
     * @Description: 上传汇交模板
     * @Param: multipartFile
     * @return: com.garralin.ns.sys.dto.FileServerResponse
     */
    @Override
    public FileServerResponse uploadFile(MultipartFile multipartFile) {
        // The list starts empty and is filled by readFile; the response is replaced by the file
        // server's reply once the send succeeds.
        List<FileStructureDTO> fileStructureDTOList = new ArrayList<>();
        FileServerResponse fileUploadResponse = new FileServerResponse();
        File file = null;
        File unzip = null;
        try {
            //上传文件
            fileUploadResponse = fileServerService.sendFileToServer(multipartFile, null, false);
            //MultipartFile > File
            file = fileUploadUtil.multipartFile2File(multipartFile);
            // The local copy is what gets extracted, while the file server keeps its own copy from
            // the send above.
            if (!file.exists()) {
                throw new FileNotFoundException("文件不存在");
            }
            //判断是否是压缩文件
            if (file.getName().endsWith(".zip")) {
                try {
                    // GBK is tried first for entry names; any exception retries the whole
                    // extraction with UTF-8.
                    unzip = ZipUtil.unzip(file, CharsetUtil.CHARSET_GBK);
                } catch (Exception e) {
                    unzip = ZipUtil.unzip(file, CharsetUtil.CHARSET_UTF_8);
                }
                if (!unzip.exists()) {
                    throw new FileNotFoundException("解压文件不存在");
                }
            } else if (file.getName().endsWith(".7z")) {
                try {
                    unzip = Z7zUtil.unzip7z(file);
                } catch (Exception e) {
                    e.printStackTrace();
                    // A failed 7z extraction is passed on to the caller instead of a response, and
                    // the rar branch below does the same. The finally block still removes the
                    // local copy.
                    throw e;
                }
                if (!unzip.exists()) {
                    throw new FileNotFoundException("解压文件不存在");
                }
            } else if (file.getName().endsWith(".rar")) {
                try {
                    unzip = RarUtil.unrar(file);
                } catch (Exception e) {
                    e.printStackTrace();
                    throw e;
                }
                if (!unzip.exists()) {
                    throw new FileNotFoundException("解压文件不存在");
                }
            } else {
                //不为压缩文件
                unzip = file;
            }
            // A file that is not an archive is read as it stands, because unzip then refers to the
            // uploaded copy itself.
            String unzipPath = unzip.getAbsolutePath();
            //获取文件树结构
            fileUploadUtil.readFile(unzipPath, fileStructureDTOList, "-1", 1);
            // readFile fills the flat list using "-1" as the root's parent id; listBuildTree then
            // nests the entries by pid and orders siblings by createTime.
            fileUploadResponse.setTreeList(BaseTreeUtil.listBuildTree(fileStructureDTOList, FileStructureDTO.class, treeNodeConfig));
        } catch (Exception e) {
            // Any failure is printed and passed on to the caller.
            e.printStackTrace();
            throw new RuntimeException(e.getMessage(), e);
        } finally {
            //移除文件
            FileUtil.del(file);
            // This runs on success and failure alike; hutool's del accepts the null left when an
            // earlier step threw.
            FileUtil.del(unzip);
        }
        // uploadId and serverURL are cleared, so callers see the tree and the remaining upload
        // fields only.
        fileUploadResponse.setUploadId(null);
        fileUploadResponse.setServerURL(null);
        return fileUploadResponse;
    }

    /**
     * @Description: 根据id返回文件流
     * @Param: id
     * @return: void
     */
    @Override
    public void downloadFileById(String id, HttpServletResponse response) throws Exception {
        ConcurrentTemplates concurrentTemplates = this.getById(id);
        if (concurrentTemplates == null) {
            throw new Exception("汇交模板不存在，请确认！");
        }

        // The stored URL may carry a name after "@": "grp@dir/report.pdf" splits into two parts,
        // gives "dir/report.pdf", then "report.pdf" below. With no "@", or with more than one, the
        // first part is used.
        String[] strings = concurrentTemplates.getTemplatesUploadUrl().split("@");
        //获取文件名
        String fileName = strings.length == 2 ? strings[1] : strings[0];

        // Only the part after the last slash is kept as the download name.
        if (fileName.indexOf("/") > -1) {
            fileName = fileName.substring(fileName.lastIndexOf("/") + 1);
        }

        //获取文件meta
        FileDownloadMeta fileDownloadMeta = fileServerService.queryDownLoadMeta(concurrentTemplates.getTemplatesUploadUrl());
        //获取文件后缀
        if (!fileName.contains(".") && concurrentTemplates.getTemplatesUploadUrl().contains(".")) {
            // A name without a dot borrows the URL's text from its last dot onward, so the browser
            // still receives an extension.
            fileName = fileName + concurrentTemplates.getTemplatesUploadUrl().substring(concurrentTemplates.getTemplatesUploadUrl().lastIndexOf("."));
        }
        //获取文件大小
        long fileSize = fileDownloadMeta.getFileSize();

        //下载文件
        fileUploadUtil.downloadInputStream2Browser(response, fileDownloadMeta.getInputStream(), fileName, fileSize);
    }

    /**
     * @Description: 重名判断
     * @Param: concurrentTemplates
     * @return: void
     */
    public void judgeSameName(ConcurrentTemplates concurrentTemplates) throws Exception {
        // 重名规则校验
        QueryWrapper<ConcurrentTemplates> concurrentTemplatesQueryWrapper = new QueryWrapper<>();
        // Only the name is compared; unlike tasks, templates have no other required-field checks
        // here.
        concurrentTemplatesQueryWrapper.lambda().eq(ConcurrentTemplates::getName, concurrentTemplates.getName());
        if (StrUtil.isNotBlank(concurrentTemplates.getId())) {
            // The row being updated is excluded, so keeping its own name passes.
            concurrentTemplatesQueryWrapper.lambda().ne(ConcurrentTemplates::getId, concurrentTemplates.getId());
        }

        long countRule = this.count(concurrentTemplatesQueryWrapper);

        // Any match, whether on add or update, aborts with the same message.
        if (countRule > 0) {
            throw new Exception("新建失败：存在同名数据汇交模板，请确认！");
        }
    }

}
