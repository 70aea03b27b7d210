/*
 * Manages submission templates: it validates and saves template records, deletes them along with
 * their stored files, pages through them with optional filters, and serves a template file for
 * download. uploadFile sends an archive to the file server, unzips a local copy and turns its
 * contents into a tree of FileStructureDTO nodes; the task service calls it to check task uploads.
 * judgeSameName checks names for both add and update. The add, delete and update methods each run
 * in a transaction rolled back on any Exception.
 */
package com.garralin.ns.share4.service.submitcenter.impl;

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
import com.garralin.ns.share4.domain.submitcenter.ConcurrentTemplates;
import com.garralin.ns.share4.dto.submitcenter.TemplateFilterDTO;
import com.garralin.ns.share4.mapper.submitcenter.ConcurrentTemplatesMapper;
import com.garralin.ns.share4.service.submitcenter.ConcurrentTemplatesService;
import com.garralin.ns.sys.dto.FileDownloadMeta;
import com.garralin.ns.sys.dto.FileServerResponse;
import com.garralin.ns.sys.dto.FileStructureDTO;
import com.garralin.ns.sys.dto.FileUploadResponse;
import com.garralin.ns.sys.service.FileServerService;
import com.garralin.ns.sys.utils.BaseTreeUtil;
import com.garralin.ns.sys.utils.FileUploadUtil;

import jakarta.servlet.http.HttpServletResponse;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.multipart.MultipartFile;

@Service
public class ConcurrentTemplatesServiceImpl extends ServiceImpl<ConcurrentTemplatesMapper, ConcurrentTemplates> implements ConcurrentTemplatesService {

    @Autowired
    FileServerService fileServerService;
    @Autowired
    FileUploadUtil fileUploadUtil;
    /**
     * Tells the tree builder to read node ids from "id", parent links from "pid" and weights from
     * "createTime".
     */
    private final TreeNodeConfig treeNodeConfig = new TreeNodeConfig().setParentIdKey("pid").setWeightKey("createTime").setIdKey("id");

    @Transactional(rollbackFor = Exception.class)
    @Override
    public void addConcurrentTemplates(ConcurrentTemplates concurrentTemplates) throws Exception {

        // The name check runs first, so a duplicate name throws before save.
        this.judgeSameName(concurrentTemplates);
        this.save(concurrentTemplates);

    }

    @Transactional(rollbackFor = Exception.class)
    @Override
    public void deleteConcurrentTemplates(ConcurrentTemplates concurrentTemplates) throws Exception {

        if (StrUtil.isBlank(concurrentTemplates.getId())){
            throw new Exception("汇交模板id为空，请确认！");
        }

        // The id field may carry several ids joined by commas, for example "a,b".
        List<String> idList = Arrays.asList(concurrentTemplates.getId().split(","));
        // The rows are loaded before removal because their stored upload URLs are needed
        // afterwards to delete the files.
        List<ConcurrentTemplates> concurrentTemplatesList = this.listByIds(idList);
        this.removeByIds(idList);
        // File deletion runs after removeByIds; if it throws, the transaction rollback undoes the
        // row removal.
        for(ConcurrentTemplates temp:concurrentTemplatesList) {
            FileUploadResponse fileUploadResponse = FileUploadResponse.builder()
                    .absolutePath(temp.getTemplatesUploadUrl()).build();
            fileServerService.deleteFile(fileUploadResponse.getRelativePath());
        }
    }

    @Transactional(rollbackFor = Exception.class)
    @Override
    public void updateConcurrentTemplates(ConcurrentTemplates concurrentTemplates) throws Exception {

        judgeSameName(concurrentTemplates);
        // The update time is set here so the date-range filter in the page query sees the change.
        concurrentTemplates.setUpdateTime(new Date());
        this.saveOrUpdate(concurrentTemplates);
    }

    @Override
    public IPage<ConcurrentTemplates> queryConcurrentTemplatesPage(TemplateFilterDTO concurrentTemplates) throws Exception {

        if(ObjectUtil.isEmpty(concurrentTemplates.getRows()) || ObjectUtil.isEmpty(concurrentTemplates.getPage())){
            throw new Exception("分页参数为空，请联系管理员！");
        }
        Page<ConcurrentTemplates> concurrentTemplatesPage = new Page(concurrentTemplates.getPage(), concurrentTemplates.getRows());
        QueryWrapper<ConcurrentTemplates> concurrentTemplatesQueryWrapper = new QueryWrapper<>();
        if (StrUtil.isNotEmpty(concurrentTemplates.getName())){
            concurrentTemplatesQueryWrapper.lambda().like(ConcurrentTemplates::getName, concurrentTemplates.getName());
        }
        // The end date is applied only when a start date is given; an end date alone is ignored.
        if (ObjectUtil.isNotNull(concurrentTemplates.getStartQueryDate())){
            concurrentTemplatesQueryWrapper.lambda().ge(ConcurrentTemplates::getUpdateTime, concurrentTemplates.getStartQueryDate());
            concurrentTemplatesQueryWrapper.lambda().le(ObjectUtil.isNotNull(concurrentTemplates.getEndQueryDate()), ConcurrentTemplates::getUpdateTime, concurrentTemplates.getEndQueryDate());
        }
        // A negative status, for example -1, adds no status filter, so every status is listed.
        if (ObjectUtil.isNotNull(concurrentTemplates.getStatus()) && (concurrentTemplates.getStatus()>= 0)){
            concurrentTemplatesQueryWrapper.lambda().eq(ConcurrentTemplates::getStatus, concurrentTemplates.getStatus());
        }
        return this.page(concurrentTemplatesPage, concurrentTemplatesQueryWrapper);
    }

    @Override
    public FileUploadResponse uploadFile(MultipartFile multipartFile) {
        List<FileStructureDTO> fileStructureDTOList=new ArrayList<>();
        FileUploadResponse fileUploadResponse=new FileUploadResponse();
        File file =null;
        File unzip =null;
        try {
            //上传文件到文件系统
            FileServerResponse fileServerResponse=fileServerService.sendFileToServerOnSpeFolder(multipartFile,"share");
            // The response starts with the file server's upload details, and the tree list is
            // added to it later.
            fileUploadResponse=fileServerResponse.convertToFileUploadResponse();
            //本地读取zip文件目录结构
            file=fileUploadUtil.multipartFile2File(multipartFile);
            if(!file.exists()){
                throw new FileNotFoundException("文件不存在");
            }
            //先按GBK解压，失败再按UTF-8解压
            try{
                unzip = ZipUtil.unzip(file,CharsetUtil.CHARSET_GBK);
            }catch (Exception e){
                // If UTF-8 also fails, the exception falls through to the outer catch and no tree
                // list is set.
                unzip = ZipUtil.unzip(file,CharsetUtil.CHARSET_UTF_8);
            }
            if(!unzip.exists()){
                throw new FileNotFoundException("解压文件不存在");
            }
            String unzipPath = unzip.getAbsolutePath();
            // readFile walks the unzipped directory and fills fileStructureDTOList, which is then
            // linked into a tree by the id and pid keys.
            fileUploadUtil.readFile(unzipPath, fileStructureDTOList, "-1", 1);
            //组装树形结构
            fileUploadResponse.setTreeList(BaseTreeUtil.listBuildTree(fileStructureDTOList, FileStructureDTO.class,treeNodeConfig));
        }catch (Exception e) {
            // Any failure is only printed, so the method still returns a response; callers must
            // check the tree list to detect this.
            e.printStackTrace();
        }finally {
            // The local copy and the unzipped directory are removed whether or not parsing
            // succeeded.
            FileUtil.del(file);
            FileUtil.del(unzip);
        }
        // These two fields are cleared so that the returned response does not carry them.
        fileUploadResponse.setRelativePath(null);
        fileUploadResponse.setObjectUrl(null);
        return fileUploadResponse;
    }

    /**
     * 根据id下载汇交模板
     * @param id
     * @param response
     * @throws Exception
     */
    @Override
    public void downloadFileById(String id, HttpServletResponse response) throws Exception {
        // A missing id is reported as an exception rather than an empty download.
        ConcurrentTemplates concurrentTemplates = this.getById(id);
        if (concurrentTemplates == null){
            throw new Exception("汇交模板不存在，请确认！");
        }
        // For a stored value like "x@dir/a.zip" the object name is "dir/a.zip"; a value with no
        // "@" is used whole.
        String [] strings = concurrentTemplates.getTemplatesUploadUrl().split("@");
        String objectName = strings[0];
        if (strings.length > 1){
            objectName = strings[1];
        }

        FileDownloadMeta fileDownloadMeta = fileServerService.queryDownLoadMeta(objectName);
        long fileSize = fileDownloadMeta.getFileSize();
        // The download name is the part after the last "/", so "dir/a.zip" gives "a.zip"; with no
        // "/", lastIndexOf returns -1 and the whole name is kept.
        String fileName = objectName.substring(objectName.lastIndexOf("/") + 1);
        // The file server supplies the stream and size, and the size is passed on with the stream
        // for the browser download.
        fileUploadUtil.downloadInputStream2Browser(response, fileDownloadMeta.getInputStream(),fileName,fileSize);

    }

    /**
     * 判断数据汇交模板是否存在同名
     * @param concurrentTemplates
     */
    public  void judgeSameName(ConcurrentTemplates concurrentTemplates) throws Exception{

        QueryWrapper<ConcurrentTemplates> concurrentTemplatesQueryWrapper = new QueryWrapper<>();
        // Only the name is compared here; no other fields are checked.
        concurrentTemplatesQueryWrapper.lambda().eq(ConcurrentTemplates::getName, concurrentTemplates.getName());
        // On update the record's own id is excluded, so keeping its current name is allowed.
        if(StrUtil.isNotBlank(concurrentTemplates.getId())) {
            concurrentTemplatesQueryWrapper.lambda().ne(ConcurrentTemplates::getId, concurrentTemplates.getId());
        }
        long countRule = this.count(concurrentTemplatesQueryWrapper);
        if (countRule > 0) {
            throw new Exception("新建失败：存在同名数据汇交模板，请确认！");
        }
    }


}
