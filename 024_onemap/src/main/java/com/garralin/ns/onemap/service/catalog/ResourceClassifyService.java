/*
 * Keeps a tree of resource classification records that are stored through
 * ResouceClassifyRepository. Saving a new record gives it the next sort value among its siblings
 * and a level one deeper than its parent. A save is rejected when the name is blank or when the
 * name is already used under the same parent. Queries return either the flat list or a tree, built
 * by linking children to parents by pid and taking the shallowest level as roots. Reordering
 * renumbers every sibling, and setDefault clears the flag under the parent before setting it on
 * one record.
 */
package com.garralin.ns.onemap.service.catalog;

import com.garralin.ns.common.support.query.QueryParamUtil;
import com.garralin.ns.common.support.query.QuerySpecification;
import com.garralin.ns.onemap.dao.catalog.ResouceClassifyRepository;
import com.garralin.ns.onemap.domain.catalog.ResouceClassify;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ResourceClassifyService {
	private final Logger logger = LoggerFactory.getLogger(ResourceClassifyService.class);

	@Autowired
	ResouceClassifyRepository resouceClassifyDao;

	/**
	 * The order of checks matters: sort and level are filled before validation, so a rejected new
	 * record may already carry them on the caller's object.
	 */
	public ResouceClassify saveOne(ResouceClassify rsClassify) throws Exception {
		// Only new records (blank id) get sort and level here, and an update keeps what the caller
		// sent. Example: siblings with sorts 1, 2 and 5 give 6, and no siblings gives a null max,
		// so the result is 1.
		if (StringUtils.isBlank(rsClassify.getId())) {
			Integer maxSort = resouceClassifyDao.queryMaxSortByParentId(rsClassify.getPid());
			if (maxSort == null) {
				maxSort = 0;
			}
			rsClassify.setSort(maxSort + 1);
			// Level 1 is the fallback when pid is blank or names no stored record. Otherwise the
			// level is the parent's plus one, so a child of a level-2 record gets 3.
			rsClassify.setLevel(1);

			if (StringUtils.isNotBlank(rsClassify.getPid())) {
				ResouceClassify pRsClassify = resouceClassifyDao.findById(rsClassify.getPid()).orElse(null);
				if (pRsClassify != null) {
					rsClassify.setLevel(pRsClassify.getLevel() + 1);
				}
			}
		}

		if (StringUtils.isBlank(rsClassify.getName())) {
			String message = "名称不能为空";
			throw new Exception(message);
		}

		// 同一级目录下，名称不能重复
		String filterParam = "Q_name_S_EQ=" + rsClassify.getName();
		// Without a pid, the filter checks the name against every record, not only the top ones.
		if (StringUtils.isNotBlank(rsClassify.getPid())) {
			filterParam += ";Q_pid_S_EQ=" + rsClassify.getPid();
		}
		long nameCount = resouceClassifyDao.count(new QuerySpecification(filterParam));
		// 如果是修改，则当前更新对象的名称不算重复
		if (StringUtils.isNotBlank(rsClassify.getId())) {
			// On update, the stored record itself is not counted when it already matches the filter.
			ResouceClassify stored = resouceClassifyDao.findById(rsClassify.getId()).orElse(null);
			// Example: updating X without changing its name A under the same parent counts 1,
			// which becomes 0, and the save passes. Renaming X to an existing sibling name B
			// counts 1 and stays 1, so the save is rejected.
			if (stored != null && rsClassify.getName().equals(stored.getName())
					&& (StringUtils.isBlank(rsClassify.getPid()) || rsClassify.getPid().equals(stored.getPid()))) {
				nameCount -= 1;
			}
		}
		if (nameCount > 0) {
			String message = "同一级目录下名称不能重复，名称【" + rsClassify.getName() + "】已存在!";
			throw new Exception(message);
		}

		return resouceClassifyDao.save(rsClassify);
	}

	public ResouceClassify findOne(String id) {
		return resouceClassifyDao.findById(id).orElse(null);
	}

	public void deleteOne(String id) {
		resouceClassifyDao.deleteById(id);
	}

	/**
	 * Returns the repository's raw max, which can be null when the parent has no children;
	 * queryMaxSortByPid maps that to 0.
	 */
	public Integer queryCatalogMaxSortByPid(String pid) {
		return resouceClassifyDao.queryMaxSortByParentId(pid);
	}

	public List<ResouceClassify> queryByFilter(String filterParam, String sortParam) {
		List<ResouceClassify> results = resouceClassifyDao.findAll(new QuerySpecification(filterParam),
				QueryParamUtil.parseSortParams(sortParam));
		return constructCatalogTree(results);
	}

	/**
	 * Builds the tree in place on the fetched entities. Children are grouped by pid, each group is
	 * sorted by the entity's natural ordering, and the group is attached to the record whose id
	 * equals that pid. Only records at the smallest level found become roots, so a deeper record
	 * whose parent is absent from the list is dropped. Example: levels 2, 3 and 3 give minLevel 2.
	 * Roots keep query order, and an empty input returns an empty list.
	 */
	private List<ResouceClassify> constructCatalogTree(List<ResouceClassify> catalogs) {
		int minLevel = 999999;
		Map<String, List<ResouceClassify>> mapParam = new HashMap<String, List<ResouceClassify>>();
		for (ResouceClassify catalog : catalogs) {
			String key = catalog.getPid();
			// A blank or -1 pid marks a top record, so it never joins any child group.
			if (StringUtils.isEmpty(key) || key.equals("-1")) {
				// do nothing
			} else if (mapParam.containsKey(key)) {
				mapParam.get(key).add(catalog);
			} else {
				List<ResouceClassify> initCatalog = new ArrayList<ResouceClassify>();
				initCatalog.add(catalog);
				mapParam.put(key, initCatalog);
			}
			if (catalog.getLevel() < minLevel) {
				minLevel = catalog.getLevel();
			}
		}

		for (String key : mapParam.keySet()) {
			List<ResouceClassify> myCatalogs = mapParam.get(key);
			Collections.sort(myCatalogs);
		}

		List<ResouceClassify> results = new ArrayList<ResouceClassify>();
		for (ResouceClassify catalog : catalogs) {
			String key = catalog.getId();
			if (StringUtils.isEmpty(key)) {
				// do nothing
			} else if (mapParam.containsKey(key)) {
				// Records without children in this list keep whatever children value they already
				// had.
				catalog.setChildren(mapParam.get(key));
			}
		}

		for (ResouceClassify catalog : catalogs) {
			if (catalog.getLevel() == minLevel) {
				results.add(catalog);
			}
		}

		return results;
	}

	/**
	 * Renumbers all siblings under the record's parent from 0 so that the record moves. The list
	 * order from queryByParentId is taken as the current order, and indexOf relies on the entity's
	 * equals to find the record.
	 */
	public void sort(String id, int sortType) {
		// 0置顶、1上移、2下移、3置底
		ResouceClassify catalog = resouceClassifyDao.findById(id).orElse(null);
		List<ResouceClassify> sortCatalogs = resouceClassifyDao.queryByParentId(catalog.getPid());
		if (null == sortCatalogs)
			return;
		int index = sortCatalogs.indexOf(catalog);
		if (-1 == index)
			return;

		int size = sortCatalogs.size();
		// Moving the first record up or to the top, or the last record down or to the bottom,
		// changes nothing, so the method returns without saving.
		if (index == 0 && (sortType == 0 || sortType == 1)) {
			return;
		}
		if (index == size - 1 && (sortType == 3 || sortType == 2)) {
			return;
		}

		if (0 == sortType) {
			int sortIndex = 0;
			catalog.setSort(sortIndex++);
			for (int i = 0; i < size; i++) {
				if (i != index) {
					ResouceClassify scatalog = sortCatalogs.get(i);
					scatalog.setSort(sortIndex++);
				}
			}
		} else if (1 == sortType) {
			// Example with A, B, C and C at index 2: A gets 0 and B gets 1. C then gets 1 and B is
			// rewritten to 2, giving A, C, B.
			int sortIndex = 0;
			for (int i = 0; i < size; i++) {
				ResouceClassify scatalog = sortCatalogs.get(i);
				if (i == index) {
					scatalog.setSort(sortIndex - 1);
					scatalog = sortCatalogs.get(i - 1);
				}
				scatalog.setSort(sortIndex++);
			}
		} else if (2 == sortType) {
			// Example with A, B, C and A at index 0: A's slot is skipped forward, so A gets 1. B
			// gets 0 through sortIndex minus 2 and C gets 2, giving B, A, C.
			int sortIndex = 0;
			for (int i = 0; i < size; i++) {
				ResouceClassify scatalog = sortCatalogs.get(i);
				if (i == index) {
					sortIndex++;
				} else if (i == index + 1) {
					scatalog.setSort(sortIndex - 2);
					continue;
				}

				scatalog.setSort(sortIndex++);
			}
		} else {
			// The other records get 0 to size-2 in list order, and the moved record gets size-1.
			int sortIndex = 0;
			for (int i = 0; i < size; i++) {
				if (i != index) {
					ResouceClassify scatalog = sortCatalogs.get(i);
					scatalog.setSort(sortIndex++);
				}
			}
			catalog.setSort(sortIndex++);
		}
		// Every sibling is saved, including those whose value did not change.
		resouceClassifyDao.saveAll(sortCatalogs);
	}

	/**
	 * The clearing must run first, because running it after would also clear the record just made
	 * default.
	 */
	public void setDefault(String id) {
		ResouceClassify rcf = resouceClassifyDao.findById(id).orElse(null);
		// 首先设置父目录下所有默认目录为空
		resouceClassifyDao.updateDefaultByPid(0, rcf.getPid());
		// 设置id对应的目录为默认目录
		resouceClassifyDao.updateDefaultById(1, id);
	}

	public int queryMaxSortByPid(String pid) {
		Integer maxSort = resouceClassifyDao.queryMaxSortByParentId(pid);
		return maxSort == null ? 0 : maxSort;
	}

	/**
	 * Runs the same query as queryByFilter but returns the flat list without linking children.
	 */
	public List<ResouceClassify> queryByFilterNoTree(String filterParam, String sortParam) {
		List<ResouceClassify> results = resouceClassifyDao.findAll(new QuerySpecification(filterParam),
				QueryParamUtil.parseSortParams(sortParam));
		return results;
	}

	public void cancelSetDefault(String id) {
		resouceClassifyDao.updateDefaultById(0, id);
	}
}
