/*
 * Manages the layer tables attached to a ZNCX record, including their catalog node details, their
 * key, query and display field lists, and their position in a per-ZNCX sequence. Saving checks
 * that each table's catalog node resolves to a feature class dataset, then saves the table row
 * before its field lists, because the field rows are keyed by the table id. The order methods all
 * call sort, which shifts the neighbouring rows so that the sequence stays consecutive. The delete
 * methods read table ids before removing rows, so the linked field rows can be deleted afterwards.
 */
package com.garralin.ns.onemap.zncx.service.imp;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.adf.dms.catalog.dto.res.ResCatalogDataNodeDTO;
import com.garralin.adf.dms.catalog.dto.res.ResCatalogNodeDTO;
import com.garralin.adf.dms.catalog.service.impl.ResCatalogNodeServiceImpl;
import com.garralin.adf.dms.datasource.constant.DatasetTypeEnum;
import com.garralin.adf.dms.datasource.dto.dataset.DatasetDTO;
import com.garralin.adf.dms.datasource.dto.dataset.FeatureClassDTO;
import com.garralin.ns.onemap.zncx.entity.TbZNCX;
import com.garralin.ns.onemap.zncx.entity.TbZNCXTable;
import com.garralin.ns.onemap.zncx.entity.TbZNCXTableField;
import com.garralin.ns.onemap.zncx.mapper.TbZNCXTableMapper;
import com.garralin.ns.onemap.zncx.service.TbZNCXTableFieldService;
import com.garralin.ns.onemap.zncx.service.TbZNCXTableService;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class TbZNCXTableServiceImpl extends ServiceImpl<TbZNCXTableMapper, TbZNCXTable > implements TbZNCXTableService {

    /**
     * Used directly for selectMaxOrder and selectById; other row access goes through the inherited
     * ServiceImpl methods.
     */
    @Autowired
    private TbZNCXTableMapper TbZNCXTableMapper;
    @Autowired
    private TbZNCXTableFieldService TbZNCXTableFieldService;
    /**
     * Source of catalog node details, which are cast to data node and feature class types in
     * queryNodeDetail.
     */
    @Autowired
    private ResCatalogNodeServiceImpl resCatalogService;

    @Override
    public List<TbZNCXTable> selectByZNCX(Long ZNCXId) {
        // Rows come back sorted by ascending order, and each one is filled with node name, phase,
        // data source text and default display fields.
        List<TbZNCXTable> ZNCXTables = this.list(Wrappers.<TbZNCXTable>lambdaQuery().eq(TbZNCXTable::getZncxId, ZNCXId)
                .orderByAsc(TbZNCXTable::getOrder));
        //查询节点信息
        this.queryNodesDetail(ZNCXTables);
        return ZNCXTables;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public TbZNCXTable addOrUpdate(TbZNCXTable table) {
        List<TbZNCXTable> list = new ArrayList<>();
        list.add(table);
        // Delegates to the list version so one table follows the same validation, ordering and
        // field saving, and returns the same instance with its id and order filled in.
        this.addOrUpdateList(list);
        return table;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public boolean addOrUpdateList(Collection<TbZNCXTable> collection) {
        if (collection == null || collection.size() == 0) {
            return false;
        }

        //取最大order
        List<TbZNCXTable> list = (List<TbZNCXTable>)collection;
        // The starting order comes from the first element's ZncxId and is shared by every new
        // table in the batch, for example existing max 3 gives new tables 4, 5 and so on.
        Long ZNCXId = list.get(0).getZncxId();
        Integer order = TbZNCXTableMapper.selectMaxOrder(ZNCXId);
        order = order==null ? 1 : order+1;

        for (TbZNCXTable table : collection) {
            if (table.getZncxId() == null || table.getZncxId().equals(-1L)) {
                // A RuntimeException here rolls back every table and field already saved in this
                // call.
                throw new RuntimeException("ZncxId不能为空");
            }
            if (table.getNodeId() == null || table.getNodeId().equals("-1")) {
                throw new RuntimeException("nodeId不能为空");
            }
            //查nodedetail
            queryNodeDetail(table);
            if (table.getResCatalogNodeDTO() == null) {
                throw new RuntimeException("查询目录节点失败");
            }
            ResCatalogDataNodeDTO resCatalogDataNodeDTO = (ResCatalogDataNodeDTO) table.getResCatalogNodeDTO();
            //检查类型
            if (resCatalogDataNodeDTO == null || resCatalogDataNodeDTO.getDataset() == null ||
                    resCatalogDataNodeDTO.getDataset().getType() != DatasetTypeEnum.FeatureClass.getValue()) {
                throw new RuntimeException("所选数据集不是合法的空间图层");
            }

            //新建或更新
            if (table.getId() == null || table.getId().equals(-1L)) {
                // Only new rows take a fresh order; updated rows keep the order they already have.
                table.setOrder(order++);
                try {
                    // Clears the -1 marker so it is not written as the key; the field saves below
                    // use the id the entity holds after save.
                    table.setId(null);
                    this.save(table);
                } catch (Exception e) {
                    throw e;
                }
            } else {
                this.updateById(table);
            }

            //处理保存字段列表
            if (table.getDisplayFields() != null && table.getDisplayFields().size() > 0) {
                // Type codes 2, 1 and 0 mark display, query and key fields, and each list is
                // stamped before it is saved under this table id.
                table.getDisplayFields().forEach(p-> p.setType(2));
                TbZNCXTableFieldService.batchSaveOrUpdate(table.getId(), 2,
                            table.getDisplayFields());
            }
            //处理保存字段列表
            if (table.getQueryFields() != null && table.getQueryFields().size() > 0) {
                table.getQueryFields().forEach(p ->p.setType(1));
                TbZNCXTableFieldService.batchSaveOrUpdate(table.getId(), 1,
                        table.getQueryFields());
            }
            if (table.getKeyFields() != null && table.getKeyFields().size() > 0) {
                table.getKeyFields().forEach(p -> p.setType(0));
                TbZNCXTableFieldService.batchSaveOrUpdate(table.getId(), 0,
                        table.getKeyFields());
            }
        }

        return true;
    }

    @Transactional(rollbackFor = Exception.class)
    @Override
    public boolean deleteById(Serializable id) {
        // The row is read before removal so its id is still available for deleting its field rows.
        TbZNCXTable table = TbZNCXTableMapper.selectById(id);

        boolean res = this.removeById(id);
        if (!res) {
            // When nothing was removed, the field rows are left untouched.
            return false;
        }

        TbZNCXTableFieldService.deleteByTableId(table.getId());
        return true;
    }

    @Transactional(rollbackFor = Exception.class)
    @Override
    public boolean deleteMulti(String ids) {
        if (StringUtils.isEmpty(ids)) return false;
        // Ids are comma separated, and a token that is not a number makes Long.valueOf throw,
        // which rolls back the deletions already made in this call.
        String[] idArr = ids.split(",");
        for (int i = 0; i < idArr.length; i++) {
            Long id = Long.valueOf(idArr[i]);
            deleteById(id);
        }
        // Returns true even if some ids matched no row, since each deleteById result is ignored.
        return true;
    }

    @Transactional(rollbackFor = Exception.class)
    @Override
    public boolean deleteByZNCX(TbZNCX tbZNCX) {
        // Tables are loaded before the bulk remove because their ids are needed afterwards to
        // delete the field rows.
        List<TbZNCXTable> TbZNCXTables = selectByZNCX(tbZNCX.getId());

        boolean res = this.remove(Wrappers.<TbZNCXTable>lambdaQuery().eq(TbZNCXTable::getZncxId, tbZNCX.getId()));
        if (!res) {
            return false;
        }

        for (TbZNCXTable item : TbZNCXTables) {
            TbZNCXTableFieldService.deleteByTableId(item.getId());
        }
        return true;
    }

    @Transactional(rollbackFor = Exception.class)
    @Override
    public List<TbZNCXTable> syncTables(Long ZNCXId) {
        List<TbZNCXTable> ZNCXTables = this.selectByZNCX(ZNCXId);

        //查询节点详细信息
        queryNodesDetail(ZNCXTables);

        ZNCXTables.forEach(p -> {
            p.setKeyFields(TbZNCXTableFieldService.queryByTableIdandFieldType(p.getId(), 0));
            if (p.getKeyFields().size() > 0) {
                // A table with at least one stored key field is flagged as configured.
                p.setDisplayConfigStatus(1);
            }
            p.setQueryFields(TbZNCXTableFieldService.queryByTableIdandFieldType(p.getId(), 1));
            List<TbZNCXTableField> tbZNCXTableFields = TbZNCXTableFieldService.queryByTableIdandFieldType(p.getId(), 2);
            // Stored display fields replace the defaults only when some exist; otherwise the
            // dataset's full field list from queryNodeDetail stays.
            if (tbZNCXTableFields.size() > 0) {
                p.setDisplayFields(tbZNCXTableFields);
            }
        });

        return ZNCXTables;
    }

    @Transactional(rollbackFor = Exception.class)
    @Override
    public boolean updateToFirst(Long id) {
        return this.sort(id, 1);
    }

    @Transactional(rollbackFor = Exception.class)
    @Override
    public boolean updateToLast(Long id) {
        TbZNCXTable curTable = this.getById(id);
        if (curTable == null) {
            return false;
        }

        //取得最后
        TbZNCXTable maxTable = this.list(Wrappers.<TbZNCXTable>lambdaQuery().eq(TbZNCXTable::getZncxId, curTable.getZncxId())
                .orderByDesc(TbZNCXTable::getOrder)).get(0);
        return this.sort(id, maxTable.getOrder());
    }

    @Transactional(rollbackFor = Exception.class)
    @Override
    public boolean updateToPre(Long id) {
        TbZNCXTable cur = this.getById(id);
        if (cur == null) {
            return false;
        }

        // A table already at position 1 is left where it is, and true is returned.
        if (cur.getOrder().equals(1)) {
            return true;
        }
        return this.sort(id, cur.getOrder()-1);
    }

    @Transactional(rollbackFor = Exception.class)
    @Override
    public boolean updateToSuffix(Long id) {
        TbZNCXTable cur = this.getById(id);
        if (cur == null) {
            return false;
        }
        int maxOrder = TbZNCXTableMapper.selectMaxOrder(cur.getZncxId());
        // A table already at the maximum order is left where it is.
        if (cur.getOrder().equals(maxOrder)) {
            return true;
        }
        return this.sort(id, cur.getOrder()+1);
    }

    @Transactional(rollbackFor = Exception.class)
    @Override
    public boolean sort(Long id, int order) {
        //排序
        TbZNCXTable curTable = this.getById(id);
        if (curTable == null) {
            // A missing id is treated as success, and nothing is changed.
            return true;
        }
        if (curTable.getOrder().equals(order)) {
            return true;
        }
        //排序范围内的记录需要变更order
        List<TbZNCXTable> needUpdateList = null;
        // Moving up, for example from 5 to 2, the rows at orders 2 to 4 become 3 to 5 through
        // order+i+1.
        if (curTable.getOrder() > order) { //调前
            needUpdateList = this.list(Wrappers.<TbZNCXTable>lambdaQuery().eq(TbZNCXTable::getZncxId, curTable.getZncxId())
                    .ge(TbZNCXTable::getOrder, order)
                    .lt(TbZNCXTable::getOrder, curTable.getOrder())
                    .orderByAsc(TbZNCXTable::getOrder));
            for (int i = 0; i < needUpdateList.size(); i++) {
                needUpdateList.get(i).setOrder(order + i + 1);
            }

        } else { //调后
            needUpdateList = this.list(Wrappers.<TbZNCXTable>lambdaQuery().eq(TbZNCXTable::getZncxId, curTable.getZncxId())
                    .gt(TbZNCXTable::getOrder, curTable.getOrder())
                    .le(TbZNCXTable::getOrder, order).orderByAsc(TbZNCXTable::getOrder));
            for (int i = 0; i < needUpdateList.size(); i++) {
                needUpdateList.get(i).setOrder(curTable.getOrder() + i);
            }
        }
        curTable.setOrder(order);
        needUpdateList.add(curTable);

        // The shifted rows and the moved table are written in one batch, so the new order is saved
        // as a whole.
        return this.updateBatchById(needUpdateList);
    }

    private void queryNodesDetail(List<TbZNCXTable> zncxTables) {
        if (zncxTables == null) return;
        for (TbZNCXTable zncxTable : zncxTables) {
            this.queryNodeDetail(zncxTable);
        }
    }

    private void queryNodeDetail(TbZNCXTable zncxTable) {
        ResCatalogNodeDTO resCatalogNodeDTO = null;
        // A DTO already on the entity is reused, so repeated calls do not query the catalog
        // service again.
        if (zncxTable.getResCatalogNodeDTO() == null) {
            try {
                resCatalogNodeDTO = resCatalogService.getNodeDetail(zncxTable.getNodeId());
            } catch (Exception e) {
                // Lookup failures are printed and swallowed; the table is then returned unchanged,
                // which addOrUpdateList turns into an error.
                e.printStackTrace();
            }
        } else {
            resCatalogNodeDTO = zncxTable.getResCatalogNodeDTO();
        }
        if (resCatalogNodeDTO == null) return;
        ResCatalogDataNodeDTO resCatalogDataNodeDTO = (ResCatalogDataNodeDTO) resCatalogNodeDTO;
        zncxTable.setResCatalogNodeDTO(resCatalogNodeDTO);
        zncxTable.setNodeName(resCatalogDataNodeDTO.getNodeName());
        zncxTable.setNodePhase(((ResCatalogDataNodeDTO)resCatalogNodeDTO).getNodePhase());
        //获取字段 默认展示字段
        DatasetDTO dataset = resCatalogDataNodeDTO.getDataset();
        List<TbZNCXTableField> displayFields = new ArrayList<>();
        ((FeatureClassDTO)dataset).getFields().forEach(p -> {
            TbZNCXTableField tbZNCXTableField = new TbZNCXTableField();
            // The table id may still be null for a new table at this point, so these default field
            // objects are not yet linked to a saved row.
            tbZNCXTableField.setTableId(zncxTable.getId());
            tbZNCXTableField.setName(p.getName());
            tbZNCXTableField.setAlias(p.getAliasName());
            tbZNCXTableField.setType(2);

            displayFields.add(tbZNCXTableField);
        });
        // Defaults are applied only when the caller supplied no display fields, so a client-chosen
        // list is kept.
        if (zncxTable.getDisplayFields() == null || zncxTable.getDisplayFields().size() == 0) {
            zncxTable.setDisplayFields(displayFields);
        }

        // 数据源>数据集（别名）
        String datasourceStr = dataset.getDataSource().getName() + ">" + dataset.getName() + "（" + dataset.getAliasName() + "）";
        zncxTable.setDataSource(datasourceStr);

    }
}
