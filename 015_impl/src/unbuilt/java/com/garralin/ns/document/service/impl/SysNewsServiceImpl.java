/*
 * Manages news records kept as a two-level tree under parent ids, where level 1 entries are
 * directories named by type and level 2 entries are items named by title, using MyBatis-Plus for
 * persistence. Add and update first run judgeSameName so no two siblings share a name, then save.
 * Sibling order lives in the sort column: add appends after the highest sibling, and sortSysNews
 * rewrites sort values. Attachments are held as a JSON array string in the files column. The
 * upload method appends an entry with a generated id, and the delete method removes the entry with
 * that id and deletes the stored file at its absolutePath.
 */
package com.garralin.ns.document.service.impl;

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
import com.garralin.ns.common.base.dto.FileUploadResponse;
import com.garralin.ns.common.support.BaseTreeUtil;
import com.garralin.ns.common.support.file.FileUploadUtil;
import com.garralin.ns.document.entity.SysNews;
import com.garralin.ns.document.mapper.SysNewsMapper;
import com.garralin.ns.document.service.SysNewsService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.multipart.MultipartFile;

/**
 * <p>
 * 系统_新闻表 服务实现类
 * </p>
 *
 */
@Service
public class SysNewsServiceImpl extends ServiceImpl<SysNewsMapper, SysNews> implements SysNewsService {

    /**
     * Maps the entity's id, pid and sort properties onto the tree builder's keys, so siblings in
     * the built tree are weighted by sort.
     */
    private final TreeNodeConfig treeNodeConfig = new TreeNodeConfig().setParentIdKey("pid").setWeightKey("sort").setIdKey("id");

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void addSysNews(SysNews sysNews) throws Exception {
        judgeSameName(sysNews);
        sysNews.setCreatetime(new Date());
        // The new entry goes after its siblings: if the highest sort under the same pid is 4, the
        // new record gets 5.
        Integer maxSort = baseMapper.queryMaxSort(sysNews.getPid());
        sysNews.setSort(maxSort + 1);
        save(sysNews);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void updateSysNews(SysNews sysNews) throws Exception {
        // An update needs an existing id, so a blank id fails before any name check or database
        // write.
        if (StrUtil.isBlank(sysNews.getId())) {
            throw new Exception("新闻数据不存在，请联系管理员！");
        }
        judgeSameName(sysNews);
        // Because the id is set, saveOrUpdate writes over the existing row.
        saveOrUpdate(sysNews);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void deleteSysNews(SysNews sysNews) throws Exception {
        if (StrUtil.isBlank(sysNews.getId())) {
            throw new Exception("新闻数据不存在，请联系管理员！");
        }
        // Every id the mapper returns for this record is removed in one batch; a null or empty
        // list deletes nothing and raises no error.
        List<String> idList = baseMapper.queryChildrenSysNewsListById(sysNews.getId());
        if (idList != null && !idList.isEmpty())
        {
            removeByIds(idList);
        }
    }

    @Override
    public IPage<SysNews> querySysNews(SysNews sysNews) throws Exception {
        // Both paging values are required; for example, page 2 with rows 10 asks for the second
        // block of ten records.
        if (ObjectUtil.isEmpty(sysNews.getPage()) || ObjectUtil.isEmpty(sysNews.getRows())) {
            throw new Exception("分页查询信息为空，请联系关系源！");
        }
        Page<SysNews> sysNewsPage = new Page<>(sysNews.getPage(), sysNews.getRows());
        return baseMapper.querySysNews(sysNewsPage, sysNews);
    }

    @Override
    public List<Tree<String>> querySysNewsTree(SysNews sysNews) {
        List<Tree<String>> sysNewsTree = new  ArrayList<>();
        // The first query applies the caller's filters; an empty result returns an empty tree.
        List<SysNews> sysNewsList = baseMapper.querySysNews(sysNews);
        if (sysNewsList != null && !sysNewsList.isEmpty()) {
            // The matched ids are passed back as idList so the second query fetches rows by id,
            // and those rows are what the tree is built from.
            SysNews tempSysNews = SysNews.builder().idList(sysNewsList.stream().map(SysNews::getId).collect(Collectors.toList())).build();
            sysNewsList = baseMapper.querySysNews(tempSysNews);
            sysNewsTree = BaseTreeUtil.listBuildTree(sysNewsList,SysNews.class,treeNodeConfig);
        }
        return sysNewsTree;
    }

    /**
     * 排序
     * @param id 新闻ID
     * @param sortType 排序方式：0置顶，1向上，2向下，3置底
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void sortSysNews(String id, Integer sortType) {
        // Fetches the siblings that share the parent of the given record, and the positions below
        // are taken from this list's order.
        List<SysNews> sysNewsList = baseMapper.queryParentSysNewsListById(id);
        if (ObjectUtil.isNotEmpty(sysNewsList)) {
            // A record with no siblings cannot move.
            if (sysNewsList.size() == 1) {
                return;
            }
            // The record's position in the sibling list, or -1 if its id is absent.
            int index = IntStream.range(0, sysNewsList.size()).filter(i -> id.equals(sysNewsList.get(i).getId())).findFirst().orElse(-1);
            // Moving to the top or up from the first position, or to the bottom or down from the
            // last position, changes nothing, so the method returns without writing.
            boolean moveFlag = (index == 0 && (sortType == 0 || sortType == 1));
            boolean downFlag = (index == sysNewsList.size() - 1 && (sortType == 2 || sortType == 3));
            if (moveFlag || downFlag) {
                return;
            }
            int sort = 0;
            UpdateWrapper<SysNews> sysNewsUpdateWrapper = new UpdateWrapper<>();
            // Moving to the top or bottom updates only the moved row, matched by its id and the
            // parent id of the siblings.
            if (sortType == 0 || sortType == 3) {
                String pid = sysNewsList.get(0).getPid();
                sysNewsUpdateWrapper.lambda().eq(SysNews::getId,id).eq(SysNews::getPid,pid);
            }
            switch (sortType) {
                case 0:
                    // Top takes the first sibling's sort minus one, so a first sort of 3 gives the
                    // moved row 2 and other rows keep their values.
                    sort = sysNewsList.get(0).getSort();
                    sysNewsUpdateWrapper.lambda().set(SysNews::getSort, sort - 1);
                    this.update(sysNewsUpdateWrapper);
                    break;
                case 1:
                    // Up swaps sort values with the previous sibling: if the previous row has 2
                    // and the current row has 5, they become 5 and 2, and both rows are saved.
                    sort = sysNewsList.get(index - 1).getSort();
                    sysNewsList.get(index - 1).setSort(sysNewsList.get(index).getSort());
                    sysNewsList.get(index).setSort(sort);
                    this.saveOrUpdate(sysNewsList.get(index));
                    this.saveOrUpdate(sysNewsList.get(index - 1));
                    break;
                case 2:
                    // Down swaps sort values with the next sibling in the same way.
                    sort = sysNewsList.get(index).getSort();
                    sysNewsList.get(index).setSort(sysNewsList.get(index + 1).getSort());
                    sysNewsList.get(index + 1).setSort(sort);
                    this.saveOrUpdate(sysNewsList.get(index));
                    this.saveOrUpdate(sysNewsList.get(index + 1));
                    break;
                case 3:
                    // Bottom takes the last sibling's sort plus one, placing the row after all the
                    // others.
                    sort = sysNewsList.get(sysNewsList.size() - 1).getSort();
                    sysNewsUpdateWrapper.lambda().set(SysNews::getSort, sort + 1);
                    this.update(sysNewsUpdateWrapper);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public JSONArray addSysNewsFile(MultipartFile file, SysNews sysNews) throws Exception {
        // The existing record is reloaded so that new entries are added to the files already
        // stored, not to the request's copy.
        SysNews originSysNews = this.getById(sysNews.getId());
        FileUploadResponse fileUploadResponse = FileUploadUtil.fileUploadUtil.fileUpload(file);
        JSONArray fileArray = new JSONArray();
        if (StrUtil.isNotBlank(originSysNews.getFiles())) {
            fileArray =JSONArray.parseArray(originSysNews.getFiles());
        }
        JSONObject jsonObject = new JSONObject();
        // absolutePath is what deleteSysNewsFile later uses to delete the stored file, and the
        // generated id is the key it matches on.
        jsonObject.put("absolutePath", fileUploadResponse.getAbsolutePath());
        jsonObject.put("id", IdUtil.simpleUUID());
        jsonObject.put("nginxUrl", fileUploadResponse.getRelativePath());
        jsonObject.put("fileName", sysNews.getUploadFileName());
        fileArray.add(jsonObject);
        originSysNews.setFiles(fileArray.toJSONString());
        this.saveOrUpdate(originSysNews);
        // Returns the whole updated list, including earlier entries.
        return fileArray;
    }

    @Override
    public String deleteSysNewsFile(String id, String uuid) throws Exception {
        SysNews sysNews = this.getById(id);
        if (ObjectUtil.isNull(sysNews)) {
            String message = "新闻不存在，请联系管理员!";
            throw new Exception(message);
        } else {
            // Fails when the record has no file entries or when no uuid is given.
            JSONArray jsonArray = JSON.parseArray(sysNews.getFiles());
            if (jsonArray != null && jsonArray.size() > 0) {
                if (StrUtil.isNotBlank(uuid)) {
                    JSONObject jsonObject = null;
                    for (int i = 0; i < jsonArray.size(); i++) {
                        JSONObject item = jsonArray.getJSONObject(i);
                        // Only the first entry whose id equals uuid is removed.
                        if (uuid.equals(item.get("id"))) {
                            jsonObject = item;
                            jsonArray.remove(i);
                            break;
                        }
                    }
                    // If no entry matches, no file is deleted, but the unchanged array is still
                    // saved and returned.
                    if(!JSONUtil.isNull(jsonObject)) {
                        String path = jsonObject.get("absolutePath").toString();
                        FileUploadUtil.fileUploadUtil.deleteFile(path);
                    }

                    sysNews.setFiles(jsonArray.toJSONString());
                    this.saveOrUpdate(sysNews);
                    return jsonArray.toJSONString();
                } else {
                    String message = "该新闻对应的文件信息不存在，请联系管理员!";
                    throw new Exception(message);
                }
            } else {
                String message = "该新闻对应的文件信息不存在，请联系管理员!";
                throw new Exception(message);
            }
        }
    }

    /**
     * Shared by add and update: pid and level are required, and the name is checked only among
     * records with the same pid.
     */
    private void judgeSameName(SysNews sysNews) throws Exception {
        if (StrUtil.isBlank(sysNews.getPid())) {
            throw new Exception("新闻数据对应的父目录不存在，请确认！");
        }
        if (ObjectUtil.isEmpty(sysNews.getLevel())) {
            throw new Exception("新闻数据级别不存在，请确认！");
        }
        QueryWrapper<SysNews> sysNewsQueryWrapper = new QueryWrapper<>();
        sysNewsQueryWrapper.lambda().eq(SysNews::getPid, sysNews.getPid());
        // On update the record's own row is excluded, so keeping its current name does not count
        // as a clash.
        if (StrUtil.isNotBlank(sysNews.getId())) {
            //排除自身
            sysNewsQueryWrapper.lambda().ne(SysNews::getId, sysNews.getId());
        }
        // Level 1 compares type and level 2 compares title, each only against siblings of the same
        // level; any other level is rejected.
        switch (sysNews.getLevel()) {
            case 1 -> {
                if (StrUtil.isBlank(sysNews.getType())) {
                    throw new Exception("新闻目录名称不存在!");
                }
                sysNewsQueryWrapper.lambda().eq(SysNews::getType, sysNews.getType()).eq(SysNews::getLevel, 1);
            }
            case 2 -> {
                if (StrUtil.isBlank(sysNews.getTitle())) {
                    throw new Exception("新闻标题名称不存在!");
                }
                sysNewsQueryWrapper.lambda().eq(SysNews::getTitle, sysNews.getTitle()).eq(SysNews::getLevel, 2);
            }
            default -> throw new Exception("新闻数据类型不存在!");
        }
        // Any matching sibling, even one, stops the save with an exception, which rolls back the
        // calling transaction.
        long countRule = this.count(sysNewsQueryWrapper);
        if (countRule > 0) {
            throw new Exception("新建失败：存在同名新闻数据，请确认！");
        }
    }
}
