/*
 * Keeps an ordered list of display fields under a parent id and type. save either appends a field
 * with the next sort number or deletes by field id and type. sort moves one field to the top, to
 * the bottom, one step up or one step down by rewriting sort values through the repository. list
 * returns fields with the highest sort first, so the largest number is the top.
 */
package com.garralin.ns.onemap.service.catalognew;

import com.garralin.ns.onemap.dao.catalognew.OneMapDisplayFieldsRepository;
import com.garralin.ns.onemap.domain.catalognew.OneMapDisplayFields;
import com.garralin.ns.sys.dao.DictValueRepository;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class OneMapDisplayFieldsService {

    @Autowired
    OneMapDisplayFieldsRepository displayFieldsRepository;

    @Autowired
    DictValueRepository dictValueRepository;

    public void save(OneMapDisplayFields fields, Integer del) throws Exception {
        // A del of 1 saves, and any other value deletes. del is unboxed, so it must not be null.
        if (del == 1) {
            if (StringUtils.isBlank(fields.getType())) {
                String msg = "对应类型不能为空";
                throw new Exception(msg);
            }

            //查询序号
            long countName = displayFieldsRepository.counts(fields.getPid(), fields.getType());
            // The first field of a parent and type gets sort 1. Later fields get one more than the
            // current maximum, so a maximum of 4 gives 5.
            if (countName == 0) {
                fields.setSort(1);
            } else {
                OneMapDisplayFields max = displayFieldsRepository.findMax(fields.getPid(), fields.getType());
                fields.setSort(max.getSort() + 1);
            }
            // itemId is copied from pid, so the two match on every saved field.
            fields.setItemId(fields.getPid());
            displayFieldsRepository.save(fields);
        } else {
            // The delete matches on field id and type only, and the sort values of the remaining
            // fields are left as they are.
            displayFieldsRepository.deleteOneMapDisplayFieldsByFldIdAndType(fields.getFldId(),fields.getType());
        }
    }

    /**
     * Results are filtered by pid and type only, with the highest sort first.
     */
    public List<OneMapDisplayFields> list(String itemId, String type, String pid) {
        List<OneMapDisplayFields> list = displayFieldsRepository.findOneMapDisplayFieldsByPidAndTypeOrderBySortDesc(pid, type);
        return list;
    }

    public void up(String id, Integer hide) {
        displayFieldsRepository.upHide(id, hide);
    }

    public void sort(String id, Integer sortType, Integer sort, String itemId, String type) throws Exception {
        // A null sortType, or a value outside 1 to 4, changes nothing.
        if (sortType == null) {
            return;
        }

        // With fewer than two fields under this item and type, there is nothing to reorder.
        long nameCount = displayFieldsRepository.counts(itemId, type);
        if (nameCount < 2) {
            return;
        }

        List<OneMapDisplayFields> list = new ArrayList<>();
        switch (sortType) {
            //置顶
            case 1:
                OneMapDisplayFields max = displayFieldsRepository.findMax(itemId, type);
                // A field already at the maximum stays put. Otherwise each row returned for the
                // given sort drops by one, and this field takes the old maximum. With sorts 1 to 5
                // and sort 3, if the rows are 4 and 5, they become 3 and 4 and the field becomes
                // 5. The caller's sort must equal the field's stored sort.
                if (id.equals(max.getId())) {
                    return;
                } else {
                    list = displayFieldsRepository.findOneMapItemBySortAfter(itemId, type, sort);
                    for (OneMapDisplayFields item : list) {
                        displayFieldsRepository.upSort(item.getId(), item.getSort() - 1);
                    }

                    displayFieldsRepository.upSort(id, max.getSort());
                }
                break;
            //置底
            case 2:
                // The minimum sort is read first, then the row holding it, which marks the current
                // bottom.
                int minSort = displayFieldsRepository.findMinSort(itemId, type);
                OneMapDisplayFields min = displayFieldsRepository.findMin(itemId, type, minSort);
                if (id.equals(min.getId())) {
                    return;
                } else {
                    // This mirrors moving to the top: each row returned for the given sort rises
                    // by one, and this field takes the old minimum.
                    list = displayFieldsRepository.findOneMapItemBySortBefore(itemId, type, sort);
                    for (OneMapDisplayFields item : list) {
                        displayFieldsRepository.upSort(item.getId(), item.getSort() + 1);
                    }

                    displayFieldsRepository.upSort(id, min.getSort());
                }
                break;
            //上移
            case 3:
                // findSortUp gives the neighbour to swap with, or null when there is none. The two
                // sort values are then exchanged by two separate updates.
                OneMapDisplayFields SortS = displayFieldsRepository.findSortUp(sort, itemId, type);
                if (SortS == null) {
                    return;
                } else {
                    displayFieldsRepository.upSort(SortS.getId(), sort);
                    displayFieldsRepository.upSort(id, SortS.getSort());
                }
                break;
            //下移
            case 4:
                // This mirrors moving up: the neighbour from findSortDown takes this field's sort,
                // and this field takes the neighbour's sort.
                OneMapDisplayFields SortA = displayFieldsRepository.findSortDown(sort, itemId, type);
                if (SortA == null) {
                    return;
                } else {
                    displayFieldsRepository.upSort(SortA.getId(), sort);
                    displayFieldsRepository.upSort(id, SortA.getSort());
                }
                break;
        }
    }
}
