/*
 * Manages the field records of catalog items and keeps two related tables consistent with them:
 * OneMapFieldRelation rows and display-field rows. Type 1 records come from a table and are
 * matched to relation rows by table field name; type 2 records are analysis fields and are linked
 * to relation rows by storing the field id in vec. The add, update and batch-save paths each check
 * the name and alias, reject duplicate names within an item and type, and give new records the
 * next sort value. The sort operations reorder records by rewriting their sort numbers. Every
 * public method runs in a Spring transaction, and the methods marked rollbackFor also roll back on
 * checked exceptions.
 */
package com.garralin.ns.onemap.service.catalognew;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.util.ObjectUtil;

import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.garralin.ns.onemap.dao.catalognew.OneMapAnalysisRepository;
import com.garralin.ns.onemap.dao.catalognew.OneMapDisplayFieldsRepository;
import com.garralin.ns.onemap.dao.catalognew.OneMapFieldRepository;
import com.garralin.ns.onemap.dao.catalognew.OneMapItemLayerRepository;
import com.garralin.ns.onemap.dao.catalognew.OneMapItemRepository;
import com.garralin.ns.onemap.domain.catalognew.OneMapDisplayFields;
import com.garralin.ns.onemap.domain.catalognew.OneMapItemFields;
import com.garralin.ns.onemap.entity.OneMapFieldAnalys;
import com.garralin.ns.onemap.entity.OneMapFieldRelation;
import com.garralin.ns.onemap.mapper.OneMapFieldRelationMapper;
import com.garralin.ns.onemap.service.OneMapFieldAnalysService;
import com.garralin.ns.onemap.service.OneMapFieldRelationService;
import com.garralin.ns.onemap.service.analysis.AnalysisCatalogNewService;
import com.garralin.ns.sys.dao.DictValueRepository;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
* @Description （字段管理）
*/
@Service
@Transactional
public class OneMapFieldService {

    @Autowired
    OneMapFieldRepository oneMapFieldRepository;

    @Autowired
    OneMapDisplayFieldsRepository oneMapDisplayFieldsRepository;

    @Autowired
    DictValueRepository dictValueRepository;

    @Autowired
    OneMapItemRepository itemRepository;

    @Autowired
    OneMapItemLayerRepository oneMapItemLayerRepository;

    @Autowired
    OneMapDisplayFieldsRepository displayFieldsRepository;

    /**
     * Updates and queries relation rows through MyBatis-Plus wrappers; the repositories above
     * handle the field rows themselves.
     */
    @Autowired
    OneMapFieldRelationService relationService;

    @Autowired
    OneMapFieldAnalysService fieldAnalysService;

    @Autowired
    OneMapFieldAnalysService analysService;

    /**
     * Used for bulk deletes of relation rows by condition, where the service methods above update
     * rows instead.
     */
    @Autowired
    OneMapFieldRelationMapper oneMapFieldRelationMapper;

    @Autowired
    AnalysisCatalogNewService analysisCatalogNewService;

    @Autowired
    private OneMapAnalysisRepository oneMapAnalysisRepository;

    /**
     * 添加字段
     * @param field
     * @return
     * @throws Exception
     */
    @Transactional(rollbackFor = Exception.class)
    public String add(OneMapItemFields field) throws Exception{
        // Name and alias are both required; a blank value stops the call before anything is read
        // or written.
        if (StringUtils.isBlank(field.getName())) {
            String msg="名称不能为空";
            throw new Exception(msg);
        }

        if (StringUtils.isBlank(field.getAliases())) {
            String msg="别名不能为空";
            throw new Exception(msg);
        }

        // Counts records that share this item, type and name. Any match rejects the add, so names
        // are unique within an item and type.
        long countName = oneMapFieldRepository.countOneMapItemFieldsByItemIdAndTypeAndName(field.getItemId(), field.getType(),field.getName());
        if(countName > 0){
            String msg="同一个服务版本下名称不能重复，【 "+field.getName()+" 】"+"已经存在！";
            throw new Exception(msg);
        }

        // New records go to the end of the order. With no records for the item and type the sort
        // is 1; otherwise it is the findMax record's sort plus one, e.g. 5 becomes 6.
        long countData = oneMapFieldRepository.countOneMapItemFieldsByItemIdAndType(field.getItemId(), field.getType());
        if(countData==0){
            field.setSort(1);
        }else {
            OneMapItemFields max = oneMapFieldRepository.findMax(field.getItemId(), field.getType());
            field.setSort(max.getSort() + 1);
        }

        // A blank pid is set to the field's own itemId, and the relation lookups in del and upMaps
        // filter on that pid.
        if (StringUtils.isBlank(field.getPid())) {
            field.setPid(field.getItemId());
        }
        // The field is saved before the relation is touched, so the relation below can carry this
        // field's id as vec.
        OneMapItemFields save = oneMapFieldRepository.save(field);

        /*如果数据项手动连接字段*/
        OneMapFieldRelation relation = new OneMapFieldRelation();
        // Only when a table field name is supplied does relationService.updates get a relation
        // holding that name, this field's id as vec and the item id.
        if (StringUtils.isNotBlank(field.getFieldRelation())){
            relation.setTableFieldName(field.getFieldRelation());
            relation.setVec(field.getId());
            relation.setItemId(field.getItemId());
            relationService.updates(relation);
        }
        return save.getId();
    }

    /**
     * @Description （删除字段）
     * (删除分析字段时，其vec也要删除，不然会回显)
     */
    @Transactional(rollbackFor = Exception.class)
    public void del(String id){
        // Optional.get throws NoSuchElementException when no record has this id, and nothing is
        // deleted in that case.
        Optional<OneMapItemFields> byId = oneMapFieldRepository.findById(id);
        OneMapItemFields fields = byId.get();
        // For a type 1 record, relation rows under the pid whose table field name equals the
        // record's name are deleted. For any other type, relation rows keep existing and only lose
        // the vec that points at this id.
        if (fields.getType() == 1){
            oneMapFieldRelationMapper.delete(Wrappers.<OneMapFieldRelation>lambdaQuery()
                    .eq(OneMapFieldRelation::getTableFieldName, fields.getName())
                    .eq(OneMapFieldRelation::getItemId, fields.getPid()));
        }else {
            LambdaUpdateWrapper<OneMapFieldRelation> wr = Wrappers.lambdaUpdate();
            wr.eq(OneMapFieldRelation::getItemId, fields.getPid());
            wr.eq(OneMapFieldRelation::getVec, id);
            wr.set(OneMapFieldRelation::getVec, null);
            relationService.update(wr);
        }
        // The field row is deleted first, then every display-field row whose fldId is this id.
        oneMapFieldRepository.deleteById(id);
        oneMapDisplayFieldsRepository.deleteOneMapDisplayFieldsByFldId(id);
    }


    /**
     * 修改字段
     * @param field
     * @return
     * @throws Exception
     */
    @Transactional(rollbackFor = Exception.class)
    public String upMaps(OneMapItemFields field) throws Exception{
        if (StringUtils.isBlank(field.getName())) {
            String msg="名称不能为空";
            throw new Exception(msg);
        }

        if (StringUtils.isBlank(field.getAliases())) {
            String msg="别名不能为空";
            throw new Exception(msg);
        }
        // counts receives the field's own id along with item, type and name, and any positive
        // result rejects the rename.
        long countName = oneMapFieldRepository.counts(field.getId(),field.getItemId(), field.getType(),field.getName());
        if(countName > 0){
            String msg="同一个服务版本下名称不能重复，【 "+field.getName()+" 】"+"已经存在！";
            throw new Exception(msg);
        }
        // Only name, aliases, hide, fldType and dictKey are written, so sort, type, itemId and pid
        // keep their stored values.
        oneMapFieldRepository.up(field.getId(),field.getName(),field.getAliases(),field.getHide(),field.getFldType(),field.getDictKey());

        /*如果数据项手动连接字段*/
        OneMapFieldRelation relation = new OneMapFieldRelation();
        // With a table field name the relation is relinked to this field. Without one, every
        // relation under the pid whose vec is this id has vec cleared to null.
        if (StringUtils.isNotBlank(field.getFieldRelation())){
            relation.setTableFieldName(field.getFieldRelation());
            relation.setVec(field.getId());
            relation.setItemId(field.getItemId());
            relationService.updates(relation);
        } else {
            LambdaUpdateWrapper<OneMapFieldRelation> wr = Wrappers.lambdaUpdate();
            wr.eq(OneMapFieldRelation::getVec, field.getId());
            wr.eq(OneMapFieldRelation::getItemId, field.getPid());
            wr.set(OneMapFieldRelation::getVec, null);
            relationService.update(wr);
        }
        return field.getId();
    }

    /**
     * 分析字段
     * @param fields
     * @throws Exception
     */
    @Transactional(rollbackFor = Exception.class)
    public void upAnalysis(OneMapItemFields fields) throws Exception{
        if (StringUtils.isBlank(fields.getName())) {
            String msg="名称不能为空";
            throw new Exception(msg);
        }

        if (StringUtils.isBlank(fields.getAliases())) {
            String msg="别名不能为空";
            throw new Exception(msg);
        }

        // A non-empty id means the record is being edited; a null or empty id creates a new
        // analysis field.
        if (fields.getId() != null && !fields.getId().isEmpty()){//修改
            // When the field lives under a different item than its pid, the name must also be free
            // under the pid as well as under its own item.
            if (!fields.getItemId().equals(fields.getPid())){
                long countName = oneMapFieldRepository.counts(fields.getId(),fields.getPid(), fields.getType(),fields.getName());
                if(countName > 0){
                    String msg="同一个服务版本下名称不能重复，【 "+fields.getName()+" 】"+"已经存在！";
                    throw new Exception(msg);
                }
            }

            /*当分析字段连接在服务版本中时，表字段名称修改，同时修改关系*/
            long countName = oneMapFieldRepository.counts(fields.getId(),fields.getItemId(), fields.getType(),fields.getName());
            if(countName > 0){
                String msg="同一个服务版本下名称不能重复，【 "+fields.getName()+" 】"+"已经存在！";
                throw new Exception(msg);
            }
            // The stored name is read before the save, because relation rows under the pid are
            // matched by the old name and renamed to the new one. If the record were saved first,
            // the old name would be lost.
            Optional<OneMapItemFields> byId = oneMapFieldRepository.findById(fields.getId());
            String name = byId.get().getName();
            LambdaUpdateWrapper<OneMapFieldRelation> wrappers = Wrappers.lambdaUpdate();
            wrappers.eq(OneMapFieldRelation::getItemId, fields.getPid());
            wrappers.eq(OneMapFieldRelation::getTableFieldName, name);
            wrappers.set(OneMapFieldRelation::getTableFieldName, fields.getName());
            relationService.update(wrappers);

        }else {//新建
            // A new analysis field under another item is checked against the pid's fields of the
            // same type.
            if (!fields.getItemId().equals(fields.getPid())){
                long countName = oneMapFieldRepository.countOneMapItemFieldsByItemIdAndTypeAndName(fields.getPid(), fields.getType(),fields.getName());
                if(countName > 0){
                    String msg="同一个服务版本下名称不能重复，【 "+fields.getName()+" 】"+"已经存在！";
                    throw new Exception(msg);
                }
            }else { /*当修改完字段，未移动到已添加的字段时，移动后后台自动重复添加*/
                // When itemId equals pid, an existing type 1 field with the same name under the
                // pid blocks the add. The error asks the user to delete that field from the
                // version first.
                Integer integer = oneMapFieldRepository.countOneMapItemFieldsByPidAndNameAndType(fields.getPid(), fields.getName(), 1);
                if (integer > 0){
                    String msg = "字段【" + fields.getName() + "】已在版本中添加，如需添加请先删除版本下的字段！";
                    throw new Exception(msg);
                }
            }

            long countName = oneMapFieldRepository.countOneMapItemFieldsByItemIdAndTypeAndName(fields.getItemId(), fields.getType(),fields.getName());
            if(countName > 0){
                String msg="同一个服务版本下名称不能重复，【 "+fields.getName()+" 】"+"已经存在！";
                throw new Exception(msg);
            }

            // Same sort rule as add: 1 for the first record, otherwise the findMax sort plus one.
            long countData = oneMapFieldRepository.countOneMapItemFieldsByItemIdAndType(fields.getItemId(), fields.getType());
            if(countData==0){
                fields.setSort(1);
            }else {
                OneMapItemFields max = oneMapFieldRepository.findMax(fields.getItemId(), fields.getType());
                fields.setSort(max.getSort() + 1);
            }
        }
        // The same save handles both branches; an edit keeps its stored sort unless the caller
        // sent one.
        OneMapItemFields save = oneMapFieldRepository.save(fields);
    }

    /**
     *查询全部字段，字段和分析中点分析至添加的字段回显
     * @param itemId
     * @param type
     * @return
     */
    public List<OneMapItemFields> listField(String itemId, Integer type,String pid){
        // For analysis fields with an itemId, the item's own records come first and the pid's
        // records are appended. With a blank itemId, only the pid's records are returned, ordered
        // by sort descending.
        if (type == 2){
            List<OneMapItemFields> list = null;
            if (StringUtils.isNotBlank(itemId)){
                list = oneMapFieldRepository.findOneMapItemFieldsByItemIdaAndType(itemId, type);
                List<OneMapItemFields> pids = oneMapFieldRepository.findOneMapItemFieldsByItemIdaAndType(pid, type);
                list.addAll(pids);
            }else {
                list = oneMapFieldRepository.findOneMapItemFieldsByPidAndTypeOrderBySortDesc(pid, type);
            }
            // Each field is given the table field name of the relation row under the pid whose vec
            // is this field's id. Fields without such a row keep fieldRelation unset.
            for (OneMapItemFields fields : list){
                LambdaQueryWrapper<OneMapFieldRelation> wrapper = Wrappers.lambdaQuery();
                wrapper.eq(OneMapFieldRelation::getVec, fields.getId());
                wrapper.eq(OneMapFieldRelation::getItemId, pid);
                OneMapFieldRelation one = relationService.getOne(wrapper);
                if (ObjectUtil.isNotEmpty(one)){
                    fields.setFieldRelation(one.getTableFieldName());//设置关联字段
                }
            }
            return list;
        }else {
            // Every type other than 2 goes to findSynchro, which receives pid before itemId.
            return oneMapFieldRepository.findSynchro(pid, itemId, type);
        }
    }

    /**
     * @Description （同步指标版本）
     */
    public List<OneMapItemFields> listFields(String pid,String itemId, Integer type){
        // Runs the same query as the non-analysis branch of listField, with the arguments in the
        // same pid, itemId, type order.
        return oneMapFieldRepository.findSynchro(pid, itemId, type);
    }

    /**
     * @Description （修改上下序）
     */
    @Transactional(rollbackFor = Exception.class)
    public void sort(String id,String itemId, Integer type, Integer sort, Integer sortType) throws Exception {
        // A null sortType changes nothing, and so does any value outside 1 to 4, because the
        // switch has no default.
        if (sortType == null){
            return;
        }
        //字段少于两个时不调整顺序
        long nameCount = oneMapFieldRepository.countOneMapItemFieldsByItemIdAndType(itemId, type);
        // Fewer than two records of this item and type return quietly, since there is nothing to
        // reorder against.
        if(nameCount < 2){
            return;
        }
        switch (sortType){
            case 1://置底
                // Moving to the bottom gives the record the maximum sort plus one, e.g. 7 becomes
                // 8. The error is raised only when the record already holds the maximum.
                OneMapItemFields max = oneMapFieldRepository.findMax(itemId, type);
                if (id.equals(max.getId())){
                    String error = "该数据已经置底了！";
                    throw new Exception(error);
                }
                oneMapFieldRepository.upSort(id,max.getSort()+1);
                break;
            case 2://置顶
                OneMapItemFields min = oneMapFieldRepository.findMin(itemId, type);
                if (id.equals(min.getId())){
                    String error = "该数据已经置顶了！";
                    throw new Exception(error);
                }
                // Moving to the top adds one to each record findSortBefore returns for the
                // caller's sort, then gives the record the old minimum. For sorts 1, 2, 3 with 3
                // moved up, the others become 2 and 3 and it takes 1, provided the query returns
                // those two.
                List<OneMapItemFields> list = oneMapFieldRepository.findSortBefore(itemId, type, sort);
                for (OneMapItemFields item : list){
                    oneMapFieldRepository.upSort(item.getId(),item.getSort()+1);
                }
                oneMapFieldRepository.upSort(id,min.getSort());
                break;
            case 3://上移
                OneMapItemFields SortS = oneMapFieldRepository.findSortUp(itemId, type, sort);
                if (SortS == null){
                    String error = "该数据已经置底了！";
                    throw new Exception(error);
                }
                // A one-step move swaps sort values with the neighbour findSortUp returns. The
                // neighbour takes the caller-supplied sort and the record takes the neighbour's,
                // e.g. 4 and 3 become 3 and 4. The caller's sort is not re-read from storage.
                oneMapFieldRepository.upSort(SortS.getId(), sort);
                oneMapFieldRepository.upSort(id,SortS.getSort());
                break;
            case 4://下移
                OneMapItemFields SortA = oneMapFieldRepository.findSortDown(itemId, type, sort);
                if (SortA == null){
                    String error = "该数据已经置顶了！";
                    throw new Exception(error);
                }
                // The downward move swaps the same way, using the neighbour found by findSortDown.
                oneMapFieldRepository.upSort(SortA.getId(), sort);
                oneMapFieldRepository.upSort(id,SortA.getSort());
                break;
        }
    }

    /**
     * @Description （字段保存）
     */
    @Transactional(rollbackFor = Exception.class)
    public String save(String params, String tablename, String tableid) throws Exception {
        String message = "";
        // The JSON array is parsed into field records. The first element supplies the layer id,
        // type and pid for the whole batch, so an empty array fails with IndexOutOfBoundsException
        // at the next line.
        List<OneMapItemFields> list = JSONObject.parseArray(params, OneMapItemFields.class);

        String layerId = list.get(0).getItemId();
        Integer type = list.get(0).getType();
        String itemIds = list.get(0).getPid();

        /*当是用户自定义字段时，如果给数据项添加解析表，之前的数据项自定义字段删除*/
        if (type == 1){
            // For table fields the item's table is recorded first. Then the item's relation rows,
            // the layer's type 1 fields, its display fields and its analysis rows are deleted, so
            // the loop rebuilds them from the batch.
            itemRepository.saveTable(itemIds, tablename,tableid);
            oneMapFieldRelationMapper.delete(Wrappers.<OneMapFieldRelation>lambdaQuery()
                .eq(OneMapFieldRelation::getItemId, itemIds)
            );
            oneMapFieldRepository.deleteOneMapItemFieldsByItemIdAndType(layerId,type);
            oneMapDisplayFieldsRepository.deleteOneMapDisplayFieldsByItemId(itemIds);
            oneMapAnalysisRepository.deleteOneMapItemAnalysisByItemId(itemIds);
        }

        for (OneMapItemFields fields : list){
            /*修改后移动到已添加字段 / 服务添加此字段用于全服务的可能*/
            Integer integer = oneMapFieldRepository.countOneMapItemFieldsByPidAndNameAndType(fields.getPid(), fields.getName(), fields.getType());
            if (integer > 0){
                if (StringUtils.isBlank(message)){
                    message = fields.getName();
                }else {
                    message = message + "," + fields.getName();
                }
            }else {
                //当修改字段 删除后，版本中重新添加时
                OneMapItemFields countName = oneMapFieldRepository.countOneMapItemFieldsOfName(fields.getPid(), fields.getType(),fields.getName());
                if (countName != null){
                    if (fields.getPid().equals(fields.getItemId())){
                        fields.setId(countName.getId());
                        OneMapItemFields save = oneMapFieldRepository.save(fields);
                        LambdaUpdateWrapper<OneMapFieldRelation> wrapper = Wrappers.lambdaUpdate();
                        wrapper.eq(OneMapFieldRelation::getTableFieldName, fields.getFieldRelation());
                        wrapper.eq(OneMapFieldRelation::getItemId, fields.getPid());
                        wrapper.set(OneMapFieldRelation::getVec, save.getId());
                        relationService.update(wrapper);
                    }

                }else {
                    //计算sort
                    long countData = oneMapFieldRepository.countOneMapItemFieldsByItemIdAndType(fields.getItemId(), fields.getType());
                    if(countData==0){
                        fields.setSort(1);
                    }else {
                        OneMapItemFields max = oneMapFieldRepository.findMax(fields.getItemId(), fields.getType());
                        fields.setSort(max.getSort() + 1);
                    }
                    /*删除原有的分析字段（本次没选择数据项中的分析字段，导致的该字段没有用）*/
                    if (fields.getType() == 2 && (fields.getPid().equals(fields.getItemId()))){
                        //是版本下的删除连接在版本的字段
                        oneMapFieldRepository.deleteOneMapItemFieldsByPidAndNameAndType(fields.getPid(), fields.getName(), fields.getType());
                    }
                    OneMapItemFields save = oneMapFieldRepository.save(fields);
                    // A saved analysis field becomes the vec of the relation row under the pid
                    // whose table field name equals its fieldRelation.
                    if (save.getType() == 2){
                        LambdaUpdateWrapper<OneMapFieldRelation> wrapper = Wrappers.lambdaUpdate();
                        wrapper.eq(OneMapFieldRelation::getTableFieldName, fields.getFieldRelation());
                        wrapper.eq(OneMapFieldRelation::getItemId, fields.getPid());
                        wrapper.set(OneMapFieldRelation::getVec, save.getId());
                        relationService.update(wrapper);
                    }
                    //点击同步指标技术规格书（同步字段关系；同步数据项，的数据保存到字段管理中过程）
                    if (save.getType() == 1){
                        String name = save.getName();
                        OneMapFieldRelation relation = new OneMapFieldRelation();
                        relation.setTableFieldName(name);
                        relation.setItemId(save.getPid());
                        LambdaUpdateWrapper<OneMapFieldRelation> wrappers = Wrappers.lambdaUpdate();
                        wrappers.eq(OneMapFieldRelation::getItemId, save.getPid());
                        wrappers.eq(OneMapFieldRelation::getTableFieldName, save.getName());
                        relationService.saveOrUpdate(relation,wrappers);
                    }
                }
            }
        }
        // The list of skipped names is returned wrapped in a message; an empty string means every
        // element was processed.
        if (StringUtils.isNotBlank(message)){
            return "【" +message+ "】"+"字段在版本中已添加，数据项中未挂接相应字段，如需挂接请删除版本中的字段！";
        }
        return "";
    }
    /**
     * @Description （批量删除字段）
     * @Param [params] 逗号分隔的字段ID
     */
    @Transactional(rollbackFor = Exception.class)
    public void delList(String params) throws Exception {
        // A null argument is rejected. Otherwise each comma-separated id is deleted from the field
        // table only, without the relation and display-field cleanup that del performs.
        if (params == null) {
            String msg="数据为空！";
            throw new Exception(msg);
        }
        String[] split = params.split(",");
        for (String id : split){
            oneMapFieldRepository.deleteById(id);
        }
    }

    /**
     * @Description （同步字段）
     */
    @Transactional(rollbackFor = Exception.class)
    public String synchroField(String itemId, String pid) throws Exception{
        // All type 2 fields and all display-field rows of itemId are moved to pid by rewriting
        // their itemId, and the original itemId is returned.
        if (itemId == null) {
            String msg="itemId为空！";
            throw new Exception(msg);
        }
        List<OneMapItemFields> fields = oneMapFieldRepository.findOneMapItemFieldsByItemId(itemId, Integer.valueOf(2));
        for (OneMapItemFields item : fields){
            item.setItemId(pid);
            oneMapFieldRepository.save(item);
        }
        List<OneMapDisplayFields> displayFields = oneMapDisplayFieldsRepository.findAllByItemId(itemId);
        for (OneMapDisplayFields item : displayFields){
            item.setItemId(pid);
            oneMapDisplayFieldsRepository.save(item);
        }
        return itemId;
    }

    /**
     * @Description 查询详情表格
     */
    public List<OneMapItemFields> findTable(String itemId, String type,String pid){
        // Display-field ids for the pid come first and those for itemId follow. Each id is
        // resolved to a field record, and with neither list present the result is empty.
        List<OneMapItemFields> table = new ArrayList<>();
        List<String> itemList = displayFieldsRepository.findFldIds(pid, type);
        List<String> layerList = displayFieldsRepository.findFldIds(itemId, type);
        if (itemList != null && itemList.size()>0){
            if (layerList != null && layerList.size() > 0){
                itemList.addAll(layerList);
            }
            for (String fid : itemList ){
                OneMapItemFields field = displayFieldsRepository.findTable(fid);
                table.add(field);
            }
        }else if (layerList != null && layerList.size() > 0){
            for (String fid : layerList ){
                OneMapItemFields field = displayFieldsRepository.findTable(fid);
                table.add(field);
            }
        }
        return table;
    }

    /**
     * @Description （删除服务的分析字段）
     */
    @Transactional(rollbackFor = Exception.class)
    public void delFields(String itemId){
        // Only display-field rows of type 2 for this item are deleted.
        oneMapDisplayFieldsRepository.deleteByItemIdAndType(itemId,2);
    }

    /**
     * @Description （查询所有字段 封装名和别名）
     */
    public List<OneMapItemFields> queryField(String pid, String type){
        List<OneMapItemFields> OneMapItemFields1 = new ArrayList<>();
        // Builds one name, alias and type entry per display-field row, in the order the repository
        // returns.
        List<OneMapDisplayFields> list = oneMapDisplayFieldsRepository.findOneMapDisplayFieldsByPidAndTypeOrderBySortDesc(pid,type);
        for (OneMapDisplayFields fields : list){
            OneMapItemFields itemField = new OneMapItemFields();
            String fid = fields.getFldId();//fid有两种，一种是Integer（是管理界面的ID），一种是String（是修改分析字段的ID前缀有a）
            // An fldId starting with "a" refers to an analysis record whose id is the rest of the
            // string, e.g. "a15" looks up 15. Any other fldId is resolved as a field id.
            int index = fid.indexOf("a");
            if (index == 0){//是分析字段
                String id = fid.substring(1);
                LambdaQueryWrapper<OneMapFieldAnalys> wrapper = Wrappers.lambdaQuery();
                wrapper.eq(OneMapFieldAnalys::getId, id);
                OneMapFieldAnalys one = fieldAnalysService.getOne(wrapper);
                if (BeanUtil.isNotEmpty(one)){
                    itemField.setName(one.getField());
                    itemField.setAliases(one.getAlias());
                    itemField.setRelidType(one.getFieldType());
                }
            }else {//是字段
                OneMapItemFields one = oneMapDisplayFieldsRepository.findTable(fid);
                if (BeanUtil.isNotEmpty(one)){
                    itemField.setName(one.getName());
                    itemField.setAliases(one.getAliases());
                    itemField.setRelidType(one.getRelidType());
                }
            }
            // The entry is added even when no record was found, leaving its name and alias null,
            // so the result always has one entry per display row.
            OneMapItemFields1.add(itemField);
        }
        return OneMapItemFields1;
    }

    /**
     * @Description 获取数据记录信息
     */
    public void queryFields(String layerId, Integer page, Integer size) throws Exception{
        // The layer's analysis URL is taken from the "data" JSON string of the queryByLayer
        // result. Inside it, the "analys" JSON string is parsed and its "url" is read, and a blank
        // value at either level leaves the URL empty.
        String analysUrl = "";
        HashMap hashMap = analysisCatalogNewService.queryByLayer(layerId);
        String data = (String) hashMap.get("data");
        if(org.apache.commons.lang3.StringUtils.isNoneBlank(data)){
            String analys = JSONObject.parseObject(data).getString("analys");
            if(org.apache.commons.lang3.StringUtils.isNoneBlank(analys)){
                analysUrl = JSONObject.parseObject(analys).getString("url");
            }
        }
    }
}
