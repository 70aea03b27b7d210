/*
 * Stores a user's collected data classifies. A bulk delete removes one user–classify pair, and a
 * specification lookup finds a single record.
 */
package com.garralin.ns.sys.dao.cfg;

import com.garralin.ns.sys.domain.cfg.PersonCollection;

import java.util.Optional;

import org.springframework.data.jpa.domain.Specification;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;
import org.springframework.transaction.annotation.Transactional;

@Transactional
public interface PersonCollectionRepository extends CrudRepository<PersonCollection, String>,
        JpaSpecificationExecutor<PersonCollection> {

	/**
	 * Bulk delete of one user's collection of one data classify; it runs outside the persistence
	 * context, so already loaded entities are not updated.
	 */
	@Modifying
	@Query("delete from PersonCollection t where t.usrId = ?1 and t.dataClassifyId = ?2")
	void deletePersonCollectionByIds(String usrId, String dataClassifyId);

	/**
	 * Specification lookup with a raw Specification; it is empty when nothing matches, and Spring
	 * Data throws when more than one row matches.
	 */
	Optional<PersonCollection> findOne(Specification spec);
}
