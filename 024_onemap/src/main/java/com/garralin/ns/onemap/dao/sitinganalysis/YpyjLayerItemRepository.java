/*
 * Spring Data repository for YpyjLayerItem entities, adding two listings sorted by the order field
 * to CRUD and specification methods.
 */
package com.garralin.ns.onemap.dao.sitinganalysis;

import com.garralin.ns.onemap.domain.sitinganalysis.YpyjLayerItem;

import java.util.List;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;

public interface YpyjLayerItemRepository extends CrudRepository<YpyjLayerItem,String>, JpaSpecificationExecutor<YpyjLayerItem> {

    /**
     * Returns every row, ascending by order.
     */
    @Query("select t from YpyjLayerItem t  order by t.order")
    List<YpyjLayerItem> findAllOrderByOrder();

    /**
     * Binds the id list to the IN clause. Results follow the order field, not the sequence of the
     * given ids, and ids with no row are skipped.
     */
    @Query("select t from YpyjLayerItem t where t.id in (?1) order by t.order ")
    List<YpyjLayerItem> findByIds(List<String> ypyjLayerIds);
}
