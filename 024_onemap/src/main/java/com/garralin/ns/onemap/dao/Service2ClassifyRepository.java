/*
 * Spring Data repository for service-to-classification link rows keyed by String. It offers JPQL
 * lookups by classification and service id, plus a native recursive query over a region table.
 */
package com.garralin.ns.onemap.dao;

import com.garralin.ns.onemap.domain.Service2Classify;

import java.util.List;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;

public interface Service2ClassifyRepository extends CrudRepository<Service2Classify, String>, JpaSpecificationExecutor<Service2Classify>
{
	@Query("select u from Service2Classify u where u.clsId=?1")
	List<Service2Classify> findService2ClassifysByClsId(String clsid);
	
	/**
	 * Counts link rows for one service and classification pair. A result above 0 means the pair is
	 * already linked.
	 */
	@Query("select count(u) from Service2Classify u where u.svrId=?1 and u.clsId=?2 ")
    int hasExists(String svridServiceid,String clsId);
	
	 @Query("select u from Service2Classify u where u.svrId=?1 and u.clsId=?2 ")
	 List<Service2Classify> queryBySvrClsId(String svrId,String clsId);
	
	@Query("select u.svrId from Service2Classify u where  u.clsId=?1 ")
	List<String> querySvrIdByClsId(String clsId);
	
    /**
     * Starts at the region whose f_code equals the code, then keeps joining the region whose
     * f_code equals the current row's f_pcode, climbing the parent chain. Names come back ordered
     * by f_id. A code with no match yields an empty list.
     */
    @Query(value ="with RECURSIVE r as ( " + 
    		"select t.* from tbime_region t  where t.f_code = ?1 " + 
    		"union all" + 
    		" select k.* from tbime_region k ,r  where k.f_code= r.f_pcode )" + 
    		"select r.f_name from r order by r.f_id" ,nativeQuery = true)
	List queryFullNameBycode(String code);

}
