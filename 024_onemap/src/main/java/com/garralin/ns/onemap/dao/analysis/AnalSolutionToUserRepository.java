/*
 * Repository for rows that link a solution to a user or to departments. It offers counts and
 * single-row lookups.
 */
package com.garralin.ns.onemap.dao.analysis;

import com.garralin.ns.onemap.domain.analysis.AnalSolution2User;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;

/**
 * 分析方案-人员关联
 */
public interface AnalSolutionToUserRepository extends CrudRepository<AnalSolution2User, String>, JpaSpecificationExecutor<AnalSolution2User> {
	
	/**
	 * Counts rows whose user column equals the argument exactly.
	 */
	@Query("select count(u) from AnalSolution2User u where u.user=?1")
    int hasExits1(String user);
	
	@Query("select count(u) from AnalSolution2User u where u.department=?1")
	int hasExits2(String department);
	
	@Query("select u from AnalSolution2User u where u.solutionid=?1")
	AnalSolution2User findOneBySolutionId(String solutionid);
	
	@Query("select u from AnalSolution2User u where u.user=?1")
	AnalSolution2User findOneByUser(String user);
	
	/**
	 * Native query. It splits the comma-separated f_department into one row per id, so a row
	 * holding "a,b" is found for "b".
	 */
	@Query(value="select * from (select u.*, regexp_split_to_table(u.f_department,',') as depid from tb_biz_analsolution_user u ) t where depid=?1", nativeQuery = true)
	AnalSolution2User findOneByDepartment(String department);
}
