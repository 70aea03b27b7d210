/*
 * Manages color records and removes a color's items together with the color. add and upColor both
 * reject a blank name and a name already in use before they write anything. add counts matches
 * with a name filter string, while upColor uses a repository query that also takes the record id.
 * Every public method runs in the class-level transaction.
 */
package com.garralin.ns.onemap.service.catalognew;

import com.garralin.ns.common.support.query.QuerySpecification;
import com.garralin.ns.onemap.dao.catalognew.OneMapColorItemRepository;
import com.garralin.ns.onemap.dao.catalognew.OneMapColorRepository;
import com.garralin.ns.onemap.domain.catalognew.OneMapColor;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class OneMapColorService {

    private final Logger logger = LoggerFactory.getLogger(OneMapItemLayerService.class);

    @Autowired
    OneMapColorRepository oneMapColorRepository;

    @Autowired
    OneMapColorItemRepository oneMapColorItemRepository;

    public OneMapColor add(OneMapColor oneMapColor) throws Exception {

        if (StringUtils.isBlank(oneMapColor.getName())) {
            String message = "名称不能为空";
            throw new Exception(message);
        }

        //判断存在相同
        String filterParam = "Q_name_S_EQ=" + oneMapColor.getName();
        // The count uses the Q_ filter syntax that QuerySpecification parses, here an exact match
        // on name, so any stored color with this name blocks the add.
        long nameCount = oneMapColorRepository.count(new QuerySpecification(filterParam));
        if (nameCount > 0) {
            String message = "同一级目录下名称不能重复，名称【" + oneMapColor.getName() + "】已存在!";
            throw new Exception(message);
        }

        OneMapColor save = oneMapColorRepository.save(oneMapColor);
        return save;
    }


    public List<OneMapColor> findAll() {
        return oneMapColorRepository.findAllSort();
    }


    /**
     * The color is deleted first, then its items by color id, both in one transaction. An
     * unchecked failure in either delete rolls back both.
     */
    public void delcolor(String id) {
        oneMapColorRepository.deleteById(id);
        oneMapColorItemRepository.deleteOneMapColorItemByColorId(id);
    }

    public void upColor(OneMapColor oneMapColor) throws Exception {
        if (StringUtils.isBlank(oneMapColor.getName())) {
            String message = "名称不能为空";
            throw new Exception(message);
        }

        //判断存在相同
        long nameCount = oneMapColorRepository.counts(oneMapColor.getId(), oneMapColor.getName());
        if (nameCount > 0) {
            String message = "同一级目录下名称不能重复，名称【" + oneMapColor.getName() + "】已存在!";
            throw new Exception(message);
        }

        // Only the name and describe fields are written. Other fields of the argument are not
        // updated.
        oneMapColorRepository.updateColor(oneMapColor.getId(), oneMapColor.getName(),oneMapColor.getDescribe());
    }
}
