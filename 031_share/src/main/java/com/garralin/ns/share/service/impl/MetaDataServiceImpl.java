/*
 * Service for metadata records kept as a tree in which top nodes carry pid "-1". Records are
 * created or edited only after judgeSameName passes, so a blank name or pid, or a name already
 * used by another record, stops the write with an exception. Deleting a top node also removes its
 * direct children. The tree query fetches rows through the mapper, adds the parents of filtered
 * matches, and hands the combined list to BaseTreeUtil, whose config maps id, pid and createTime
 * (used as the weight).
 */
package com.garralin.ns.share.service.impl;

import cn.hutool.core.lang.tree.Tree;
import cn.hutool.core.lang.tree.TreeNodeConfig;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.common.support.BaseTreeUtil;
import com.garralin.ns.common.support.query.MyBatisQueryMapperUtil;
import com.garralin.ns.share.entity.MetaData;
import com.garralin.ns.share.mapper.MetaDataMapper;
import com.garralin.ns.share.service.MetaDataService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 元数据
 *
 */
@Service
public class MetaDataServiceImpl extends ServiceImpl<MetaDataMapper, MetaData> implements MetaDataService {

    /**
     * 树结构转换配置
     */
    private final TreeNodeConfig treeNodeConfig = new TreeNodeConfig()
            .setParentIdKey("pid")
            // 权重字段映射为创建时间
            .setWeightKey("createTime")
            .setIdKey("id");

    /**
     * @Descrption: 拼接sql工具类
     **/
    @Resource
    private MyBatisQueryMapperUtil myBatisQueryMapperUtil;

    /**
    * @Description: 新增元数据
    */
    @Transactional(rollbackFor = Exception.class)
    @Override
    public void addMetaData(MetaData metaData) throws Exception {
        // The check runs before save, so a rejected name writes nothing, and the transaction rolls
        // back on any Exception.
        judgeSameName(metaData);
        save(metaData);
    }

    /**
     * @Description: 删除元数据
     */
    @Transactional(rollbackFor = Exception.class)
    @Override
    public void deleteMetaData(MetaData metaData) throws Exception {

        //删除当前语义模型数据
        removeById(metaData.getId());

        //删除语义模型下所有元数据
        if (StrUtil.isNotBlank(metaData.getPid()) && "-1".equals(metaData.getPid())) {

            // Only a record whose pid is "-1" has its children removed: each row whose pid column
            // equals the deleted id goes, one level deep only.
            Map<String, Object> map = new HashMap<>(8);

            map.put("pid", metaData.getId());

            removeByMap(map);

        }

    }

    /**
     * @Description: 编辑元数据
     */
    @Override
    public void updateMetaData(MetaData metaData) throws Exception {
        // This uses the same check as add; because judgeSameName excludes the record's own id when
        // it is set, keeping an unchanged name passes.
        judgeSameName(metaData);
        saveOrUpdate(metaData);
    }

    /**
     * @Description: 获取语义模型树
     */
    @Override
    public List<Tree<String>> queryAllMetaData(MetaData metaData) throws Exception {
        List<Tree<String>> treeList = new ArrayList<>();

        List<MetaData> metaDataList = baseMapper.queryAllMetaData(metaData);

        if(ObjectUtil.isNotEmpty(metaDataList)) {

            //条件查询，查询出来的结果拼接上父级
            if(StrUtil.isNotBlank(metaData.getName()) || StrUtil.isNotBlank(metaData.getMetaDataTemplateId())) {
                //获取父节点id，拼接到后面查询结果集
                String ids = metaDataList.stream().map(MetaData::getPid).distinct().collect(Collectors.joining(","));

                // The ids are the distinct parent ids of the matches joined by commas, so matches
                // under p1, p1 and p2 give "p1,p2". They are passed as an id_IN_ condition so the
                // matches' parents are loaded and the tree has nodes to hang them on.
                QueryWrapper<MetaData> metaDataQueryWrapper = myBatisQueryMapperUtil.queryMapper("id_IN_" + ids, MetaData.class);

                metaDataList.addAll(this.list(metaDataQueryWrapper));
            }

            // With no name or template filter, the mapper result is used as it is; an empty result
            // skips tree building and returns an empty list.
            treeList =  BaseTreeUtil.listBuildTree(metaDataList, MetaData.class, treeNodeConfig);
        }

        return treeList;
    }

    /**
     * @Description: 根据pid查询元数据
     */
    @Override
    public List<MetaData> getMetaDataListByPid(MetaData metaData) {

        List<MetaData> metaDataList = new ArrayList<>();

        // A blank pid returns an empty list without querying.
        if(StrUtil.isNotBlank(metaData.getPid())) {
            metaDataList = baseMapper.getMetaDataListByPid(metaData);
        }

        return metaDataList;
    }

    /**
     * @Description: 判断是否存在同名
     */
    public void judgeSameName(MetaData metaData) throws Exception {

        // The method throws unless both name and pid are non-blank. The duplicate query matches
        // the name across all records, not only siblings, and leaves out the record's own id when
        // present so an edit does not count against itself. Level 1 picks the category message.
        if (StrUtil.isNotBlank(metaData.getName()) && StrUtil.isNotBlank(metaData.getPid())) {
            QueryWrapper<MetaData> metaDataQueryWrapper = new QueryWrapper<>();

            metaDataQueryWrapper.lambda().eq(MetaData::getName, metaData.getName());

            if (StrUtil.isNotBlank(metaData.getId())) {
                metaDataQueryWrapper.lambda().ne(MetaData::getId, metaData.getId());
            }

            long countRule = count(metaDataQueryWrapper);

            if (countRule > 0) {
                if (metaData.getLevel() == 1) {
                    throw new Exception("新建失败：存在同名一级分类，请确认！");
                }else {
                    throw new Exception("新建失败：存在同名元数据，请确认！");
                }
            }
        }else {
            throw new Exception("新建失败：元数据名称为空或元数据不存在，请确认！");
        }
    }
}
