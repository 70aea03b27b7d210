/*
 * Stores Hztj records as a tree linked by pid, each with a level and a sort position among its
 * siblings. Saving gives a new record its level and the next sort value, and rejects blank names
 * or names already used under the same parent. Tree queries fetch rows through a filter string and
 * link them in memory with constructCatalogTree. Reordering rewrites the sort values of all
 * siblings and saves them in one batch.
 */
package com.garralin.ns.hztj.service.impl;

import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.hztj.domain.Hztj;
import com.garralin.ns.hztj.mapper.HztjMapper;
import com.garralin.ns.hztj.service.HztjService;
import com.garralin.ns.sys.support.query.MyQueryMapperUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;

@Service
public class HztjServiceImpl extends ServiceImpl<HztjMapper, Hztj> implements HztjService {
	@Override
	public Hztj saveOne(Hztj rsClassify) throws Exception {
		if (StrUtil.isBlank(rsClassify.getId())) { // 新增
			// A new record goes after its siblings: if the largest sibling sort is 4 it gets 5,
			// and with no siblings the null maximum counts as 0, giving 1.
			Integer maxSort = baseMapper.queryMaxSortByParentId(rsClassify.getPid());
			if (maxSort == null) {
				maxSort = 0;
			}
			rsClassify.setSort(maxSort + 1);
			// Level starts at 1 and becomes parent level plus one only when the parent id resolves
			// to a stored record; updates keep their level and sort.
			rsClassify.setLevel(1);
			if (StrUtil.isNotBlank(rsClassify.getPid())) {
				Hztj pRsClassify = this.findOne(rsClassify.getPid());
				if (pRsClassify != null) {
					rsClassify.setLevel(pRsClassify.getLevel() + 1);
				}
			}
		}
		if (StrUtil.isBlank(rsClassify.getName())) {
			String message="名称不能为空";
			throw new Exception(message);
		}

		// 判断名称在同级目录下是否重复
		String filterParam = "Q_name_S_EQ=" + rsClassify.getName();
		// With no parent id, the duplicate check covers every record, not only records without a
		// parent.
		if (StrUtil.isNotBlank(rsClassify.getPid())) {
			filterParam += ";Q_pid_S_EQ=" + rsClassify.getPid();
		}
		MyQueryMapperUtil<Hztj> qmu = new MyQueryMapperUtil<>();
		QueryWrapper queryWrapper = qmu.queryMapper(filterParam, "", Hztj.class);
		// On update the record's own row is excluded, so keeping its current name is not counted
		// as a duplicate.
		if (StrUtil.isNotBlank(rsClassify.getId())) {
			queryWrapper.ne("f_id", rsClassify.getId());
		}
		long nameCount = this.count(queryWrapper);
		if (nameCount > 0) {
			String message;
			message = "同一级目录下名称不能重复，名称【" + rsClassify.getName() + "】已存在!";
			throw new Exception(message);
		}

		this.saveOrUpdate(rsClassify);
		return rsClassify;
	}

	@Override
	public Hztj findOne(String id) {
		return baseMapper.selectById(id);
	}

	@Override
	public void deleteOne(String id) {
		this.removeById(id);
	}

	@Override
	public List<Hztj> queryByFilter(String filterParam, String sortParam) throws Exception {
		MyQueryMapperUtil<Hztj> qmu = new MyQueryMapperUtil<>();
		QueryWrapper queryWrapper = qmu.queryMapper(filterParam, sortParam, Hztj.class);
		List<Hztj> results = this.list(queryWrapper);
		return constructCatalogTree(results);
	}
	@Override
	public List<Hztj> queryByFilter(String id) throws Exception {
		List<Hztj> results = new ArrayList<>();
		// Only the ids of the direct children of the given id are collected here; those rows are
		// then fetched again through a filter string.
		List<String> ids=this.list(Wrappers.<Hztj>lambdaQuery().eq(Hztj::getPid,id)).stream().map(f->f.getId()).collect(Collectors.toList());
		if(ids!=null && ids.size()>0) {
			StringBuffer stringBuffer = new StringBuffer();
			if(ids.size()==1){
				stringBuffer.append(";Q_id_S_EQ="+ids.get(0));
			}else if(ids.size()>1){
				// For ids [a, b] the loop builds ";Q_id_S_IN=a,a,b", because the first id is
				// appended once with the prefix and again after a comma.
				for (int i=0;i<ids.size();i++){
					if(i==0){
						stringBuffer.append(";Q_id_S_IN="+ids.get(i));
					}
					stringBuffer.append(","+ids.get(i));
				}
			}
			MyQueryMapperUtil<Hztj> qmu = new MyQueryMapperUtil<>();
			QueryWrapper queryWrapper = qmu.queryMapper(stringBuffer.toString(), "", Hztj.class);
			results = this.list(queryWrapper);
			return constructCatalogTree(results);
		}
		return results;
	}

	/**
	 * 构建目录树
	 * @param catalogs
	 * @return
	 */
	private List<Hztj> constructCatalogTree(List<Hztj> catalogs) {
		if(null==catalogs || catalogs.isEmpty()) {
			return new ArrayList<>();
		}else {

			int minLevel = Integer.MAX_VALUE;
			Map<String, List<Hztj>> childrenMap = new HashMap<>();

			for (Hztj catalog : catalogs) {
				String pid = catalog.getPid();
				// A pid that is blank or "-1" marks a row with no parent, so that row is never put
				// in a child list.
				if (StrUtil.isNotEmpty(pid)&&!("-1".equals(pid))) {
					childrenMap.computeIfAbsent(pid, k -> new ArrayList<>()).add(catalog);
				}
				//记录最小层级（顶级）
				if (catalog.getLevel() < minLevel) {
					minLevel = catalog.getLevel();
				}
			}
			// Child lists are ordered by Hztj's natural ordering, while the top-level rows keep
			// the order the query returned.
			childrenMap.values().forEach(Collections::sort);

			// A row gets children only if the row itself is in the input list; the lists are
			// shared references, so deeper levels also link up.
			for (Hztj catalog : catalogs) {
				String id = catalog.getId();
				if (StrUtil.isNotEmpty(id) && childrenMap.containsKey(id)) {
					catalog.setChildren(childrenMap.get(id));
				}
			}
			int finalMinLevel = minLevel;
			// Only rows at the smallest level are returned: for levels 1, 2, 2, 3 the level-1 rows
			// come back with the others nested beneath them, and a deeper row whose parent was not
			// fetched is dropped.
			return catalogs.stream().filter(catalog -> catalog.getLevel() == finalMinLevel).collect(Collectors.toList());
		}
	}

	@Override
	public void sort(String id, int sortType) {
		Hztj catalog = this.findOne(id);
		if(null==catalog) {
			return;
		}else {
			//查找同级的产品目录
			List<Hztj> sortCatalogs = this.list(Wrappers.<Hztj>lambdaQuery().eq(Hztj::getPid, catalog.getPid())
					.orderByAsc(Hztj::getSort));
			if (null != sortCatalogs && !sortCatalogs.isEmpty()) {
				// 查找数组下标
				int index = -1;
				for (int i = 0; i < sortCatalogs.size(); i++) {
					if (sortCatalogs.get(i).getId().equals(id)) {
						index = i;
						break;
					}
				}
				if (-1 == index) {
					return;
				}

				// Moving the first row up or to the top, or the last row down or to the bottom,
				// returns without writing anything.
				int size = sortCatalogs.size();
				// 上移,到头了不处理
				if (index == 0 && (sortType == 0 || sortType == 1)) {
					return;
				}

				// 下移，到头了不处理
				if (index == (size - 1) && (sortType == 2 || sortType == 3)) {
					return;
				}

				Hztj currentCatalog = sortCatalogs.get(index);
				// Top renumbers every sibling from 0: for sorts 1, 2, 3 with the third selected,
				// that row becomes 0 and the others become 1 and 2 in their order.
				if (0 == sortType) { // 顶置
					// 把每个下标小于index的元素序号+1
					int sortIndex = 0;
					currentCatalog.setSort(sortIndex++);
					for (int i = 0; i < size; i++) {
						if (i != index) {
							Hztj scatalog = sortCatalogs.get(i);
							scatalog.setSort(sortIndex++);
						}
					}
				} else if (1 == sortType) { // 上移
					// Up and down swap sort values with the neighbouring row and leave every other
					// row as it is.
					Hztj prevCatalog = sortCatalogs.get(index - 1);
					int tempSort = currentCatalog.getSort();
					currentCatalog.setSort(prevCatalog.getSort());
					prevCatalog.setSort(tempSort);
				} else if (2 == sortType) { // 下移
					Hztj nextCatalog = sortCatalogs.get(index + 1);
					int tempSort = currentCatalog.getSort();
					currentCatalog.setSort(nextCatalog.getSort());
					nextCatalog.setSort(tempSort);
				} else if (3 == sortType) { // 至于底部
					// 把每个下标大于index的元素序号-1
					int sortIndex = 0;
					// Bottom gives the other siblings 0 to size-2 in their current order and the
					// selected row size-1.
					for (int i = 0; i < size; i++) {
						if (i != index) {
							Hztj scatalog = sortCatalogs.get(i);
							scatalog.setSort(sortIndex++);
						}
					}
					currentCatalog.setSort(sortIndex);
				}

				// All siblings are written back, including unchanged ones; any other sortType also
				// reaches this call, with no values changed.
				saveOrUpdateBatch(sortCatalogs);
			}else{
				return;
			}
		}
	}

	@Override
	public void setDefault(String id) {
		Hztj rcf = this.findOne(id);
		LambdaUpdateWrapper<Hztj> updateMapper = new LambdaUpdateWrapper<>();
		// The flag is cleared on every sibling first and then set on this record, so it ends up
		// the only default under its parent; the reverse order would clear it again.
		updateMapper.eq(Hztj::getPid, rcf.getPid()).set(Hztj::getIsDefault, 0);
		this.update(updateMapper);
		rcf.setIsDefault(1);
		this.saveOrUpdate(rcf);
	}
	@Override
	public int queryMaxSortByPid(String pid) {
		Integer maxSort = baseMapper.queryMaxSortByParentId(pid);
		// 无同级目录时返回0
		return maxSort == null ? 0 : maxSort;
	}
	@Override
	public List<Hztj> queryByFilterNoTree(String filterParam, String sortParam) throws Exception {
		MyQueryMapperUtil<Hztj> qmu = new MyQueryMapperUtil<>();
		QueryWrapper queryWrapper = qmu.queryMapper(filterParam, sortParam, Hztj.class);
		List<Hztj> results = this.list(queryWrapper);
		return results;
	}

	@Override
	public void cancelSetDefault(String id) {
		Hztj rcf = this.findOne(id);
		// Only this record's flag is cleared, so its parent can be left with no default.
		rcf.setIsDefault(0);
		this.saveOrUpdate(rcf);
	}
}
