/*
 * Declares the operations on Hztj records that form a parent/child tree: saving with name checks,
 * finding and deleting, filtered queries returned as a tree or as a flat list, reordering among
 * siblings, and setting or clearing a default flag.
 */
package com.garralin.ns.hztj.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.hztj.domain.Hztj;

import java.util.List;

public interface HztjService extends IService<Hztj> {
	Hztj saveOne(Hztj rsClassify) throws Exception;

	Hztj findOne(String id);

	void deleteOne(String id);

	List<Hztj> queryByFilter(String filterParam,String sortParam) throws Exception;

	List<Hztj> queryByFilter(String id) throws Exception;

	/**
	 * 产品目录排序
	 * @param id 产品目录ID
	 * @param sortType 排序方式， 0-顶置  1-上移   2-下移 3:至于底部
	 */
	void sort(String id, int sortType);

	void setDefault(String id);

	int queryMaxSortByPid(String pid);

	List<Hztj> queryByFilterNoTree(String filterParam, String sortParam) throws Exception;

	void cancelSetDefault(String id);

}
