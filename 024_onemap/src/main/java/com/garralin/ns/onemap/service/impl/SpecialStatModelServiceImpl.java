/*
 * Lists every SpecialStatModel with its SpecialStatTable entries attached, each model's tables
 * sorted by their order value, and runs one table query per model.
 */
package com.garralin.ns.onemap.service.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.onemap.entity.SpecialStatModel;
import com.garralin.ns.onemap.entity.SpecialStatTable;
import com.garralin.ns.onemap.mapper.SpecialStatModelMapper;
import com.garralin.ns.onemap.mapper.SpecialStatTableMapper;
import com.garralin.ns.onemap.service.SpecialStatModelService;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SpecialStatModelServiceImpl extends ServiceImpl<SpecialStatModelMapper, SpecialStatModel> implements SpecialStatModelService {

    @Autowired
    private SpecialStatTableMapper specialStatTableMapper;

    @Override
    public List<SpecialStatModel> listAll() {
        List<SpecialStatModel> models = list();
        // A null or empty model list returns a new empty list.
        if(models==null||models.stream().count() == 0){
            return new ArrayList<>();
        } else{
            for (SpecialStatModel model:models) {
                List<SpecialStatTable> tables = specialStatTableMapper.searchByModelId(model.getId());
                // Tables are sorted ascending by order in the list the mapper returned, so orders
                // 3, 1, 2 become 1, 2, 3 before being set on the model.
                Comparator<SpecialStatTable> c = (p, o) -> p.getOrder().compareTo(o.getOrder());
                //将集合按照order排序
                tables.sort(c);
                model.setTables(tables);
            }
            return models;
        }
    }

}
