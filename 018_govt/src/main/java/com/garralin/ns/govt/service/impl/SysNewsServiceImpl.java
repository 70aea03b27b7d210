/*
 * Manages news records kept as a tree (pid is the parent, level 1 is a module or directory, level
 * 2 is a news item, sort orders siblings) through MyBatis-Plus, plus files attached to a record as
 * a JSON array string in its files field. Adding and editing run the same-parent name check before
 * saving, and deleting removes the id set returned by the mapper. Tree queries fetch the matching
 * records, fetch them again by id and nest them with Hutool's tree model. Attaching and detaching
 * files resolve a storage server from the "sysNews-filestorage" system parameter, falling back to
 * the default server, then upload or delete the file and rewrite the JSON array.
 */
package com.garralin.ns.govt.service.impl;

import cn.hutool.core.lang.tree.Tree;
import cn.hutool.core.lang.tree.TreeNodeConfig;
import cn.hutool.core.util.IdUtil;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.json.JSONUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.UpdateWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.adf.dms.config.dto.sysparam.SysParamDTO;
import com.garralin.adf.dms.config.dto.sysparam.SysParamGroupDTO;
import com.garralin.adf.dms.config.service.SysParamsService;
import com.garralin.ns.govt.entity.SysNews;
import com.garralin.ns.govt.mapper.SysNewsMapper;
import com.garralin.ns.govt.service.SysNewsService;
import com.garralin.ns.sys.domain.FileServerResult;
import com.garralin.ns.sys.dto.FileServerResponse;
import com.garralin.ns.sys.dto.FileUploadResponse;
import com.garralin.ns.sys.service.FileServerService;
import com.garralin.ns.sys.utils.BaseTreeUtil;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.attribute.BasicFileAttributes;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.multipart.MultipartFile;

/**
 * 新闻业务接口实现
 */
@Service
public class SysNewsServiceImpl extends ServiceImpl<SysNewsMapper, SysNews> implements SysNewsService {


    @Resource
    private SysParamsService sysParamsService;

    @Autowired
    FileServerService fileServerService;
     /**
      * Formats the creation time of nodes built from a local directory by buildFileTree.
      */
     private static final DateTimeFormatter FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /**
     * Passed to BaseTreeUtil.listBuildTree so tree building reads the parent link from pid, the
     * sibling weight from sort and the node key from id.
     */
    private final TreeNodeConfig treeNodeConfig = new TreeNodeConfig().setParentIdKey("pid").setWeightKey("sort").setIdKey("id");



    /**
     * 新增新闻 | 注：此处只做同一目录下的重名校验
     * @param sysNews
     * @throws Exception
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void addSysNews(SysNews sysNews) throws Exception{
        // 同级别同名校验
        this.judgeSameName(sysNews);

        // 设置创建时间、排序参数
        sysNews.setCreatetime(new Date());
        // 获取当前是同级别的最大排序号
        Integer maxSort = baseMapper.queryMaxSort(sysNews.getPid());
        // New records go after their siblings: if the largest sort under the same pid is 4, this
        // record gets 5.
        sysNews.setSort(maxSort+1);
        this.save(sysNews);
    }

    /**
     * 编辑新闻
     * @param sysNews
     * @throws Exception
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void updateSysNews(SysNews sysNews) throws Exception{
        // A blank id is rejected because saveOrUpdate with no id would insert a new row instead of
        // editing one.
        if (StrUtil.isBlank(sysNews.getId())){
            throw new Exception("新闻数据不存在，请联系管理员！");
        }
        // 同级别同名校验
        this.judgeSameName(sysNews);

        // The name check left this record's own id out of the count, so saving an unchanged name
        // passes.
        this.saveOrUpdate(sysNews);
    }

    /**
     * 删除新闻
     * @param sysNews
     * @throws Exception
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void deleteSysNews(SysNews sysNews) throws Exception {
        if (StrUtil.isBlank(sysNews.getId())){
            throw new Exception("新闻数据不存在，请联系管理员！");
        }
        // Every id the mapper returns for this record is removed in one batch; a null or empty
        // result deletes nothing and raises no error.
        List<String> idList = baseMapper.queryChildrenSysNewsListById(sysNews.getId());
        if (idList != null && !idList.isEmpty()){
            this.removeByIds(idList);
        }
    }
    /**
     * 分页查询新闻列表
     *
     * @param sysNews
     * @return
     * @throws Exception
     */
    @Override
    public IPage<SysNews> querySysNews(SysNews sysNews) throws Exception {
        // Both page and rows must be present; for example page 2 with rows 10 returns records 11
        // to 20 of the filtered result.
        if (!ObjectUtil.isEmpty(sysNews.getPage()) && !ObjectUtil.isEmpty(sysNews.getRows())){
            Page<SysNews> sysNewsPage = new Page<>(sysNews.getPage(),sysNews.getRows());
            return baseMapper.querySysNews(sysNewsPage, sysNews);
        }else {
            throw new Exception("分页查询信息为空，请联系关系源！");
        }
    }

    /**
     * 获取新闻树状结构
     *
     * @param sysNews
     * @return
     */
    @Override
    public List<Tree<String>> querySysNewsTree(SysNews sysNews) throws IOException {
        List<Tree<String>> sysNewsTree = new ArrayList<>();
        // The first query applies the caller's filter and only decides which records are included.
        List<SysNews> sysNewsList = baseMapper.querySysNews(sysNews);
        if (sysNewsList != null && !sysNewsList.isEmpty()){
            // The second query is built with only idList set, so the caller's other filter fields
            // are not applied when the matched records are fetched again.
            SysNews tempSysNews = SysNews.builder().idList(sysNewsList.stream().map(SysNews::getId).collect(Collectors.toList())).build();
            sysNewsList = baseMapper.querySysNews(tempSysNews);
            sysNewsTree = BaseTreeUtil.listBuildTree(sysNewsList, SysNews.class, treeNodeConfig);
        }
        // With no matches the result is an empty list, not null.
        return sysNewsTree;
    }


    /**
     * 递归读取本地目录，构建文件树节点
     */
    private void buildFileTree(String rootPath, List<Tree<String>> childList, String parentId, Integer parentLevel) throws IOException {
        // Each call reads one directory and adds a node to childList for each visible entry,
        // recursing into subdirectories.
        File rootDir = new File(rootPath);
        // 异常校验
        if (!rootDir.exists()) {
            // A missing, non-directory or unreadable path is reported on standard error and leaves
            // childList unchanged.
            System.err.println("目录不存在：" + rootPath);
            return;
        }
        if (!rootDir.isDirectory()) {
            System.err.println("不是合法目录：" + rootPath);
            return;
        }
        if (!rootDir.canRead()) {
            System.err.println("无目录读取权限：" + rootPath);
            return;
        }
        // Hidden entries are skipped; listFiles returns null when the directory cannot be listed,
        // and that case is treated as empty.
        File[] files = rootDir.listFiles(file -> !file.isHidden());
        if (files == null || files.length == 0) {
            return;
        }
        for (File file : files) {
            String fileAbsolutePath = file.getAbsolutePath();
            String rootAbsPath = rootDir.getAbsolutePath();
            // The id is the path relative to the directory being read at this level, not to the
            // top directory: under /data/news the file a/b.txt gets id b.txt when a is read, and
            // its pid is a.
            String fileRelativePath = fileAbsolutePath.replace(rootAbsPath, "");
            if (fileRelativePath.startsWith(File.separator)) {
                fileRelativePath = fileRelativePath.substring(1);
            }
            String nodeId = fileRelativePath;
            // Reading the creation time can throw IOException, which ends the whole walk.
            BasicFileAttributes attributes = Files.readAttributes(Paths.get(fileAbsolutePath),
                BasicFileAttributes.class);
            Instant createInstant = attributes.creationTime().toInstant();
            LocalDateTime createTime = LocalDateTime.ofInstant(
                createInstant, ZoneId.systemDefault()
            );
            String nodeLabel = file.getName();
            Integer nodeLevel;
            if (file.isDirectory()) {
                // Directories become level 1 and files level 2, the same levels judgeSameName uses
                // for directories and news items.
                nodeLevel = 1;
            }else {
                nodeLevel = 2;
            }
            Tree<String> node = new Tree<>();
            node.put("id", nodeId);
            node.put("title", nodeLabel);
            node.put("type", nodeLabel);
            node.put("creater", "admin");
            node.put("createtime", FORMATTER.format(createTime));
            node.put("isopen", "1");
            node.put("pid", parentId);
            node.put("level", nodeLevel);
            if (file.isDirectory()) {
                List<Tree<String>> subChildList = new ArrayList<>();
                buildFileTree(fileAbsolutePath, subChildList, nodeId, nodeLevel);
                node.setChildren(subChildList);
            }else{
                // The file entry uses the same keys as the entries written by addSysNewsFile, with
                // the absolute path also serving as the preview URL.
                node.put("files", "[{\"nginxUrl\":\""+fileRelativePath+"\",\"fileName\":\""+nodeLabel+"\",\"previewUrl\":\""+fileAbsolutePath+"\",\"absolutePath\":\""+fileAbsolutePath+"\",\"id\":\""+nodeId+"\"}]");
            }
            childList.add(node);
        }

    }
    /**
     * 排序新闻目录-(置顶，上移，下移，置底)
     * @param id
     * @param sortType 0:置顶 1:上移 2:下移 3:置底
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void sortSysNews(String id, Integer sortType) {
        // The list position of each sibling is treated as its display order: index 0 is the top
        // and the last index is the bottom.
        List<SysNews> sysNewsList = baseMapper.queryParentSysNewsListById(id);
        if (ObjectUtil.isNotEmpty(sysNewsList)){
            // A record with no siblings cannot move.
            if (sysNewsList.size() == 1){
                return;
            }
            // Finds the record's position among its siblings, or -1 when the id is not in the
            // list.
            int index = IntStream.range(0,sysNewsList.size()).filter(i -> id.equals(sysNewsList.get(i).getId())).findFirst().orElse(-1);
            // Moving the first record up or to the top, or the last record down or to the bottom,
            // changes nothing, so it returns early.
            boolean moveFlag = index == 0 && (sortType == 0 || sortType == 1);
            boolean downFlag = index == sysNewsList.size() - 1 && (sortType == 2 || sortType == 3);
            if (moveFlag || downFlag){
                return;
            }
            int sort = 0;
            UpdateWrapper<SysNews> sysNewsUpdateWrapper = new UpdateWrapper<>();
            // Top and bottom update only this record, matched by id and by the pid of the sibling
            // list.
            if (sortType == 0 || sortType == 3){
                String pid = sysNewsList.get(0).getPid();
                sysNewsUpdateWrapper.lambda().eq(SysNews::getId,id).eq(SysNews::getPid,pid);
            }
            switch (sortType){
                case 0:
                    // Moving to the top sets the sort to one below the first sibling: with sorts
                    // 1, 2, 3 the moved record gets 0, so values can drop to zero or below.
                    sort = sysNewsList.get(0).getSort();
                    sysNewsUpdateWrapper.lambda().set(SysNews::getSort,sort-1);
                    this.update(sysNewsUpdateWrapper);
                    break;
                case 1:
                    // Moving up swaps sort values with the previous sibling: with sorts 1, 2, 3
                    // and index 2, the record gets 2 and its neighbour gets 3.
                    sort = sysNewsList.get(index-1).getSort();
                    sysNewsList.get(index-1).setSort(sysNewsList.get(index).getSort());
                    sysNewsList.get(index).setSort(sort);
                    this.saveOrUpdate(sysNewsList.get(index));
                    this.saveOrUpdate(sysNewsList.get(index-1));
                    break;
                case 2:
                    // Moving down swaps sort values with the next sibling, and both rows are
                    // saved.
                    sort = sysNewsList.get(index).getSort();
                    sysNewsList.get(index).setSort(sysNewsList.get(index+1).getSort());
                    sysNewsList.get(index+1).setSort(sort);
                    this.saveOrUpdate(sysNewsList.get(index));
                    this.saveOrUpdate(sysNewsList.get(index+1));
                    break;
                case 3:
                    // Moving to the bottom sets the sort to one above the last sibling; a sortType
                    // outside 0 to 3 updates nothing.
                    sort = sysNewsList.get(sysNewsList.size()-1).getSort();
                    sysNewsUpdateWrapper.lambda().set(SysNews::getSort,sort+1);
                    this.update(sysNewsUpdateWrapper);
                    break;
            }
        }
    }


    @Override
    @Transactional(rollbackFor = Exception.class)
    public JSONArray addSysNewsFile(String sysid,MultipartFile file, SysNews sysNews) throws Exception{
        // The stored record is loaded so the new file is appended to the saved file list, not to
        // whatever the request carries.
        SysNews originSysNews = this.getById(sysNews.getId());

        String serverId =  getStorageServerId(sysid);
        // The file is uploaded into the "news" folder of the server chosen for sysid.
        FileServerResponse fileServerResponse =fileServerService.sendFileToServerOnSpeFolder(serverId,file,"news");
        FileUploadResponse fileUploadResponse = fileServerResponse.convertToFileUploadResponse();
        JSONArray fileArray = new JSONArray();
        // An existing files value is parsed and extended; a blank one starts a new array.
        if (StrUtil.isNotBlank(originSysNews.getFiles())){
            fileArray = JSONArray.parseArray(originSysNews.getFiles());
        }
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("absolutePath",fileUploadResponse.getAbsolutePath());
        // Each entry gets a random id, which deleteSysNewsFile later matches against the uuid
        // argument.
        jsonObject.put("id",IdUtil.simpleUUID());
        jsonObject.put("nginxUrl",fileUploadResponse.getRelativePath());
        // The stored name comes from the request's uploadFileName, not from the multipart file.
        jsonObject.put("fileName", sysNews.getUploadFileName());
        jsonObject.put("previewUrl",fileUploadResponse.getObjectUrl());
        fileArray.add(jsonObject);
        originSysNews.setFiles(fileArray.toJSONString());
        this.saveOrUpdate(originSysNews);
        // Returns the full updated array, old entries included.
        return fileArray;
    }

    @Override
    public String deleteSysNewsFile(String sysid,String id, String uuid) throws Exception{
        SysNews sysNews = this.getById(id);
        if (ObjectUtil.isNull(sysNews)){
            String message = "新闻不存在，请联系管理员!";
            throw new Exception(message);
        }
        // A missing record, or a files value that parses to null or an empty array, ends with an
        // exception before anything changes.
        JSONArray jsonArray = JSON.parseArray(sysNews.getFiles());
        if (jsonArray == null || jsonArray.size() <= 0){
            String message = "该新闻对应的文件信息不存在，请联系管理员!";
            throw new Exception(message);
        }
        if (StrUtil.isNotBlank(uuid)){
            JSONObject jsonObject = null;
            // Only the first entry whose id equals uuid is removed.
            for (int i = 0; i < jsonArray.size(); i++) {
                JSONObject item = jsonArray.getJSONObject(i);
                if (uuid.equals(item.get("id"))){
                    jsonObject = item;
                    jsonArray.remove(i);
                    break;
                }
            }
            // Only the part of absolutePath after the first "@" is sent to the file server:
            // "a@b/c.txt" deletes "b/c.txt"; with no "@" only the JSON entry is removed.
            if (!JSONUtil.isNull(jsonObject)){
                String serverId = getStorageServerId(sysid);
                String path = jsonObject.get("absolutePath").toString();
                String[] strings = path.split("@");
                if (ObjectUtil.isNotEmpty(strings) && strings.length > 1){
                    fileServerService.deleteFile(serverId,strings[1]);
                }
            }
            // The record is saved even when no entry matched, leaving the list unchanged.
            sysNews.setFiles(jsonArray.toJSONString());
            this.saveOrUpdate(sysNews);
            return jsonArray.toJSONString();
        }else {
            String message = "该新闻对应的文件信息不存在，请联系管理员!";
            throw new Exception(message);
        }
    }

    /**
     * 同级别同名校验
     * @param sysNews
     * @throws Exception
     */
    private void judgeSameName(SysNews sysNews) throws Exception {
        // 数据校验
        if (StrUtil.isBlank(sysNews.getPid())){
            throw new Exception("新闻数据对应的父目录不存在，请确认！");
        }
        if (ObjectUtil.isEmpty(sysNews.getLevel())){
            throw new Exception("新闻数据级别不存在，请确认！");
        }

        // Counts other records under the same parent, leaving out this record's own id on edit,
        // that have the same name at the same level.
        QueryWrapper<SysNews> sysNewsQueryWrapper = new QueryWrapper<>();
        sysNewsQueryWrapper.lambda().eq(SysNews::getPid,sysNews.getPid());
        if (StrUtil.isNotBlank(sysNews.getId())){
            sysNewsQueryWrapper.lambda().ne(SysNews::getId,sysNews.getId());
        }
        String typeName = "";
        switch (sysNews.getLevel()){
            case 1:
                // A pid of "-1" marks a top-level module, which only changes the wording of the
                // error message.
                typeName = sysNews.getPid().equals("-1")?"模块名称":"新闻目录";
                if (StrUtil.isBlank(sysNews.getType())){
                    throw new Exception(typeName+"名称不存在!");
                }
                // Level 1 names are compared on type, while level 2 compares title; any other
                // level is rejected.
                sysNewsQueryWrapper.lambda().eq(SysNews::getType,sysNews.getType()).eq(SysNews::getLevel,1);
                break;
            case 2:
                typeName = "新闻标题";
                if (StrUtil.isBlank(sysNews.getTitle())){
                    throw new Exception(typeName+"名称不存在!");
                }
                sysNewsQueryWrapper.lambda().eq(SysNews::getTitle,sysNews.getTitle()).eq(SysNews::getLevel,2);
                break;
            default:
                throw new Exception("新闻数据类型不存在!");
        }
        long countRule = this.count(sysNewsQueryWrapper);
        if (countRule > 0){
            throw new Exception("新建失败：存在同名"+typeName+"，请确认！");
        }
    }

    @Override
    public String getStorageServerId(String sysid){
        // The default file server's id is the fallback when no parameter entry applies.
        String serverId = fileServerService.findDefault().getId();
        SysParamGroupDTO sysParamGroupDTO = sysParamsService.getGroupDetail("sysNews-filestorage");
        if (sysParamGroupDTO != null){
            SysParamDTO sysParamDTO = sysParamsService.getDetail("sysNews-filestorage", "value");
            if (sysParamDTO != null){
                // The parameter value is a JSON array of objects with id, value and type keys; for
                // [{"id":"s1","value":"srv2"}], sysid s1 resolves to srv2, and any other sysid
                // falls back to the default.
                JSONArray jsonArray =  JSON.parseArray(sysParamDTO.getValue());
                for (int i=0;i<jsonArray.size();i++) {
                    JSONObject jsonObj = jsonArray.getJSONObject(i);
                    if (jsonObj.getString("id").equals(sysid)){
                        // When several entries match sysid, the last one with a non-blank value
                        // wins.
                        if (!StringUtils.isBlank(jsonObj.getString("value"))){
                            serverId = jsonObj.getString("value");
                        }
                    }
                }
            }
        }
        return serverId;
    }

    @Override
    public FileServerResult getStorageServerIdByPath(String path) {
        // Resolves the file server that holds the given path.
        return fileServerService.findFileServerByPath(path);
    }

    @Override
    public String getStorageTyep(String sysid){
        // Storage type defaults to "1" and is overridden by the type key of the matching parameter
        // entry, read the same way as getStorageServerId reads value.
        String type = "1";
        SysParamGroupDTO sysParamGroupDTO = sysParamsService.getGroupDetail("sysNews-filestorage");
        if (sysParamGroupDTO != null){
            SysParamDTO sysParamDTO = sysParamsService.getDetail("sysNews-filestorage", "value");
            if (sysParamDTO != null){
                JSONArray jsonArray =  JSON.parseArray(sysParamDTO.getValue());
                for (int i=0;i<jsonArray.size();i++) {
                    JSONObject jsonObj = jsonArray.getJSONObject(i);
                    if (jsonObj.getString("id").equals(sysid)){
                        if (!StringUtils.isBlank(jsonObj.getString("type"))){
                            type = jsonObj.getString("type");
                        }
                    }
                }
            }
        }
        return type;
    }

}
