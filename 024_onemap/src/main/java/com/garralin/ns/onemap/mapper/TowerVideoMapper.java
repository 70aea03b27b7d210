/*
 * Adds to BaseMapper a list query that takes a TowerVideo and uses its fields as parameters.
 */
package com.garralin.ns.onemap.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.ns.onemap.entity.TowerVideo;
import java.util.List;
import org.apache.ibatis.annotations.Mapper;
import org.springframework.stereotype.Component;

@Mapper
@Component("TowerVideoMapper")
public interface TowerVideoMapper extends BaseMapper<TowerVideo> {
    List<TowerVideo> buildTowerVideoJsonData(TowerVideo towerVideo);
}
