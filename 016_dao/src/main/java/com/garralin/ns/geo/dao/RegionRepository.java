/*
 * Spring Data JPA read queries over the Region hierarchy, where pcode holds the parent's code and
 * level marks the tier. Most methods select through constructor expressions, loading id, name,
 * code, pcode and level, plus the bounding box and sometimes head. Filters are either exact
 * equality or LIKE patterns whose wildcards the caller supplies. Only the SELECT u queries and
 * queryShapeByCode reach the geometry. queryRegionByCode is overloaded: one form matches by code
 * alone, and the other also requires a matching level.
 */
package com.garralin.ns.geo.dao;

import com.garralin.ns.geo.domain.Region;
import org.locationtech.jts.geom.Geometry;

import java.util.List;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;

/**
 * Keyed by a String id; CrudRepository and JpaSpecificationExecutor add the generic save, find and
 * Specification-based queries.
 */
public interface RegionRepository extends CrudRepository<Region, String>,
		JpaSpecificationExecutor<Region> {
	
	/**
	 * Unlike queryallLevel1Region, this also fixes the code to 450000, so it returns only the
	 * level-1 rows with that code; an empty list means no such row exists.
	 */
	@Query("SELECT new Region(u.id,u.name,u.code,u.pcode,u.level) FROM Region u where u.level = 1 and u.code ='450000' order by u.code")
	List<Region> queryLevel1Region();
	
	/*查询下级行政区*/
	@Query("SELECT new Region(u.id,u.name,u.code,u.pcode,u.level,u.xmin,u.ymin,u.xmax,u.ymax,u.head) FROM Region u where u.pcode = ?1  order by u.code")
	List<Region> queryRegionByPCode(String pcode);
	
	/*查询某级的行政区*/
	@Query("SELECT new Region(u.id,u.name,u.code,u.pcode,u.level,u.xmin,u.ymin,u.xmax,u.ymax,u.head) FROM Region u where u.pcode = ?1 and u.level = ?2 order by u.code")
	List<Region> queryRegionByPCodeAndLevel(String pcode,Integer level);
	
	//查询所有的下级
	@Query("SELECT new Region(u.id,u.name,u.code,u.pcode,u.level,u.xmin,u.ymin,u.xmax,u.ymax) FROM Region u where ( u.code like ?1 or u.pcode ='-1' ) order by u.code")
	List<Region> queryAllRegionsByPCode(String code);
	/*只查询基本字段*/
	@Query("SELECT new Region(u.id,u.name,u.code,u.pcode,u.level) FROM Region u where u.pcode = ?1 or u.code = ?2  order by u.code,u.level")
	List<Region> queryPACRegionByPCode(String pcode,String code);

	/*根据code查询一条记录*/
	@Query("SELECT new Region(u.id,u.name,u.code,u.pcode,u.level,u.xmin,u.ymin,u.xmax,u.ymax,u.head) FROM Region u where u.code = ?1")
	Region queryRegionByCode(String code);

	/*根据code,level查询一条记录*/
	@Query("SELECT new Region(u.id,u.name,u.code,u.pcode,u.level,u.xmin,u.ymin,u.xmax,u.ymax,u.head) FROM Region u where u.code = ?1 and u.level = ?2")
	Region queryRegionByCode(String code, Integer level);
	
	/*根据code查询一条省市县的记录*/
	@Query("SELECT new Region(u.id,u.name,u.code,u.pcode,u.level,u.xmin,u.ymin,u.xmax,u.ymax,u.head) FROM Region u where u.code = ?1 and u.level in (1,2,3)")
	Region querySsxRegionByCode(String code);
	
	/*查最高两级，省市*/
	@Query("SELECT new Region(u.id,u.name,u.code,u.pcode,u.level,u.xmin,u.ymin,u.xmax,u.ymax,u.head) FROM Region u where u.level = 1 or u.level = 2 order by u.level,u.code")
	List<Region> queryRegionLevel1andLevel2();
	
	/* 查询省级 */
	@Query("SELECT new Region(u.id,u.name,u.code,u.pcode,u.level,u.xmin,u.ymin,u.xmax,u.ymax,u.head)  FROM Region u where u.pcode like ?1")
	List<Region> queryProviceBypCode(String pcode);
	
	/* 查询其下级且根据关键字 */
	@Query("SELECT u FROM Region u where u.pcode like ?1 and u.name like ?2")
	List<Region> queryProviceBypKeyWord(String pcode, String name);
	
	// 查询一级区域
	@Query("SELECT new Region(u.id,u.name,u.code,u.pcode,u.level) FROM Region u where u.level = 1 order by u.code")
	List<Region> queryallLevel1Region();
	
	/* 查询所有区域 */
	@Query("SELECT new Region(u.id,u.name,u.code,u.pcode,u.level,u.xmin,u.ymin,u.xmax,u.ymax) FROM Region u order by u.level,u.code")
	List<Region> queryAllRegion();
	
	/**
	 * Levels 1 to 3 only, ordered by level and then code, so each tier comes out as a contiguous
	 * block; head is not selected.
	 */
	@Query("SELECT new Region(u.id,u.name,u.code,u.pcode,u.level,u.xmin,u.ymin,u.xmax,u.ymax) FROM Region u where u.level in (1,2,3) order by u.level,u.code")
	List<Region> querySsxRegion();
	
	/**
	 * Returns just the geometry column; the result is null when no row has the code, and Spring
	 * Data throws when several rows do.
	 */
	@Query("SELECT u.shape FROM Region u where u.code = ?1")
	Geometry queryShapeByCode(String code);

	/* 查询某个级别的图层 */
	@Query("SELECT u FROM Region u where u.level in (?1) order by u.level,u.code")
	List<Region> queryAllData(List<Integer> levels);
	/* 根据关键字查找某个层的图层 */
	@Query("SELECT u FROM Region u where u.name like ?1 and u.level in (?2) order by u.level,u.code")
	List<Region> queryAllDataBypKeyWord(String key,List<Integer> levels);

	/**
	 * Counts direct children only; zero means the pcode has none.
	 */
	@Query("SELECT count(u) FROM Region u where u.pcode = ?1")
	int queryCountByPcode(String pcode);
	
	//查询所有的下级
	@Query("SELECT new Region(u.id,u.name,u.code,u.pcode,u.level,u.xmin,u.ymin,u.xmax,u.ymax,u.head) FROM Region u where u.pcode like ?1 order by u.code")
	List<Region> queryAllRegionsByPCode2(String pcode);
	
	/**
	 * Like queryAllRegionsByPCode2 but limited to levels 1 to 3; ?1 needs its own wildcard, e.g.
	 * '45%' keeps rows whose parent code starts with 45.
	 */
	@Query("SELECT new Region(u.id,u.name,u.code,u.pcode,u.level,u.xmin,u.ymin,u.xmax,u.ymax,u.head) FROM Region u where u.pcode like ?1 and u.level in (1,2,3) order by u.code")
	List<Region> querySsxRegionsByPCode(String pcode);
	
	/**
	 * LIKE on name: without % in the argument this acts as an exact match, and '%x%' finds names
	 * containing x.
	 */
	@Query("SELECT new Region(u.id,u.name,u.code,u.pcode,u.level,u.xmin,u.ymin,u.xmax,u.ymax,u.head) FROM Region u where u.name like ?1 order by u.code asc")
	List<Region> queryByName(String name);


	/**
	 * LIKE on code, sorted by ascending string order: '4501%' returns every code beginning with
	 * 4501, and a shorter code sorts before any longer code that extends it.
	 */
	@Query("SELECT new Region(u.id,u.name,u.code,u.pcode,u.level,u.xmin,u.ymin,u.xmax,u.ymax,u.head) FROM Region u where u.code like ?1 order by u.code asc")
	List<Region> queryByCode(String code);

	/**
	 * Both arguments are LIKE patterns joined with AND, e.g. ('45%', '%x%') keeps rows whose code
	 * starts with 45 and whose name contains x.
	 */
	@Query("SELECT new Region(u.id,u.name,u.code,u.pcode,u.level,u.xmin,u.ymin,u.xmax,u.ymax,u.head) FROM Region u where u.code like ?1 and u.name like ?2 order by u.code asc")
	List<Region> queryByCodeAndName(String code,String name);

}
