/*
 * Spring Data JPA queries over RegionOrigin rows, which carry pinyin, isDirect, level and a
 * geometry column and link to parents through pcode. The constructor-expression queries load only
 * the attribute columns. queryRegionGeoByCode and queryAllSimpleShapeByProvince return full
 * entities. The point lookup parses a WKT string in SRID 4490 and keeps rows whose geometry
 * contains it at exactly one level; as a single-result method it throws if more than one row
 * matches.
 */
package com.garralin.ns.geo.dao;

import com.garralin.ns.geo.domain.RegionOrigin;

import java.util.List;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.PagingAndSortingRepository;

/**
 * Ids here are Long, and PagingAndSortingRepository adds paged and sorted findAll.
 */
public interface RegionOriginRepository extends PagingAndSortingRepository<RegionOrigin, Long>,
		JpaSpecificationExecutor<RegionOrigin> {
	
	
	//查询树根
	@Query("SELECT new RegionOrigin(u.name,u.code,u.pcode,u.xmin,u.ymin,u.xmax,u.ymax,u.pinyin,u.head,u.level,u.isDirect) FROM RegionOrigin u where u.code='000001'")
	RegionOrigin queryRootLevel();
	
	//查询一级节点
	@Query("SELECT new RegionOrigin(u.name,u.code,u.pcode,u.xmin,u.ymin,u.xmax,u.ymax,u.pinyin,u.head,u.level,u.isDirect) FROM RegionOrigin u where u.level=1 order by u.code")
	List<RegionOrigin> queryTopLevel();
	
	//查询下一级节点
	@Query("SELECT new RegionOrigin(u.name,u.code,u.pcode,u.xmin,u.ymin,u.xmax,u.ymax,u.pinyin,u.head,u.level,u.isDirect) FROM RegionOrigin u where u.pcode=?1 order by u.code")
	List<RegionOrigin> queryNextLevel(String pcode);
	
	
	/**
	 * Returns null when no row has the code and throws if several do.
	 */
	@Query("SELECT new RegionOrigin(u.name,u.code,u.pcode,u.xmin,u.ymin,u.xmax,u.ymax,u.pinyin,u.head,u.level,u.isDirect) FROM RegionOrigin u where u.code=?1")
	RegionOrigin queryRegion(String code);
	
	//查询某坐标所在指定层级的节点
	@Query("SELECT new RegionOrigin(u.name,u.code,u.pcode,u.xmin,u.ymin,u.xmax,u.ymax,u.pinyin,u.head,u.level,u.isDirect) FROM RegionOrigin u where st_contains(u.geometry,st_geometryfromtext(?1,4490))=true and (u.level=?2)")
	RegionOrigin queryRegionByGeomAndLevels(String wkt,int level);

	//查询某code所有信息
	@Query("SELECT u FROM RegionOrigin u where u.code=?1")
	RegionOrigin queryRegionGeoByCode(String code);

	/**
	 * Code prefix match: the caller passes the pattern, e.g. '45%' returns every row whose code
	 * starts with 45.
	 */
	@Query("select u from RegionOrigin  u where u.code like ?1")
	List<RegionOrigin> queryAllSimpleShapeByProvince(String code);

}
