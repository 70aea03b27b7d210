/*
 * Stores build configurations and keeps two properties across all of them: at most one row marked
 * default via isDefault, and an ordering held in the sort column. Every list is read whole, with
 * an empty filter and "SORT_sort_ASC", so list position follows the stored sort value. setDefault
 * and sort change each loaded row and then write them all back with saveAll inside the class-wide
 * transaction. New rows are appended after the current maximum sort.
 */
package com.garralin.ns.sys.service.impl.mapconfig;

import com.garralin.ns.common.support.query.QueryParamUtil;
import com.garralin.ns.common.support.query.QuerySpecification;
import com.garralin.ns.sys.dao.mapconfig.BuildConfigRepository;
import com.garralin.ns.sys.domain.mapconfig.BuildConfig;
import com.garralin.ns.sys.service.mapconfig.IBuildConfigService;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class BuildConfigService implements IBuildConfigService {

	@Autowired
	BuildConfigRepository buildConfigDao;
	
	@Override
	public void setDefault(String id) {
		
		List<BuildConfig> lists = this.buildConfigDao.findAll(new QuerySpecification(""),QueryParamUtil.parseSortParams("SORT_sort_ASC"));
		
		// Every row is cleared before the match is set, so an id that matches nothing leaves no
		// default at all; id must be non-null because equals is called on it.
		for(BuildConfig config : lists){
			config.setIsDefault(0);
			if(id.equals(config.getId())) {
				config.setIsDefault(1);
			}
		}
		this.buildConfigDao.saveAll(lists);
	}

	@Override
	public List<BuildConfig> queryAllConfig() {
		
		List<BuildConfig> lists = this.buildConfigDao.findAll(new QuerySpecification(""),QueryParamUtil.parseSortParams("SORT_sort_ASC"));
		
		return lists;
	}

	@Override
	public BuildConfig saveOneCfg(BuildConfig config3D) {
		
		
		// Only new rows, meaning a blank id, get a sort value; an update keeps its own. With a
		// stored maximum of 4 the new row gets 5, and on an empty table the null maximum becomes
		// 0, giving 1.
		if(StringUtils.isBlank(config3D.getId())) {
			Integer maxSort = this.buildConfigDao.queryMaxSort();
			if(maxSort==null) {
				maxSort = 0;
			}
			config3D.setSort(maxSort+1);
		}
		
		return this.buildConfigDao.save(config3D);
	}

	@Override
	public BuildConfig findOneCfg(String id) {
		
		return this.buildConfigDao.findById(id).orElse(null);
	}

	@Override
	public void deleteOneCfg(String id) {
		
		this.buildConfigDao.deleteById(id);
	}

	// sortType: 0 = move to top, 1 = move up, 2 = move down, otherwise move to bottom
	@Override
	public void sort(String id, int sortType) {
		
		BuildConfig sortConfig = this.buildConfigDao.findById(id).orElse(null);
		List<BuildConfig> sortConfigs = this.queryAllConfig();
		if(null==sortConfigs||sortConfigs.size()==0){
			return;
		}
		// A missing id leaves sortConfig null, and indexOf then finds no match, so the method
		// stops; a match depends on BuildConfig equality.
		int index = sortConfigs.indexOf(sortConfig);
		if(-1==index){
			return;
		}
		
		int size = sortConfigs.size();
		// Rows are renumbered 1..size first, so any gaps or duplicates in the stored values are
		// removed before the move.
		int icount = 0;
		for(BuildConfig config:sortConfigs){
			icount++;
			config.setSort(icount);
		}
		
		// A row already first cannot go to the top or move up, and a row already last cannot move
		// down or to the bottom.
		if((index==0)&&(sortType==0||sortType==1))return;
		
		if((index == (size-1))&&(sortType==3||sortType==2)) return;
		
		// Move to top: the row gets 0 and the others follow as 1, 2, ... in their old order; for
		// [A,B,C] moving C this gives C0 A1 B2.
		if(0==sortType){
			int sortIndex = 0;
			sortConfig.setSort(sortIndex++);
			for(int i=0;i<size;i++){
				if(i==index)continue;
				BuildConfig scatalog = sortConfigs.get(i);
				scatalog.setSort(sortIndex++);
			}
		}else if(1==sortType){
			int sortIndex = 0;
			for(int i=0;i<size;i++){
				BuildConfig sConfig = sortConfigs.get(i);
				if(i==index){
					sConfig.setSort(sortIndex-1);
					sConfig = sortConfigs.get(i-1);
				}
				sConfig.setSort(sortIndex++);
			}
		}else if(2==sortType){
			int sortIndex = 0;
			for(int i=0;i<size;i++){
				BuildConfig sConfig = sortConfigs.get(i);
				if(i==index){
					sortIndex++;
				}else if(i==(index+1)){
					sConfig.setSort(sortIndex-2);
					continue;
				}
				sConfig.setSort(sortIndex++);
			}
		}else{
			int sortIndex = 0;
			for(int i=0;i<size;i++){
				if(i==index)continue;
				BuildConfig sConfig = sortConfigs.get(i);
				sConfig.setSort(sortIndex++);
			}
			sortConfig.setSort(sortIndex++);
		}
		
		
		this.buildConfigDao.saveAll(sortConfigs);
	}

	
}
