/*
 * Spring Data repository for FactorItem entities; it adds one JPQL listing query to the inherited
 * CRUD and specification queries.
 */
package com.garralin.ns.onemap.dao.sitinganalysis;

import com.garralin.ns.onemap.domain.sitinganalysis.FactorItem;

import java.util.List;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;

public interface FactorItemRepository extends CrudRepository<FactorItem,String>, JpaSpecificationExecutor<FactorItem> {

    /**
     * Rows with an empty featureclassId are left out. In JPQL a null featureclassId also fails the
     * <> test, so those rows are dropped too.
     */
    @Query("select t from FactorItem t where t.featureclassId <> '' order by t.order")
    List<FactorItem> findAllOrderByOrder();


}
