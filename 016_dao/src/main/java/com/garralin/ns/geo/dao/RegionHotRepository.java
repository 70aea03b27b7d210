/*
 * Spring Data JPA repository for the RegionHot administrative hierarchy, where each row's pcode
 * holds its parent's code, so child lookups filter on pcode and subtree lookups use LIKE patterns
 * that the caller builds with its own wildcards. Most reads use constructor expressions, so only
 * the listed columns are loaded. The SELECT u queries return whole entities, and queryShapeByCode
 * returns only the geometry. The interface-level @Transactional wraps each method call in a
 * transaction, which the @Modifying bulk update needs in order to run.
 */
package com.garralin.ns.geo.dao;

import com.garralin.ns.geo.domain.RegionHot;
import org.locationtech.jts.geom.Geometry;

import java.util.List;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;
import org.springframework.transaction.annotation.Transactional;

/**
 * Keyed by a String id; CrudRepository and JpaSpecificationExecutor add generic save, find and
 * Specification queries beside the declared ones.
 */
@Transactional
public interface RegionHotRepository extends CrudRepository<RegionHot, String>,
		JpaSpecificationExecutor<RegionHot> {
	/*查询下级行政区*/
	@Query("SELECT new RegionHot(u.id,u.name,u.code,u.pcode,u.level,u.xmin,u.ymin,u.xmax,u.ymax,u.head) FROM RegionHot u where u.pcode = ?1  order by u.code")
	List<RegionHot> queryRegionByPCode(String pcode);
	//查询所有的下级
	@Query("SELECT new RegionHot(u.id,u.name,u.code,u.pcode,u.level,u.xmin,u.ymin,u.xmax,u.ymax) FROM RegionHot u where ( u.code like ?1 or u.pcode ='-1' ) and u.code !='000000' and u.code !='000001' order by u.code")
	List<RegionHot> queryAllRegionsByPCode(String code);
	/*只查询基本字段*/
	@Query("SELECT new RegionHot(u.id,u.name,u.code,u.pcode,u.level) FROM RegionHot u where u.pcode = ?1 or u.code = ?2  order by u.code,u.level")
	List<RegionHot> queryPACRegionByPCode(String pcode,String code);
	/*根据code查询一条记录*/
	@Query("SELECT new RegionHot(u.id,u.name,u.code,u.pcode,u.level,u.xmin,u.ymin,u.xmax,u.ymax,u.head) FROM RegionHot u where u.code = ?1")
	RegionHot queryRegionByCode(String code);
	/*根据code查询一条省市县的记录*/
	@Query("SELECT new RegionHot(u.id,u.name,u.code,u.pcode,u.level,u.xmin,u.ymin,u.xmax,u.ymax,u.head) FROM RegionHot u where u.code = ?1 and u.level in (1,2,3)")
	RegionHot querySsxRegionByCode(String code);
	/*查最高两级，省市*/
	@Query("SELECT new RegionHot(u.id,u.name,u.code,u.pcode,u.level,u.xmin,u.ymin,u.xmax,u.ymax,u.head) FROM RegionHot u where u.level = 1 or u.level = 2 order by u.level,u.code")
	List<RegionHot> queryRegionLevel1andLevel2();
	/* 查询省级 */
	@Query("SELECT new RegionHot(u.id,u.name,u.code,u.pcode,u.level,u.xmin,u.ymin,u.xmax,u.ymax,u.head) FROM RegionHot u where u.pcode like ?1")
	List<RegionHot> queryProviceBypCode(String pcode);
	/* 查询其下级且根据关键字 */
	@Query("SELECT u FROM RegionHot u where u.pcode like ?1 and u.name like ?2")
	List<RegionHot> queryProviceBypKeyWord(String pcode,String name);
	// 查询一级区域
	@Query("SELECT new RegionHot(u.id,u.name,u.code,u.pcode,u.level) FROM RegionHot u where u.level = 1 order by u.code")
	List<RegionHot> queryallLevel1Region();
	/* 查询所有区域 */
	@Query("SELECT new RegionHot(u.id,u.name,u.code,u.pcode,u.level,u.xmin,u.ymin,u.xmax,u.ymax) FROM RegionHot u order by u.level,u.code")
	List<RegionHot> queryAllRegion();
	/**
	 * Restricted to levels 1 to 3 and sorted by level and then code, so every level-1 row comes
	 * before any level-2 row; head is not selected, so the nine-argument constructor is used.
	 */
	@Query("SELECT new RegionHot(u.id,u.name,u.code,u.pcode,u.level,u.xmin,u.ymin,u.xmax,u.ymax) FROM RegionHot u where u.level in (1,2,3) order by u.level,u.code")
	List<RegionHot> querySsxRegion();
	/**
	 * Single-result method: it returns null when no row has the code, and Spring Data throws if
	 * several rows share it.
	 */
	@Query("SELECT u.shape FROM RegionHot u where u.code = ?1")
	Geometry queryShapeByCode(String code);
	/* 查询某个级别的图层 */
	@Query("SELECT u FROM RegionHot u where u.level in (?1) order by u.level,u.code")
	List<RegionHot> queryAllData(List<Integer> levels);
	/* 根据关键字查找某个层的图层 */
	@Query("SELECT u FROM RegionHot u where u.name like ?1 and u.level in (?2) order by u.level,u.code")
	List<RegionHot> queryAllDataBypKeyWord(String key,List<Integer> levels);

	/**
	 * Zero means no row names this pcode as its parent, so the count can serve as a leaf test.
	 */
	@Query("SELECT count(u) FROM RegionHot u where u.pcode = ?1")
	int queryCountByPcode(String pcode);
	//查询所有的下级
	@Query("SELECT new RegionHot(u.id,u.name,u.code,u.pcode,u.level,u.xmin,u.ymin,u.xmax,u.ymax,u.head) FROM RegionHot u where u.pcode like ?1 order by u.code")
	List<RegionHot> queryAllRegionsByPCode2(String pcode);
	/**
	 * Same filter as queryAllRegionsByPCode2 but limited to levels 1 to 3; ?1 must carry its own
	 * wildcard, e.g. '45%' matches every row whose pcode starts with 45.
	 */
	@Query("SELECT new RegionHot(u.id,u.name,u.code,u.pcode,u.level,u.xmin,u.ymin,u.xmax,u.ymax,u.head) FROM RegionHot u where u.pcode like ?1 and u.level in (1,2,3) order by u.code")
	List<RegionHot> querySsxRegionsByPCode(String pcode);
	/**
	 * The name is matched with LIKE, so an argument without % behaves as an exact match, while
	 * '%x%' finds names containing x.
	 */
	@Query("SELECT new RegionHot(u.id,u.name,u.code,u.pcode,u.level,u.xmin,u.ymin,u.xmax,u.ymax,u.head) FROM RegionHot u where u.name like ?1 order by u.code asc")
	List<RegionHot> queryByName(String name);

	/**
	 * Bulk JPQL update: it returns the number of rows changed (0 when no id matches) and bypasses
	 * the persistence context, so RegionHot instances already loaded keep their old values; head
	 * and shape are left untouched.
	 */
	@Modifying
	@Query("update RegionHot set name = ?2,code=?3,pcode=?4,level=?5," +
			"xmin=?6,ymin=?7,xmax=?8,ymax=?9 where id = ?1")
	int updateRegionHot(String id, String name, String code, String pcode, int level, Double xmin, Double ymin, Double xmax, Double ymax);

}
