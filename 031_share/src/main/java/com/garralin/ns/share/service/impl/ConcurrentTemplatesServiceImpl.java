/*
 * Manages concurrent template records and the zip files uploaded for them. An upload is stored,
 * copied to a local file and unzipped, trying GBK first and then UTF-8. The unzipped folder is
 * read into a flat list of file-structure entries and assembled into a tree with the shared tree
 * configuration. Both local copies are then deleted. Deleting templates removes the rows and then
 * each stored file, and a download streams the stored file under a name taken from its upload URL.
 * Names are kept unique across all templates by the same-name check used on add and update.
 */
package com.garralin.ns.share.service.impl;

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
import com.garralin.ns.common.base.dto.FileStructureDTO;
import com.garralin.ns.common.base.dto.FileUploadResponse;
import com.garralin.ns.common.support.BaseTreeUtil;
import com.garralin.ns.common.support.file.FileUploadUtil;
import com.garralin.ns.share.entity.ConcurrentTemplates;
import com.garralin.ns.share.mapper.ConcurrentTemplatesMapper;
import com.garralin.ns.share.service.ConcurrentTemplatesService;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.multipart.MultipartFile;

@Service
public class ConcurrentTemplatesServiceImpl extends ServiceImpl<ConcurrentTemplatesMapper, ConcurrentTemplates> implements ConcurrentTemplatesService {

    /**
     * build构建树模型配置
     */
    private final TreeNodeConfig treeNodeConfig = new TreeNodeConfig()
            .setParentIdKey("pid")//父节点id字段
            .setWeightKey("createTime")//排序字段
            .setIdKey("id");//id字段

    /**
     * 新增汇交模板
     *
     * @param concurrentTemplates 汇交模板实体类
     * @throws Exception
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void addConcurrentTemplates(ConcurrentTemplates concurrentTemplates) throws Exception {
        // The name check runs before the save, so a duplicate name stops the insert.
        this.judgeSameName(concurrentTemplates);
        this.save(concurrentTemplates);
    }

    /**
     * 删除汇交模板
     *
     * @param concurrentTemplates
     * @throws Exception
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void deleteConcurrentTemplates(ConcurrentTemplates concurrentTemplates) throws Exception {
        if (StrUtil.isBlank(concurrentTemplates.getId())) {
            throw new Exception("汇交模板id为空，请确认！");
        }
        List<String> idList = Arrays.asList(concurrentTemplates.getId().split(","));
        // The rows are loaded before they are removed, because their upload URLs are needed
        // afterwards to delete the stored files.
        List<ConcurrentTemplates> concurrentTemplatesList = this.listByIds(idList);
        this.removeByIds(idList);
        for (ConcurrentTemplates templates : concurrentTemplatesList) {
            // Each template's stored file is deleted by passing its upload URL as the absolute
            // path.
            FileUploadResponse fileUploadResponse = FileUploadResponse.builder().absolutePath(templates.getTemplatesUploadUrl()).build();
            FileUploadUtil.fileUploadUtil.deleteFile(fileUploadResponse);
        }
    }

    /**
     * 修改汇交模板
     *
     * @param concurrentTemplates
     * @throws Exception
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void updateConcurrentTemplates(ConcurrentTemplates concurrentTemplates) throws Exception {
        // The check skips this template's own id, so an update may keep its current name.
        this.judgeSameName(concurrentTemplates);
        concurrentTemplates.setUpdateTime(new Date());
        // With no id set this inserts a new row, and otherwise it updates the existing one.
        this.saveOrUpdate(concurrentTemplates);
    }

    /**
     * 分页查询汇交模板列表
     *
     * @param concurrentTemplates
     * @return
     * @throws Exception
     */
    @Override
    public IPage<ConcurrentTemplates> queryConcurrentTemplatesPage(ConcurrentTemplates concurrentTemplates) throws Exception {
        // Both paging values are required before the mapper query is built.
        if (ObjectUtil.isEmpty(concurrentTemplates.getRows()) || ObjectUtil.isEmpty(concurrentTemplates.getPage())) {
            throw new Exception("分页参数为空，请联系管理员！");
        }
        Page<ConcurrentTemplates> concurrentTemplatesPage = new Page<>(concurrentTemplates.getPage(), concurrentTemplates.getRows());
        return baseMapper.queryConcurrentTemplatesList(concurrentTemplatesPage, concurrentTemplates);
    }

    /**
     * 上传保存文件及树解析
     *
     * @param multipartFile
     * @return
     */
    @Override
    public FileUploadResponse uploadFile(MultipartFile multipartFile) {
        List<FileStructureDTO> fileStructureDTOList = new ArrayList<>();
        FileUploadResponse fileUploadResponse = new FileUploadResponse();
        File file = null;
        File unzip = null;
        try {
            //上传文件
            fileUploadResponse = FileUploadUtil.fileUploadUtil.fileUpload(multipartFile, "data-concurrent");
            file = FileUploadUtil.fileUploadUtil.multipartFile2File(multipartFile);
            if (!file.exists()) {
                throw new FileNotFoundException("文件不存在");
            }
            //解压文件
            try {
                // Entry names are decoded as GBK first. If that throws, the archive is unzipped
                // again as UTF-8.
                unzip = ZipUtil.unzip(file, CharsetUtil.CHARSET_GBK);
            } catch (Exception e) {
                unzip = ZipUtil.unzip(file, CharsetUtil.CHARSET_UTF_8);
            }
            if (!unzip.exists()) {
                throw new FileNotFoundException("解压文件不存在");
            }
            //解析文件夹
            String unzipPath = unzip.getAbsolutePath();
            // Fills the flat list from the unzipped folder. The tree is then built from that list
            // by parent id.
            FileUploadUtil.fileUploadUtil.readFile(unzipPath, fileStructureDTOList, "-1", 1);
            //以树结构返回
            fileUploadResponse.setTreeList(BaseTreeUtil.<FileStructureDTO>listBuildTree(fileStructureDTOList, FileStructureDTO.class, treeNodeConfig));
        } catch (Exception e) {
            // Any failure is only printed and not rethrown. The caller gets the response without a
            // tree list and must check for that itself.
            e.printStackTrace();
        } finally {
            //删除压缩包和解压文件
            FileUtil.del(file);
            // The local copy and the unzipped folder are deleted whether parsing succeeded or not.
            // The stored upload is kept.
            FileUtil.del(unzip);
        }
        // These two fields are blanked on every returned response, whether or not parsing
        // succeeded.
        fileUploadResponse.setRelativePath(null);
        fileUploadResponse.setObjectUrl(null);
        return fileUploadResponse;
    }

    /**
     * 根据id下载汇交模板文件
     *
     * @param id
     * @param response
     * @throws Exception
     */
    @Override
    public void downloadFileById(String id, HttpServletResponse response) throws Exception {
        ConcurrentTemplates concurrentTemplates = this.getById(id);
        if (concurrentTemplates == null) {
            throw new Exception("汇交模板不存在，请确认！");
        }
        // The upload URL is expected to contain "@". The download name is the part after it, cut
        // after its last "/", so "x@dir/a.zip" is sent as "a.zip".
        String[] strings = concurrentTemplates.getTemplatesUploadUrl().split("@");
        InputStream inputStream = FileUploadUtil.fileUploadUtil.getFileInputStream(concurrentTemplates.getTemplatesUploadUrl());
        long fileSize = FileUploadUtil.fileUploadUtil.getFileSize(concurrentTemplates.getTemplatesUploadUrl());
        FileUploadUtil.fileUploadUtil.downloadInputStream2Browser(response, inputStream, strings[1].substring(strings[1].lastIndexOf("/") + 1), fileSize);
    }

    /**
     * 判断同名规则
     *
     * @param concurrentTemplates
     * @throws Exception
     */
    public void judgeSameName(ConcurrentTemplates concurrentTemplates) throws Exception {
        // Names are unique across all templates. When an id is given, that record is left out so
        // it does not match itself.
        QueryWrapper<ConcurrentTemplates> concurrentTemplatesQueryWrapper = new QueryWrapper<>();
        concurrentTemplatesQueryWrapper.lambda().eq(ConcurrentTemplates::getName, concurrentTemplates.getName());
        if (StrUtil.isNotBlank(concurrentTemplates.getId())) {
            concurrentTemplatesQueryWrapper.lambda().ne(ConcurrentTemplates::getId, concurrentTemplates.getId());
        }
        long countRule = this.count(concurrentTemplatesQueryWrapper);
        if (countRule > 0) {
            throw new Exception("新建失败：存在同名数据汇交模板，请确认！");
        }
    }
}
