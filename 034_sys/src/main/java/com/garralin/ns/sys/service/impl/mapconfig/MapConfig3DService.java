/*
 * Manages 3D map data types and the configs grouped under them. Data types carry a single default
 * flag and are listed with their configs attached, matching each config's type to the data type's
 * name. Config sort values are numbered per type: new configs go after their type's maximum, and
 * sort reorders only within the moved config's type. All writes run in the class-level
 * transaction.
 */
package com.garralin.ns.sys.service.impl.mapconfig;

import com.garralin.ns.common.support.query.QueryParamUtil;
import com.garralin.ns.common.support.query.QuerySpecification;
import com.garralin.ns.sys.dao.mapconfig.MapConfig3DRepository;
import com.garralin.ns.sys.dao.mapconfig.MapDataType3DRepository;
import com.garralin.ns.sys.domain.mapconfig.MapConfig3D;
import com.garralin.ns.sys.domain.mapconfig.MapDataType3D;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class MapConfig3DService {

	@Autowired
	MapDataType3DRepository mapDataType3dDao;
	@Autowired
	MapConfig3DRepository mapConfig3dDao;
	
	public void setDefaultMapType(String id) {
		
		List<MapDataType3D> lists = this.mapDataType3dDao.findAll(new QuerySpecification(""),QueryParamUtil.parseSortParams("SORT_sort_ASC"));
		
		// As with build configs, all flags are cleared first, so an unmatched id leaves no default
		// type.
		for(MapDataType3D dataType : lists){
			dataType.setIsDefault(0);
			if(id.equals(dataType.getId())) {
				dataType.setIsDefault(1);
			}
		}
		this.mapDataType3dDao.saveAll(lists);
	}

	public List<MapDataType3D> queryAllConfig() {
		
		List<MapDataType3D> lists = this.mapDataType3dDao.findAll(new QuerySpecification(""),QueryParamUtil.parseSortParams("SORT_sort_ASC"));
		
		String filterParam = "";
		// One extra query runs per data type. Configs are joined by type equal to the data type's
		// name, not its id, so configs whose type holds another name are not listed under it.
		for(MapDataType3D dataType : lists){
			filterParam = "Q_type_S_EQ="+dataType.getName();
			List<MapConfig3D> listConfigs = this.mapConfig3dDao.findAll(new QuerySpecification(filterParam),QueryParamUtil.parseSortParams("SORT_sort_ASC"));
			dataType.setChidren(listConfigs);
		}
		return lists;
	}

	public MapConfig3D saveOneCfg(MapConfig3D config3D) {
		
		// The maximum is taken within the config's own type. For a type with no configs the null
		// maximum becomes 0 and the first config gets sort 1.
		if(StringUtils.isBlank(config3D.getId())) {
			Integer maxSort = this.mapConfig3dDao.queryMaxSortByType(config3D.getType());
			if(maxSort==null) {
				maxSort = 0;
			}
			config3D.setSort(maxSort+1);
		}
		
		return this.mapConfig3dDao.save(config3D);
	}

	public MapConfig3D findOneCfg(String id) {
		
		return this.mapConfig3dDao.findById(id).orElse(null);
	}

	public void deleteOneCfg(String id) {
		
		this.mapConfig3dDao.deleteById(id);
	}

	// sortType: 0 = move to top, 1 = move up, 2 = move down, otherwise move to bottom
	public void sort(String id, int sortType) {
		
		MapConfig3D sortConfig = this.mapConfig3dDao.findById(id).orElse(null);
		if(sortConfig==null){
			return;
		}
		// Only configs sharing the moved entry's type are reordered; a missing id changes nothing.
		List<MapConfig3D> sortConfigs = this.mapConfig3dDao.queryByType(sortConfig.getType());
		if(null==sortConfigs||sortConfigs.size()==0){
			return;
		}
		// The position is taken in the list returned by queryByType, so that list's order defines
		// "up" and "down"; finding the row depends on MapConfig3D equality.
		int index = sortConfigs.indexOf(sortConfig);
		if(-1==index){
			return;
		}
		
		int size = sortConfigs.size();
		int icount = 0;
		// Renumbering 1..size before the move closes any gaps left by deleted configs of this
		// type.
		for(MapConfig3D config:sortConfigs){
			icount++;
			config.setSort(icount);
		}
		
		// First and last rows cannot move further toward their own end, so those requests leave
		// the stored order as it was.
		if((index==0)&&(sortType==0||sortType==1))return;
		
		if((index == (size-1))&&(sortType==3||sortType==2)) return;
		
		// Move to top: with [P,Q,R,S] and index 2, R gets 0 and P, Q, S get 1, 2, 3.
		if(0==sortType){
			int sortIndex = 0;
			sortConfig.setSort(sortIndex++);
			for(int i=0;i<size;i++){
				if(i==index)continue;
				MapConfig3D scatalog = sortConfigs.get(i);
				scatalog.setSort(sortIndex++);
			}
		}else if(1==sortType){
			int sortIndex = 0;
			for(int i=0;i<size;i++){
				MapConfig3D sConfig = sortConfigs.get(i);
				if(i==index){
					sConfig.setSort(sortIndex-1);
					sConfig = sortConfigs.get(i-1);
				}
				sConfig.setSort(sortIndex++);
			}
		}else if(2==sortType){
			int sortIndex = 0;
			for(int i=0;i<size;i++){
				MapConfig3D sConfig = sortConfigs.get(i);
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
				MapConfig3D sConfig = sortConfigs.get(i);
				sConfig.setSort(sortIndex++);
			}
			sortConfig.setSort(sortIndex++);
		}
		
		
		this.mapConfig3dDao.saveAll(sortConfigs);
	}

	
}
