/*
 * Manages terrain types, terrain configs and one global terrain setting. A config belongs to a
 * type when its type field equals the TerrainType's name: queryAllConfig builds that tree, while
 * setDefaultState and sort act only within one type. The default type and the config state are
 * switched by a reset update followed by an update of the chosen id. The global setting is stored
 * as JSON in a SysConfig row keyed by the TerrainCfgSetting simple class name.
 */
package com.garralin.ns.sys.service.impl.mapconfig;

import com.alibaba.fastjson.JSON;
import com.garralin.ns.common.support.query.QueryParamUtil;
import com.garralin.ns.common.support.query.QuerySpecification;
import com.garralin.ns.sys.dao.mapconfig.TerrainConfigRepository;
import com.garralin.ns.sys.dao.mapconfig.TerrainTypeRepository;
import com.garralin.ns.sys.dao.system.SysConfigRepository;
import com.garralin.ns.sys.domain.mapconfig.TerrainConfig;
import com.garralin.ns.sys.domain.mapconfig.TerrainType;
import com.garralin.ns.sys.domain.system.SysConfig;
import com.garralin.ns.sys.dto.TerrainCfgSetting;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * @ClassName TerrainConfigService
 */
@Service
@Transactional
public class TerrainConfigService {

	@Autowired
	TerrainConfigRepository terrainConfigDao;
	
	@Autowired
	SysConfigRepository sysConfigDao;
	
	@Autowired
	TerrainTypeRepository terrainTypeDao;
	
	/**
	 * The reset runs before the chosen id is marked, so the new default flag is written last.
	 */
	public void setDefaultType(String id) {
		this.terrainTypeDao.resetDefault(0);
		this.terrainTypeDao.updateDefaultById(1, id);
    }
	/**
	 * Within the chosen config's type, sets every state to 0 and then the chosen one to 1; other
	 * types are untouched, and an unknown id changes nothing.
	 */
	public void setDefaultState(String id) {
		TerrainConfig tConfig = this.terrainConfigDao.findById(id).orElse(null);
		if(tConfig == null) {
			return;
		}
		this.terrainConfigDao.updateAllStateByType(0,tConfig.getType());
		this.terrainConfigDao.updateState(id, 1);
    }

	/**
	 * Unlike setDefaultState, this scans configs of every type: isDefault becomes 1 only for the
	 * matching id and 0 for all others.
	 */
	public void setDefault(String id) {
		List<TerrainConfig> lists= this.terrainConfigDao.findAll(new QuerySpecification(""),QueryParamUtil.parseSortParams("SORT_sort_ASC"));
        for(TerrainConfig config:lists) {
        	config.setIsDefault(0);
        	if(id.equals(config.getId())) {
        		config.setIsDefault(1);
        	}
        }
        this.terrainConfigDao.saveAll(lists);
    }
	public void updateState(String id, int state) {
		this.terrainConfigDao.updateState(id,state);
	}
	
	/**
	 * Returns all terrain types sorted by sort, each with its configs attached as children.
	 * Configs match when their type equals the type's name and are sorted by sort, using one query
	 * per type.
	 */
	public List<TerrainType> queryAllConfig() {
  		List<TerrainType> lists= this.terrainTypeDao.findAll(new QuerySpecification(""),QueryParamUtil.parseSortParams("SORT_sort_ASC"));
  		String filterParam = "";
  		for(TerrainType dataType: lists) {
  			filterParam = "Q_type_S_EQ=" + dataType.getName();
  			List<TerrainConfig>  listConfigs = this.terrainConfigDao.findAll(new QuerySpecification(filterParam),QueryParamUtil.parseSortParams("SORT_sort_ASC"));
  			dataType.setChidren(listConfigs);
  		}
        return lists;
    }
	
	
	/**
	 * New configs (blank id) take the highest sort from queryMaxSort plus one; a null result
	 * counts as 0, so the first config gets 1. Existing configs keep their sort.
	 */
	public TerrainConfig saveOneCfg(TerrainConfig terrainConfig){ 
		if (StringUtils.isBlank(terrainConfig.getId())) { // 新增配置
			Integer maxSort = terrainConfigDao.queryMaxSort();
			if (maxSort == null) {
				maxSort = 0;
			}
			terrainConfig.setSort(maxSort + 1); // 设置最大排序码
        } 
        return this.terrainConfigDao.save(terrainConfig);
    }
	
	public TerrainConfig findOneCfg(String id) {
		return this.terrainConfigDao.findById(id).orElse(null);
	}
	
	/**
     * 通过id,删除配置数据
     * @param id
     */
    public void deleteOneCfg(String id) {
    	this.terrainConfigDao.deleteById(id);
    }

    /**
     * 在同类型配置内排序，sortType：0置顶，1上移，2下移，其他置底
     */
    public void sort(String id, int sortType) {
  		// 获取当前配置
		TerrainConfig sortConfig = this.terrainConfigDao.findById(id).orElse(null);
		if (sortConfig == null) {
			return;
		}
		// A missing id changes nothing. Reordering is limited to configs of the
		// same type.
		String filterParam = "Q_type_S_EQ=" + sortConfig.getType();
		List<TerrainConfig> sortConfigs = this.terrainConfigDao.findAll(new QuerySpecification(filterParam),QueryParamUtil.parseSortParams("SORT_sort_ASC"));
		if (null == sortConfigs || sortConfigs.size() == 0)
			return;
		int index = sortConfigs.indexOf(sortConfig);
		if (-1 == index)
			return;
		int size = sortConfigs.size();
		// The group is renumbered 1..n in its current order first, so the moves below do not
		// depend on the stored values.
		int icount = 0;
		for (TerrainConfig config : sortConfigs) {
			config.setSort(++icount);
		}
		// Moving the first item to the top or up, or the last item down or with type 3, returns
		// without saving.
		if (index == 0 && (sortType == 0 || sortType == 1)) {  
			return;
		}
		if (index == size - 1 && (sortType == 3 || sortType == 2)) {
			return;
		}
		// Top example: A, B, C with C chosen gives C=0, A=1, B=2.
		if (0 == sortType) {
			int sortIndex = 0;
			// 当前节点排序码为0，其余节点依次递增
			sortConfig.setSort(sortIndex++);
			for (int i = 0; i < size; ++i) {
				if (i == index) {
					continue;
				}
				TerrainConfig scatalog = sortConfigs.get(i);
				scatalog.setSort(sortIndex++);
			}
		} else if (1 == sortType) {
			// Up example: B chosen in A, B, C gives B=0, A=1, C=2.
			int sortIndex = 0;
			for (int i = 0; i < size; ++i) {
				TerrainConfig sConfig = sortConfigs.get(i);
				if (i == index) { // 当前节点
					sConfig.setSort(sortIndex - 1);// 当前节点取前一个的排序码，前一个取当前的，即可达到一次上移一级的目的
					sConfig = sortConfigs.get(i - 1);
				}
				sConfig.setSort(sortIndex++);
			}
		} else if (2 == sortType) {
			// Down example: B chosen in A, B, C gives A=0, C=1, B=2.
			int sortIndex = 0;
			for (int i = 0; i < size; ++i) {
				TerrainConfig sConfig = sortConfigs.get(i);
				if (i == index) {// 当前节点
					sortIndex++;// 将当前节点的排序码+1，即可达到一次下移一级的目的
				} else if (i == index + 1) {// 当前节点的下一级节点，设置到当前节点的位置
					sConfig.setSort(sortIndex - 2);
					continue;
				}
				sConfig.setSort(sortIndex++);
			}
		} else {
			// Bottom example: A chosen in A, B, C gives B=0, C=1, A=2.
			int sortIndex = 0;
			for (int i = 0; i < size; ++i) {
				if (i == index) { // 跳过当前操作主键项
					continue;
				}
				TerrainConfig sConfig = sortConfigs.get(i);
				sConfig.setSort(sortIndex++);
			}
			sortConfig.setSort(sortIndex++);
		} 
		this.terrainConfigDao.saveAll(sortConfigs); // 保存排序码变化的数据
	
    }
    /**
	 *
	 * 保存地形全局配置
	 * @param terrainCfgSetting: terrainCfgSetting 
	 * @return void
	 */
	public void settingCfg(TerrainCfgSetting terrainCfgSetting) {
		
		// The simple class name is the lookup key, so renaming TerrainCfgSetting would stop this
		// method and findSettingCfg from finding the stored row. On first save the row is created
		// with a description; after that only its JSON value is replaced.
		String key = TerrainCfgSetting.class.getSimpleName();
		SysConfig sysConfig = this.sysConfigDao.queryByKey(key);
		String jsonVal = JSON.toJSONString(terrainCfgSetting);
		if(sysConfig == null) {
			sysConfig = new SysConfig();
			sysConfig.setKey(key);
			sysConfig.setValue(jsonVal);
			sysConfig.setDesc("地形全局配置");
		}else {
			sysConfig.setValue(jsonVal);
		}
		
		this.sysConfigDao.save(sysConfig);
	}
    
    /**
     * When no row exists, this returns a freshly constructed TerrainCfgSetting instead of null;
     * otherwise it parses the stored JSON back into that class.
     */
    public TerrainCfgSetting findSettingCfg() {
  		TerrainCfgSetting settingCfg = null;
  		String key = TerrainCfgSetting.class.getSimpleName();

  		SysConfig sysConfig = this.sysConfigDao.queryByKey(key);
        if(sysConfig == null) {
        	settingCfg = new TerrainCfgSetting();
        } else {
        	String jsonValue =sysConfig.getValue();
        	settingCfg =JSON.parseObject(jsonValue, TerrainCfgSetting.class);
        }
        return settingCfg;
    }
}
