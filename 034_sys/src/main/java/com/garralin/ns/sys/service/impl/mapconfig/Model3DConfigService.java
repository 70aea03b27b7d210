/*
 * Stores 3D model configurations, marks at most one of them as default and keeps a user-controlled
 * display order in the sort field. setDefault and sort load every config ordered by sort
 * ascending, change that list in memory and write it back with saveAll. saveOneCfg places new
 * configs after the current highest sort.
 */
package com.garralin.ns.sys.service.impl.mapconfig;

import com.garralin.ns.common.support.query.QueryParamUtil;
import com.garralin.ns.common.support.query.QuerySpecification;
import com.garralin.ns.sys.dao.mapconfig.Model3DConfigRepository;
import com.garralin.ns.sys.domain.mapconfig.Model3DConfig;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * @ClassName Model3DConfigService
 */
@Service
@Transactional
public class Model3DConfigService {

	@Autowired
	Model3DConfigRepository model3DConfigDao;
	
	
	/**
	 * Sets isDefault to 0 on every config and to 1 only on the one whose id equals id, so an
	 * unknown id leaves no config marked.
	 */
	public void setDefault(String id) {
		List<Model3DConfig> lists= this.model3DConfigDao.findAll(new QuerySpecification(""),QueryParamUtil.parseSortParams("SORT_sort_ASC"));
        for(Model3DConfig config:lists) {
        	config.setIsDefault(0);
        	if(id.equals(config.getId())) {
        		config.setIsDefault(1);
        	}
        }
        this.model3DConfigDao.saveAll(lists);
    }
	
	
	public List<Model3DConfig> queryAllConfig() {
  		List<Model3DConfig> lists= this.model3DConfigDao.findAll(new QuerySpecification(""),QueryParamUtil.parseSortParams("SORT_sort_ASC"));
        return lists;
    }
	
	
	/**
	 * A blank id means a new config, placed last; a null maximum counts as 0, so the first config
	 * gets sort 1. An existing config keeps whatever sort it carries.
	 */
	public Model3DConfig saveOneCfg(Model3DConfig config3D){ 
		if (StringUtils.isBlank(config3D.getId())) { // 新增配置
			Integer maxSort = model3DConfigDao.queryMaxSort();
			if (maxSort == null) {
				maxSort = 0;
			}
			config3D.setSort(maxSort + 1); // 设置最大排序码
        } 
        return this.model3DConfigDao.save(config3D);
    }
	
	public Model3DConfig findOneCfg(String id) {
		return this.model3DConfigDao.findById(id).orElse(null);
	}
	
	/**
     * 通过id,删除配置数据
     * @param id
     */
    public void deleteOneCfg(String id) {
        model3DConfigDao.deleteById(id);
    }
    
    /**
     * sortType：0置顶，1上移，2下移，其他置底
     */
    public void sort(String id, int sortType) {
  		// 获取当前配置
		Model3DConfig sortConfig = this.model3DConfigDao.findById(id).orElse(null);

		// Every config is renumbered 1..n in its current order before the move, so gaps or
		// duplicates in stored values do not matter. indexOf locates the loaded entity through
		// equals, and -1 ends the call without changes.
		List<Model3DConfig> sortConfigs = this.queryAllConfig();
		if (null == sortConfigs || sortConfigs.size() == 0)
			return;
		int index = sortConfigs.indexOf(sortConfig);
		if (-1 == index)
			return;
		int size = sortConfigs.size();
		int icount = 0;
		for (Model3DConfig config : sortConfigs) {
			config.setSort(++icount);
		}
		// Moving the first item to the top or up, or the last item down or with type 3, returns
		// before anything is saved.
		if (index == 0 && (sortType == 0 || sortType == 1)) {  
			return;
		}
		if (index == size - 1 && (sortType == 3 || sortType == 2)) {
			return;
		}
		if (0 == sortType) {
			int sortIndex = 0;
			// 当前节点排序码为0，其余节点依次递增
			sortConfig.setSort(sortIndex++);
			for (int i = 0; i < size; ++i) {
				if (i == index) {
					continue;
				}
				Model3DConfig scatalog = sortConfigs.get(i);
				scatalog.setSort(sortIndex++);
			}
		} else if (1 == sortType) {
			// Up example: A, B, C with C chosen (index 2) gives A=0, C=1, B=2. C takes
			// sortIndex-1, then the same step writes the next value into the item before it.
			int sortIndex = 0;
			for (int i = 0; i < size; ++i) {
				Model3DConfig sConfig = sortConfigs.get(i);
				if (i == index) { // 当前节点
					sConfig.setSort(sortIndex - 1);// 当前节点取前一个的排序码，前一个取当前的，即可达到一次上移一级的目的
					sConfig = sortConfigs.get(i - 1);
				}
				sConfig.setSort(sortIndex++);
			}
		} else if (2 == sortType) {
			// Down example: A, B, C with A chosen gives B=0, A=1, C=2; the extra increment leaves
			// a slot that the next item fills with sortIndex-2.
			int sortIndex = 0;
			for (int i = 0; i < size; ++i) {
				Model3DConfig sConfig = sortConfigs.get(i);
				if (i == index) {// 当前节点
					sortIndex++;// 将当前节点的排序码+1，即可达到一次下移一级的目的
				} else if (i == index + 1) {// 当前节点的下一级节点，设置到当前节点的位置
					sConfig.setSort(sortIndex - 2);
					continue;
				}
				sConfig.setSort(sortIndex++);
			}
		} else {
			// Bottom: the other items get 0, 1, … in order and the chosen item takes the next
			// value, so A chosen in A, B, C gives B=0, C=1, A=2.
			int sortIndex = 0;
			for (int i = 0; i < size; ++i) {
				if (i == index) { // 跳过当前操作主键项
					continue;
				}
				Model3DConfig sConfig = sortConfigs.get(i);
				sConfig.setSort(sortIndex++);
			}
			sortConfig.setSort(sortIndex++);
		} 
		// The whole list is saved because any item's sort may have changed.
		this.model3DConfigDao.saveAll(sortConfigs);
	
    }
	
}
