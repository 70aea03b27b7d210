/*
 * Manages data service records: a paged search that turns comma-separated region code and year
 * filters into lists, plain list and field-count queries, and create, delete and image clearing.
 * When a paged search carries a name, id or tag name filter, addDataServiceWeight runs on the
 * records of that page. It raises each record's count, batch-saves the records and asks
 * HotTagsService to raise the weight of the tags for those ids, all inside the search transaction.
 * reduceDataServiceWeight does the reverse.
 */
package com.garralin.ns.onemap.service.impl;

import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.update.UpdateWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.onemap.dto.service.DataServiceParamDTO;
import com.garralin.ns.onemap.entity.DataService;
import com.garralin.ns.onemap.mapper.DataServiceMapper;
import com.garralin.ns.onemap.service.DataServiceService;
import com.garralin.ns.onemap.service.HotTagsService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class DataServiceServiceImpl extends ServiceImpl<DataServiceMapper, DataService> implements DataServiceService {

    @Autowired
    private DataServiceMapper dataServiceMapper;
    @Autowired
    private HotTagsService hotTagsService;

    @Override
    @Transactional(rollbackFor = Exception.class)
    public IPage<DataService> searchDataServicePage(DataServiceParamDTO dataServiceParamDTO) {
        // A missing page number or page size returns an empty Page without any mapper query.
        if(ObjectUtil.isEmpty(dataServiceParamDTO.getPage()) || ObjectUtil.isEmpty(dataServiceParamDTO.getRows())){
            return new Page();
        }else{
            if(!ObjectUtil.isEmpty(dataServiceParamDTO.getXzqdm())){
                // The raw string is split and stored on the DTO as a list, so the mapper gets both
                // forms; for example "a,b" becomes ["a","b"].
                List<String> xzqdmList = Arrays.asList(dataServiceParamDTO.getXzqdm().split(","));
                dataServiceParamDTO.setXzqdmList(xzqdmList);
            }
            if(!ObjectUtil.isEmpty(dataServiceParamDTO.getYear())){
                // Each comma-separated part is parsed as an Integer, so "1,2" gives [1, 2]; a
                // non-numeric part makes Integer.valueOf throw NumberFormatException, which rolls
                // back the transaction.
                List<String> list = Arrays.asList(dataServiceParamDTO.getYear().split(","));
                List<Integer> yearList = new ArrayList<>();
                for(int i = 0;i < list.size();i++){
                    yearList.add(Integer.valueOf(list.get(i)));
                }
                dataServiceParamDTO.setYearList(yearList);
            }
            Page<DataService> dataServicePage = new Page(dataServiceParamDTO.getPage(), dataServiceParamDTO.getRows());
            IPage<DataService> dataServiceIPage = dataServiceMapper.searchDataServicePage(dataServicePage,dataServiceParamDTO);
            // Counts and tag weights change only when one of these three filters is non-blank and
            // the page has records; other searches are read-only.
            if(StrUtil.isNotBlank(dataServiceParamDTO.getName()) || StrUtil.isNotBlank(dataServiceParamDTO.getId()) || StrUtil.isNotBlank(dataServiceParamDTO.getTagName())){
                List<DataService> dataServices = dataServiceIPage.getRecords();
                if(CollectionUtil.isNotEmpty(dataServices)){
                    // The same entity list comes back with each count one higher, after it has
                    // been saved.
                    dataServiceIPage.setRecords(addDataServiceWeight(dataServices));
                }
            }
            return dataServiceIPage;
        }
    }

    /**
     * 增加数据服务权重
     * 数据服务计数加一，并增加其相关标签的权重
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public List<DataService> addDataServiceWeight(List<DataService> dataServices){
        if(CollectionUtil.isNotEmpty(dataServices)){
            dataServices.stream().forEach(dataService -> {
                // The count is changed in memory first, and saveOrUpdateBatch then writes the new
                // values.
                dataService.setCount(dataService.getCount() + 1);
            });
            this.saveOrUpdateBatch(dataServices);
            List<String> idList = dataServices.stream().map(DataService::getId).collect(Collectors.toList());
            // The tag weight update comes after the count save in the same transaction, so an
            // exception from HotTagsService also rolls back the count changes.
            hotTagsService.addHotTagWeightByDataServiceIds(idList);
        }
        return dataServices;
    }

    /**
     * 降低数据服务权重
     * 数据服务计数减一，并降低其相关标签的权重
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public List<DataService> reduceDataServiceWeight(List<DataService> dataServices){
        if(CollectionUtil.isNotEmpty(dataServices)){
            dataServices.stream().forEach(dataService -> {
                // Mirrors addDataServiceWeight: each count drops by one, the records are
                // batch-saved, and the tag weights for the same ids are lowered.
                dataService.setCount(dataService.getCount() - 1);
            });
            this.saveOrUpdateBatch(dataServices);
            List<String> idList = dataServices.stream().map(DataService::getId).collect(Collectors.toList());
            hotTagsService.reduceHotTagWeightByDataServiceIds(idList);
        }
        return dataServices;
    }

    @Override
    public List<DataService> searchDataServiceList(DataServiceParamDTO dataServiceParamDTO) {
        List<DataService> dataServiceList = dataServiceMapper.searchDataServiceList(dataServiceParamDTO);
        return dataServiceList;
    }

    @Override
    public List<String> searchFieldCount(DataServiceParamDTO dataServiceParamDTO) {
        List<String> result = dataServiceMapper.searchFieldCount(dataServiceParamDTO);
        return result;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public Boolean addDataService(DataService dataService) throws Exception {
        // Under MyBatis-Plus saveOrUpdate, an entity whose id matches an existing row is updated,
        // so createTime is overwritten with the current time on updates as well as inserts.
        dataService.setCreateTime(new Date());
        Boolean result = this.saveOrUpdate(dataService);
        return result;

    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public Integer deleteDataService(String id) throws Exception {
        // Returns the number of rows deleted, which is 0 when no row has this id.
        Integer result = dataServiceMapper.deleteById(id);
        return result;
    }

    /**
     * 根据数据服务id删除图片 将imageUrl置为null
     * @param id
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void deleteImageById(String id) {
        // A null or blank id does nothing; otherwise only the imageUrl column of the matching row
        // is set to null, and the other columns are left as they are.
        if(StrUtil.isNotBlank(id)){
            UpdateWrapper<DataService> dataServiceUpdateWrapper = new UpdateWrapper<>();
            dataServiceUpdateWrapper.lambda().eq(DataService::getId,id).set(DataService::getImageUrl,null);
            this.update(dataServiceUpdateWrapper);
        }
    }
}
