/*
 * Manages the version layers of one map item: it creates, edits, copies and deletes them, and it
 * marks one layer as the default. Saving, updating, deleting and copying each end in upVersions.
 * That method rebuilds the item's comma-joined version list from the layer table and then starts
 * the async catalog refresh. A layer's isDefault flag and the version stored on the item are kept
 * in line by deleteItemLayer, updateLayer and updateDefault. The class-level transaction rolls
 * back for any Exception, so the checked validation exceptions undo any earlier writes in the same
 * call.
 */
package com.garralin.ns.onemap.service.catalognew;

import com.garralin.ns.onemap.dao.catalognew.DataItemCatalogRepository;
import com.garralin.ns.onemap.dao.catalognew.OneMapDisplayFieldsRepository;
import com.garralin.ns.onemap.dao.catalognew.OneMapFieldRepository;
import com.garralin.ns.onemap.dao.catalognew.OneMapItemLayerRepository;
import com.garralin.ns.onemap.dao.catalognew.OneMapItemRepository;
import com.garralin.ns.onemap.domain.catalognew.OneMapDisplayFields;
import com.garralin.ns.onemap.domain.catalognew.OneMapItemFields;
import com.garralin.ns.onemap.domain.catalognew.OneMapItemLayer;
import com.garralin.ns.onemap.support.OneMapLayerAsync;
import com.garralin.ns.sys.dao.DictValueRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 图层
 */
@Service
@Transactional(rollbackFor = Exception.class)
public class OneMapItemLayerService {

   @Autowired
   OneMapItemRepository oneMapItemRepository;



   @Autowired
   OneMapItemLayerRepository oneMapItemLayerRepository;

   @Autowired
   OneMapFieldRepository oneMapFieldRepository;

   @Autowired
   OneMapDisplayFieldsRepository oneMapDisplayFieldsRepository;

   @Autowired
   DictValueRepository dictValueRepository;


   @Autowired
   DataItemCatalogRepository dataItemCatalogDao;

   @Autowired
   DataItemCatalogService dataItemCatalogService;

/**
 * Its upDataCatalogJson is called after every change that alters an item's versions or its
 * default.
 */
@Autowired
private OneMapLayerAsync oneMapLayerAsync;


   /**
    * 保存图层
    *
    * @param oneMapItemLayer
    * @return
    * @throws Exception
    */
   @Transactional(rollbackFor = Exception.class)
   public OneMapItemLayer seveLayer(OneMapItemLayer oneMapItemLayer) throws Exception {

      String message;

      // Validation runs before any write, so a rejected layer leaves the sort order, the flags and
      // the item's versions untouched.
      if (oneMapItemLayer.getVersion() == null) {
         message = "版本不能为空";
         throw new Exception(message);
      }


      //重名校验
      long nameCount = oneMapItemLayerRepository.countOneMapItemLayerByItemIdAndVersion(oneMapItemLayer.getItemId(), oneMapItemLayer.getVersion());
      // The count covers every layer of the item with this version, so a new layer must use a
      // version that no sibling already has.
      if (nameCount > 0) {
         message = "同一级目录下版本不能重复，版本【" + oneMapItemLayer.getVersion() + "】已存在!";
         throw new Exception(message);
      }


      //处理排序
      int dataCount = oneMapItemLayerRepository.countOneMapItemLayerByItemId(oneMapItemLayer.getItemId());
      // New layers go to the end: the first layer of an item gets sort 1, and otherwise it gets
      // the sort of the layer from findMax plus one. For example, siblings sorted 1 to 3 give 4.
      if (dataCount == 0) {
         //首个子节点
         oneMapItemLayer.setSort(1);
      } else {
         //有兄弟节点
         OneMapItemLayer max = oneMapItemLayerRepository.findMax(oneMapItemLayer.getItemId());
         //排序等于最大+1
         oneMapItemLayer.setSort(max.getSort() + 1);
      }

      //默认为0
      oneMapItemLayer.setIsDefault(0);
      //最大级别
      oneMapItemLayer.setMaxLevel(0);
      //最小级别
      oneMapItemLayer.setMinLevel(0);


      // The save must come before upVersions so that the rebuilt list includes the new version.
      // The entity returned by save is what the method returns.
      OneMapItemLayer layer = oneMapItemLayerRepository.save(oneMapItemLayer);
      //更新版本字段
      upVersions(oneMapItemLayer.getItemId());

      return layer;
   }


   /**
    * 查询所有
    *
    * @return
    */
   public List<OneMapItemLayer> findAllLayer() {
      return oneMapItemLayerRepository.findAllOrder();
   }

   /**
    * 根据id查询
    *
    * @param id
    * @return
    */
   public OneMapItemLayer findById(String id) {
      return oneMapItemLayerRepository.findOneMapItemLayerById(id);
   }

   /**
    * 删除图层
    *
    * @param id
    */
   @Transactional(rollbackFor = Exception.class)
   public void deleteItemLayer(String id) throws Exception {
      // The item id is read while the layer row still exists, because upVersions needs it after
      // the delete.
      String itemId = oneMapItemLayerRepository.findItemId(id);
      //判断是否是默认版本
      String i = oneMapItemRepository.findDefault(id,itemId);
      // A non-null result means the item currently names this layer as its default, so the item's
      // version is cleared and does not point at a deleted layer. Fields and display fields are
      // then deleted by the layer id.
      if (i!=null){
         //该图层为默认版本，需更新item版本为空
         oneMapItemRepository.upVerison(i,null);
      }
      //删除图层
      oneMapItemLayerRepository.deleteById(id);
      //删除该图层下的所有字段
      oneMapFieldRepository.deleteOneMapItemFieldsByItemId(id);
      //删除该图层下的所有显示字段
      oneMapDisplayFieldsRepository.deleteOneMapDisplayFieldsByItemId(id);
      //更新版本
      upVersions(itemId);
   }


   /**
    * 修改图层
    *
    * @param oneMapItemLayer
    */
   @Transactional(rollbackFor = Exception.class)
   public void updateLayer(OneMapItemLayer oneMapItemLayer) throws Exception {
      String message;
      if (oneMapItemLayer.getVersion() == null) {
         message = "版本不能为空";
         throw new Exception(message);
      }

      //重名校验
      long nameCount = oneMapItemLayerRepository.counts(oneMapItemLayer.getId(),oneMapItemLayer.getItemId(), oneMapItemLayer.getVersion());
      // Unlike seveLayer, the layer's own id is passed along with item and version, so the count
      // can leave out the layer being edited.
      if (nameCount > 0) {
         message = "同一级目录下版本不能重复，版本【" + oneMapItemLayer.getVersion() + "】已存在!";
         throw new Exception(message);
      }

      // Only the listed columns are written. isDefault, sort and itemId are not passed and keep
      // their stored values.
      oneMapItemLayerRepository.updateAll(oneMapItemLayer.getId(),oneMapItemLayer.getVersion(),oneMapItemLayer.getUrl(),oneMapItemLayer.getServiceType(),oneMapItemLayer.getMinLevel(),oneMapItemLayer.getMaxLevel(),oneMapItemLayer.getParams());

      //判断该图层是否更新的为默认版本
      OneMapItemLayer layer = oneMapItemLayerRepository.findById(oneMapItemLayer.getId()).orElse(null);
      // The layer is reloaded so that isDefault and itemId come from the database, not the
      // request. Only a default layer pushes its new version into the item.
      if (layer.getIsDefault()==1){
         //需更新默认图层的版本
         oneMapItemRepository.upVerison(layer.getItemId(),layer.getVersion());
      }
      //更新版本
      upVersions(oneMapItemLayer.getItemId());
   }

   /**
    * 设为默认版本图层
    * @param id
    * @param itemId
    * @param isDefault
    * @param version
    */
   @Transactional(rollbackFor = Exception.class)
   public void updateDefault(String id, String itemId, Integer isDefault, String version) {
      //0
      oneMapItemLayerRepository.clearDefault(itemId,0);
      //置为1
      oneMapItemLayerRepository.updateDefault(id,isDefault);
      //更新item表版本为现在版本
      oneMapItemRepository.upVerison(itemId,version);
      // Clearing comes first so the item's other layers are reset before the chosen one gets
      // isDefault. The set of versions does not change, so the catalog refresh is called directly
      // instead of through upVersions.
      oneMapLayerAsync.upDataCatalogJson();
   }

   /**
    * 复制该版本图层
    * @param layer
    */
   @Transactional(rollbackFor = Exception.class)
    public void copy(OneMapItemLayer layer) {
       // The source layer's fields are read under its original id before that id is nulled. With a
       // null id, save inserts a new row and leaves the source in place.
       OneMapItemLayer max = oneMapItemLayerRepository.findMax(layer.getItemId());
       //查询所有字段
       List<OneMapItemFields> fieldsList = oneMapFieldRepository.findOneMapItemFieldsByItemId(layer.getId());
       //新增图层
       layer.setId(null);
       // The copy goes last in the sort order and is not the default. Its version gets a suffix,
       // for example "2020" becomes "2020 - 副本", and no duplicate-version check is made here.
       layer.setSort(max.getSort()+1);
       layer.setIsDefault(0);
       layer.setVersion(layer.getVersion()+" - 副本");
       OneMapItemLayer copyLayer = oneMapItemLayerRepository.save(layer);
       upVersions(copyLayer.getItemId());
       //遍历字段
      for (OneMapItemFields item : fieldsList){
         //新增
         OneMapItemFields field = OneMapItemFields.builder()
                 .name(item.getName())
                 .aliases(item.getAliases())
                 .pid(item.getPid())
                 .itemId(copyLayer.getId())
                 .hide(item.getHide())
                 .fldType(item.getFldType())
                 .dictKey(item.getDictKey())
                 .sort(item.getSort())
                 .type(item.getType())
                 .relid(item.getRelid())
                 .isColor(item.getIsColor())
                 .colorId(item.getColorId())
                 .relidType(item.getRelidType())
                 .fieldRelation(item.getFieldRelation())
                 .build();
         // The field is saved first because its new id is what the copied display fields point to.
         // The display fields themselves are looked up by the old field's id.
         OneMapItemFields fieldSave = oneMapFieldRepository.save(field);

         //获取字段的显示字段
         List<OneMapDisplayFields> disField = oneMapDisplayFieldsRepository.findOneMapDisplayFieldsByFldId(item.getId());
         //遍历
         for (OneMapDisplayFields dis : disField){
            //新增
            OneMapDisplayFields copyDisplayField = new OneMapDisplayFields(null, copyLayer.getId(), fieldSave.getId(), dis.getHide(), dis.getSort() , dis.getType(), dis.getPid(),dis.getAfield());
            // Each copied display field gets a null id, the copy's layer id and the new field id,
            // and keeps the rest of its values.
            oneMapDisplayFieldsRepository.save(copyDisplayField);
         }
      }

    }

   /**
    * 更新版本字段
    * @param itemId
    */
   @Transactional(rollbackFor = Exception.class)
    public void upVersions(String itemId){
       //查找所有版本
       List<String> list = oneMapItemLayerRepository.finds(itemId);
       // List.toString gives "[a, b]", and the substring strips the brackets. An empty list gives
       // "[]", which becomes an empty string.
       String s = list.toString();
       // 去掉首尾括号及空格
       s = s.substring(1, s.length() - 1);
       // Every space is removed, including spaces inside a version. For example, "2020, 2020 - 副本"
       // becomes "2020,2020-副本".
       s = s.replaceAll(" ", "");
       //更新item表versions
       oneMapItemRepository.addVersion(itemId,s);
       oneMapLayerAsync.upDataCatalogJson();
   }

   /**
    * 根据itemId和version查询图层
    * @param itemId
    * @param version
    * @return
    */
    public OneMapItemLayer findBy(String itemId, String version) {
      return oneMapItemLayerRepository.findByItemIdAndVersion(itemId, version);
    }

   /**
    * 更新图层
    * @param layerId
    * @param tableName
    * @param tableId
    */
   @Transactional(rollbackFor = Exception.class)
    public void saveTable(String layerId, String tableName, String tableId) {
      // Only the layer's table name and table id are written. The item's versions and the catalog
      // are not refreshed.
      oneMapItemLayerRepository.saveTable(layerId,tableName,tableId);
   }
}
