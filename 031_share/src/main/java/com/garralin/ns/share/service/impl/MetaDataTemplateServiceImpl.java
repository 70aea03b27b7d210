/*
 * Service for metadata templates and their entries, kept in one table: a top template has pid
 * "-1", and each entry is a row whose pid is the template id, whose metaDataId points to a
 * MetaData record and whose sort number orders it. Adding a top template inserts it and then
 * copies each MetaData under the parent "yzml-yzml" into it as entries, while addMetaDataByPid
 * appends chosen metadata ids. Deleting removes either a whole template with its entries or one
 * entry. sortMetaData reorders entries by swapping sort values with a neighbour, or by setting one
 * past the first or last entry's sort.
 */
package com.garralin.ns.share.service.impl;

import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.UpdateWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.share.entity.MetaData;
import com.garralin.ns.share.entity.MetaDataTemplate;
import com.garralin.ns.share.mapper.MetaDataTemplateMapper;
import com.garralin.ns.share.service.MetaDataService;
import com.garralin.ns.share.service.MetaDataTemplateService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.IntStream;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 元数据模板
 *
 */
@Service
public class MetaDataTemplateServiceImpl extends ServiceImpl<MetaDataTemplateMapper, MetaDataTemplate> implements MetaDataTemplateService {

    /**
     * @Descrption: 元数据服务
     **/
    @Resource
    private MetaDataService metaDataService;

    /**
     * 保存元数据模板
     * @param metaDataTemplate
     * @throws Exception
     */
    @Transactional(rollbackFor = Exception.class)
    @Override
    public void addMetaDataTemplate(MetaDataTemplate metaDataTemplate) throws Exception {
        // The name check comes first; it throws on a blank name or pid, or on a row with the same
        // name under the same pid.
        judgeSameName(metaDataTemplate);

        // The new sort is one past the largest sort the mapper reports under this pid, so a
        // maximum of 3 gives 4.
        Integer maxSort = baseMapper.getMetaDataTemplateSort(metaDataTemplate.getPid());

        metaDataTemplate.setSort(maxSort + 1);
        //模板本身不关联元数据
        metaDataTemplate.setMetaDataId(null);

        // The copied entries use getId() of this template as their pid, so they are built only
        // after save.
        save(metaDataTemplate);

        //新建模板，把门类的所有基础信息自动增加进来
        if("-1".equals(metaDataTemplate.getPid())) {
            QueryWrapper<MetaData> metaDataQueryWrapper = new QueryWrapper<>();

            // Only the direct children of "yzml-yzml" are copied, newest first, so the newest
            // record gets sort 1.
            metaDataQueryWrapper.lambda().eq(MetaData::getPid, "yzml-yzml").orderByDesc(MetaData::getCreateTime);

            List<MetaData> metaDataList = metaDataService.list(metaDataQueryWrapper);

            if(ObjectUtil.isNotEmpty(metaDataList)) {
                // Entry sorts start at 1 for each new template and rise by one per copied record.
                // An AtomicInteger is used because a lambda cannot change a local int.
                AtomicInteger sort = new AtomicInteger(1);
                List<MetaDataTemplate> metaDataTemplateList = new ArrayList<>();

                metaDataList.forEach(metaData -> {
                    // Each entry copies the template's createTime, so all copied entries share one
                    // timestamp.
                    MetaDataTemplate template = MetaDataTemplate.builder()
                            .createTime(metaDataTemplate.getCreateTime())
                            .metaDataId(metaData.getId())
                            .pid(metaDataTemplate.getId())
                            .sort(sort.getAndIncrement())
                            .build();
                    metaDataTemplateList.add(template);
                });
                // The batch runs in the same transaction, so a failure here also rolls back the
                // saved template.
                saveBatch(metaDataTemplateList);
            }
        }
    }

    /**
     * 删除元数据模板
     * @param metaDataTemplate
     * @throws Exception
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void deleteMetaDataTemplate(MetaDataTemplate metaDataTemplate) throws Exception {

        //删除模板及其下所有元数据，或删除模板下指定元数据
        if (StrUtil.isNotBlank(metaDataTemplate.getPid())) {

            // The keys are column names: f_pid and f_metadataid. A blank pid deletes nothing.
            Map<String, Object> map = new HashMap<>(8);

            // pid "-1" marks a template: its row is removed by id, and each row whose f_pid is
            // that id is removed by the map. Otherwise the argument is an entry, and only rows
            // that match both its pid and its metaDataId are removed.
            if("-1".equals(metaDataTemplate.getPid())) {
                map.put("f_pid", metaDataTemplate.getId());

                removeById(metaDataTemplate.getId());
            }else {
                map.put("f_pid", metaDataTemplate.getPid());

                map.put("f_metadataid", metaDataTemplate.getMetaDataId());
            }

            this.removeByMap(map);
        }

    }

    /**
     * 修改元数据模板
     * @param metaDataTemplate
     * @throws Exception
     */
    @Override
    public void updateMetaDataTemplate(MetaDataTemplate metaDataTemplate) throws Exception {
        // This uses the same check as add; the row's own id is excluded, so an unchanged name
        // passes.
        judgeSameName(metaDataTemplate);
        saveOrUpdate(metaDataTemplate);
    }

    /**
     * 查询模板元数据列表
     * @param metaDataTemplate
     * @return
     */
    @Override
    public List<MetaDataTemplate> queryMetaDataTemplateList(MetaDataTemplate metaDataTemplate) {
        List<MetaDataTemplate> metaDataTemplateList = new ArrayList<>();

        // A blank pid returns an empty list without querying.
        if (StrUtil.isNotBlank(metaDataTemplate.getPid())) {
            metaDataTemplateList = baseMapper.queryMetaDataTemplateList(metaDataTemplate);
        }

        return metaDataTemplateList;
    }

    /**
     * 排序模板下元数据
     * @param id
     * @param sortType 0置顶，1上移，2下移，3置底
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void sortMetaData(String id, Integer sortType) throws Exception {

        // These are the entries of the template that holds this metadata id. The steps below treat
        // list position as order, index 0 first, and a single entry returns at once.
        List<MetaDataTemplate> metaDataTemplateList = baseMapper.queryParentMetaDataTemplateListByMetaDataId(id);

        if(ObjectUtil.isNotEmpty(metaDataTemplateList)) {
            if(metaDataTemplateList.size() == 1) {
                //只有一个元数据，不排序
                return;
            }

            // index is the first position whose metaDataId equals id, or -1 if none does.
            int index =  IntStream.range(0, metaDataTemplateList.size())
                    .filter(i -> id.equals(metaDataTemplateList.get(i).getMetaDataId())) // 找到符合条件的索引
                    .findFirst()
                    .orElse(-1);

            // Moving the first entry up or to the top, or the last entry down or to the bottom,
            // changes nothing, so the method returns early.
            boolean moveFlag = index == 0 && (sortType == 0 || sortType == 1);
            boolean downFlag = index == metaDataTemplateList.size() - 1 && (sortType == 2 || sortType == 3);

            if (moveFlag || downFlag) {
                //已置顶和上移，已置底和下移，不排序
                return;
            }

            int sort = 0;
            UpdateWrapper<MetaDataTemplate> metaDataTemplateUpdateWrapper = new UpdateWrapper<>();

            // Top and bottom update by a condition on metaDataId and the first entry's pid rather
            // than by row id; the other cases save whole entities.
            if(sortType == 0 || sortType == 3) {

                String pid = metaDataTemplateList.get(0).getPid();

                metaDataTemplateUpdateWrapper.lambda().eq(MetaDataTemplate::getMetaDataId, id).eq(MetaDataTemplate::getPid, pid);
            }

            switch (sortType) {
                case 0:
                    //置顶
                    sort = metaDataTemplateList.get(0).getSort();
                    metaDataTemplateUpdateWrapper.lambda().set(MetaDataTemplate::getSort, sort + 1);
                    this.update(metaDataTemplateUpdateWrapper);

                    break;
                case 1:
                    //上移
                    sort = metaDataTemplateList.get(index - 1).getSort();
                    metaDataTemplateList.get(index - 1).setSort(metaDataTemplateList.get(index).getSort());
                    metaDataTemplateList.get(index).setSort(sort);
                    this.saveOrUpdate(metaDataTemplateList.get(index));
                    this.saveOrUpdate(metaDataTemplateList.get(index - 1));

                    break;
                case 2:
                    //下移
                    sort = metaDataTemplateList.get(index).getSort();
                    metaDataTemplateList.get(index).setSort(metaDataTemplateList.get(index + 1).getSort());
                    metaDataTemplateList.get(index + 1).setSort(sort);
                    this.saveOrUpdate(metaDataTemplateList.get(index));
                    this.saveOrUpdate(metaDataTemplateList.get(index + 1));

                    break;
                case 3:
                    //置底
                    sort = metaDataTemplateList.get(metaDataTemplateList.size() - 1).getSort();
                    metaDataTemplateUpdateWrapper.lambda().set(MetaDataTemplate::getSort, sort - 1);
                    this.update(metaDataTemplateUpdateWrapper);

                    break;
                // Any other sortType leaves the rows unchanged.
                default:
                    break;
            }
        }

    }

    /**
     * This appends entries for the given metadata ids to the template named by pid, numbered after
     * its current largest sort. Unlike addMetaDataTemplate, it runs no name check.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void addMetaDataByPid(MetaDataTemplate metaDataTemplate) {

        Integer maxSort = baseMapper.getMetaDataTemplateSort(metaDataTemplate.getPid());

        List<MetaDataTemplate> metaDataTemplateList = new ArrayList<>();

        Date date = new Date();

        // metaDataId holds comma-separated ids. Every new entry gets the same createTime and its own
        // sort, so "a,b" with a maximum sort of 4 gives the entries 5 and 6.
        AtomicInteger sort = new AtomicInteger(maxSort + 1);
        Arrays.stream(metaDataTemplate.getMetaDataId().split(",")).forEach(id -> {
            MetaDataTemplate template = MetaDataTemplate.builder()
                    .pid(metaDataTemplate.getPid())
                    .sort(sort.getAndIncrement())
                    .metaDataId(id)
                    .createTime(date).build();

            metaDataTemplateList.add(template);
        });

        // All entries are inserted in one batch within the transaction, so either every id is
        // added or none is.
        this.saveBatch(metaDataTemplateList);
    }

    /**
     * @Description: 判断是否存在同名
     */
    public void judgeSameName(MetaDataTemplate metaDataTemplate) throws Exception {

        // The method throws unless both name and pid are non-blank. Unlike the MetaData check, a
        // duplicate here must share both the name and the pid, and the row's own id is left out
        // when it is set.
        if (StrUtil.isNotBlank(metaDataTemplate.getName()) && StrUtil.isNotBlank(metaDataTemplate.getPid())) {
            QueryWrapper<MetaDataTemplate> metaDataTemplateQueryWrapper = new QueryWrapper<>();

            metaDataTemplateQueryWrapper.lambda().eq(MetaDataTemplate::getName, metaDataTemplate.getName())
                    .eq(MetaDataTemplate::getPid, metaDataTemplate.getPid());

            if (StrUtil.isNotBlank(metaDataTemplate.getId())) {
                metaDataTemplateQueryWrapper.lambda().ne(MetaDataTemplate::getId, metaDataTemplate.getId());
            }

            long countRule = count(metaDataTemplateQueryWrapper);

            if (countRule > 0) {
                throw new Exception("新建失败：存在同名数据，请确认！");
            }
        }else {
            throw new Exception("新建失败：元数据模板名称为空或元数据模板不存在，请确认！");
        }
    }
}
