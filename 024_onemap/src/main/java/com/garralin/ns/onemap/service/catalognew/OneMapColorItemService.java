/*
 * Wraps the color-item repository in class-level transactions. Each public method delegates a
 * save, a lookup by color id, a delete by id or a field update in its own transaction.
 */
package com.garralin.ns.onemap.service.catalognew;

import com.garralin.ns.onemap.dao.catalognew.OneMapColorItemRepository;
import com.garralin.ns.onemap.domain.catalognew.OneMapColorItem;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class OneMapColorItemService {

    @Autowired
    OneMapColorItemRepository oneMapColorItemRepository;

    /**
     * The entity the repository returns is passed back, so callers should use it and not their
     * argument.
     */
    public OneMapColorItem add(OneMapColorItem oneMapColorItem) throws Exception {
        OneMapColorItem save = oneMapColorItemRepository.save(oneMapColorItem);
        return save;
    }

    public List<OneMapColorItem> findAll(String colorId) {
        return oneMapColorItemRepository.findOneMapColorItemByColorId(colorId);
    }


    public void del(String id) {
        oneMapColorItemRepository.deleteById(id);
    }

    /**
     * Only the id, name, code and color are passed, so this update writes no other field of the
     * argument.
     */
    public void up(OneMapColorItem oneMapColorItem) {
        oneMapColorItemRepository.upColorItem(oneMapColorItem.getId(), oneMapColorItem.getName(),oneMapColorItem.getCode(), oneMapColorItem.getColor());
    }
}
