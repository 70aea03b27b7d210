/*
 * Spring Data repository for OneMapColorItem entries, which belong to a colour through colorId.
 * Entries are listed and deleted by that id and edited through a bulk update.
 */
package com.garralin.ns.onemap.dao.catalognew;

import com.garralin.ns.common.annotation.RepeatSubmit;
import com.garralin.ns.onemap.domain.catalognew.OneMapColorItem;

import java.util.List;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;
import org.springframework.transaction.annotation.Transactional;

@Transactional
public interface OneMapColorItemRepository extends CrudRepository<OneMapColorItem,String>,
        JpaSpecificationExecutor<OneMapColorItem> {

    List<OneMapColorItem> findOneMapColorItemByColorId(String colorId);

    /**
     * The first argument picks the row by id, and the rest set name, code and color. The method
     * returns the number of rows updated.
     */
    @RepeatSubmit
    @Modifying
    @Query("update OneMapColorItem u set u.name = ?2, u.code = ?3, u.color = ?4 where u.id = ?1 ")
    int upColorItem(String id, String name, String code, String color);

    int deleteOneMapColorItemByColorId(String colorId);

}
