/*
 * Manages a tree of analysis layer types, where parentId "-1" marks roots and the order field
 * ranks siblings, and imports land-type analysis rules from Excel. saveOne appends a record after
 * its siblings, while updateOrder and exchangeSort rewrite the order of every sibling and
 * batch-save them. downloadTemplate fills the first sheet of a supplied workbook with a header of
 * land type code, land type name and one "name(id)" column per chosen layer type, plus one row per
 * dictionary land type. uploadRuleExcel reads such a sheet back, takes the layer type id out of
 * each header's parentheses and saves one PlanAnalysisType rule per non-null cell.
 */
package com.garralin.ns.kjgh.service.plan;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.adf.dms.config.dto.dict.DmDictValueDTO;
import com.garralin.ns.kjgh.dto.OrderType;
import com.garralin.ns.kjgh.entity.plananalysis.PlanAnalysisLayerType;
import com.garralin.ns.kjgh.entity.plananalysis.PlanAnalysisType;
import com.garralin.ns.kjgh.mapper.plananalysis.PlanAnalysisLayerTypeMapper;
import com.garralin.ns.kjgh.support.ExcelUtil;
import com.garralin.ns.sys.service.impl.DictService;
import com.garralin.ns.sys.utils.MyBatisQueryMapperUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.io.output.ByteArrayOutputStream;
import org.apache.commons.lang.StringUtils;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.multipart.MultipartFile;

@Service
public class PlanAnalysisLayerTypeService extends ServiceImpl<PlanAnalysisLayerTypeMapper, PlanAnalysisLayerType> {

    @Autowired
    DictService dictService;

    @Autowired
    PlanAnalysisTypeService planAnalysisTypeService;

    @Value("${hgsc.key:DIC_GTKJGHJSYDYTFL}")
    protected String key;

    public PlanAnalysisLayerType saveOne(PlanAnalysisLayerType planAnalysisType){
        // The order is one past the largest order under the same parent, or 0 when there is none,
        // e.g. a maximum of 4 gives 5. This also runs for an existing record, so saving it moves
        // it to the end.
        Integer maxSort = baseMapper.getMaxSort(planAnalysisType.getParentId());
        int order = 0;
        if(maxSort!=null) {
            order = maxSort+1;
        }
        planAnalysisType.setOrder(order);
        this.saveOrUpdate(planAnalysisType);
        return planAnalysisType;
    }

    public void delete(String id) {
        this.removeById(id);
    }

    public Page<PlanAnalysisLayerType> queryByFilter(String filterParam, String sortParam, int start, int limit) throws Exception {
        MyBatisQueryMapperUtil<PlanAnalysisLayerType> qmu = new MyBatisQueryMapperUtil();
        QueryWrapper queryWrapper = qmu.queryMapper(filterParam, sortParam, PlanAnalysisLayerType.class);
        Page<PlanAnalysisLayerType> pages = new Page<>(start, limit);
        return this.page(pages, queryWrapper);
    }

    public PlanAnalysisLayerType findOne(String id) {
        return this.getById(id);
    }

    /**
     * 获取系统下所有模型
     *
     * @param pid
     * @return
     */
    public List<PlanAnalysisLayerType> findAllByPid(String pid) {
        LambdaQueryWrapper<PlanAnalysisLayerType> queryWrapper = Wrappers.lambdaQuery();
        queryWrapper.eq(PlanAnalysisLayerType::getParentId, pid);
        // Siblings come back ascending by order; updateOrder and exchangeSort take this list
        // position as the current rank.
        queryWrapper.orderByAsc(PlanAnalysisLayerType::getOrder);
        return this.list(queryWrapper);
    }

    public PlanAnalysisLayerType findFirstByName(String name){
        LambdaQueryWrapper<PlanAnalysisLayerType> queryWrapper = Wrappers.lambdaQuery();
        queryWrapper.eq(PlanAnalysisLayerType::getName, name);
        // limit 1 keeps duplicate names from making getOne fail.
        queryWrapper.last(" limit 1");
        return this.getOne(queryWrapper);
    }

    /**
     * 获取所有模型使用树形结构
     *
     * @return
     */
    public List<PlanAnalysisLayerType> findAllCascadingModels() {
        // Roots are the records whose parentId is "-1"; each subtree is then filled in
        // depth-first.
        List<PlanAnalysisLayerType> list = findAllByPid("-1");
        for (PlanAnalysisLayerType item : list) {
            setChildrenByCascading(item);
        }
        return list;
    }

    /**
     * 递归获取系统及子系统下所有模型树
     *
     * @param layerType
     */
    private void setChildrenByCascading(PlanAnalysisLayerType layerType) {
        // Runs one query per node and recurses until a node has no children.
        layerType.setChildren(findAllByPid(layerType.getId()));
        List<PlanAnalysisLayerType> children = layerType.getChildren();
        if (children != null && !children.isEmpty()) {
            for (PlanAnalysisLayerType child : children) {
                setChildrenByCascading(child);
            }
        }
    }

    /**
     * 修改同级别排序
     *
     * @param id
     * @param orderType
     * @return
     */
    @Transactional(rollbackFor = Exception.class)
    public boolean updateOrder(String id, OrderType orderType) {
        PlanAnalysisLayerType layerType = findOne(id);
        if (layerType == null) {
            return false;
        }
        // Ranks below come from positions in this sorted list, not from the stored order values.
        List<PlanAnalysisLayerType> systemList = findAllByPid(layerType.getParentId());
        if (systemList.size() <= 1) {
            return true;
        }
        int index = systemList.stream().map(PlanAnalysisLayerType::getId).collect(Collectors.toList()).indexOf(layerType.getId());
        switch (orderType) {
            // TOP gives the record 0 and moves each earlier sibling down one; later ones keep
            // their stored order. With positions 0..3 and index 2 the orders become 1, 2, 0, 3.
            case TOP:
                if (index == 0) {
                    return true;
                }
                systemList.get(index).setOrder(0);
                for (int i = 0; i < index; i++) {
                    systemList.get(i).setOrder(i + 1);
                }
                break;
            // UP swaps ranks with the sibling above: at index 2 the record gets 1 and the previous
            // sibling gets 2.
            case UP:
                if (index == 0) {
                    return true;
                }
                systemList.get(index).setOrder(index - 1);
                systemList.get(index - 1).setOrder(index);
                break;
            case DOWN:
                if (index == systemList.size() - 1) {
                    return true;
                }
                systemList.get(index).setOrder(index + 1);
                systemList.get(index + 1).setOrder(index);
                break;
            // BOTTOM gives the record size-1 and moves each later sibling up one; earlier ones
            // keep their values.
            case BOTTOM:
                if (index == systemList.size() - 1) {
                    return true;
                }
                systemList.get(index).setOrder(systemList.size() - 1);
                for (int i = index + 1; i < systemList.size(); i++) {
                    systemList.get(i).setOrder(i - 1);
                }
                break;
            default:
                // Any other constant is rejected; a null orderType makes the switch throw a
                // NullPointerException.
                throw new IndexOutOfBoundsException("orderType");
        }
        // Every sibling is saved, changed or not, inside the transaction, so one failure rolls
        // back all new orders.
        this.saveOrUpdateBatch(systemList);
        return true;
    }

    /**
     * Returns the filled workbook as bytes, or null if reading, filling or writing throws; the
     * exception is only printed.
     */
    public byte[] downloadTemplate(InputStream fileInputStream, String layerIds){
        XSSFWorkbook wb = null;
        byte[] barray = null;
        ByteArrayOutputStream bos = null;
        try {
            wb = new XSSFWorkbook(fileInputStream);
            createSheet(wb, layerIds);
            bos = new ByteArrayOutputStream();
            wb.write(bos);
            barray = bos.toByteArray();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (wb != null) {
                try {
                    wb.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if(bos!=null){
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return barray;
    }

    private void createSheet(XSSFWorkbook wb, String layerIds) {
        // Each comma-separated id becomes one header column after the two fixed columns.
        List<String> asList = Arrays.asList(layerIds.split(","));
        List<PlanAnalysisLayerType> nameList = this.listByIds(asList);
        XSSFSheet workSheet = wb.getSheetAt(0);
        XSSFRow row = null;
        row = workSheet.createRow(0);
        row.createCell(0).setCellValue("用地类型代码");
        row.createCell(1).setCellValue("用地类型名称");
        //设置第一行内容 图层
        for (int i=0;i< nameList.size();i++){
            // The "name(id)" header is what uploadRuleExcel parses, taking the id between the
            // parentheses, so both formats must change together.
            row.createCell(i+2).setCellValue(nameList.get(i).getName()+"("+nameList.get(i).getId()+")");
        }
        //设置除第一行外的内容 用地类型和空规则
        //查询用地类型关联母库
        DmDictValueDTO dictValueTree = dictService.getDictTree(key);
        List<DmDictValueDTO> dictValueDTOS = dictValueTree.getChildren();
        // Each dictionary land type gets one row from row 1 on, with an empty rule cell under
        // every layer column.
        if (dictValueDTOS.size()>0) {
            for (int j = 0;j<dictValueDTOS.size();j++){
                row = workSheet.createRow(j+1);
                row.createCell(0).setCellValue(dictValueDTOS.get(j).getCode());
                row.createCell(1).setCellValue(dictValueDTOS.get(j).getName());
                //点位默认空
                for (int i = 0;i< nameList.size();i++){
                    row.createCell(i+2).setCellValue("");
                }
            }
        }
    }

    /*excel文件内容说明
        1.第一列：用地类型代码(关联用地类型)
        2.第二列：用地类型(关联用地类型)
        3.第三列以后：第一行图层名称，第二行开始：空数据页（数据列对应图层id 行对应用地类型）；
        4.如果是增量模式，后续排序保持”用地类型“在前，”图层“在后的次序。*/
    @Transactional(rollbackFor = Exception.class)
    public void uploadRuleExcel(MultipartFile multipartFile, Integer type) throws Exception {
        //1.读取excel包含的内容【用地类型代码】【用地类型名称】【空规则】
        List<List<Object>> result = null;
        String fileName = multipartFile.getOriginalFilename();
        // The extension after the last dot is lower-cased, so "Rules.XLSX" is read as xlsx.
        String extension = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length()).toLowerCase();
        switch (extension) {
            case "xls":
                result = ExcelUtil.readXlsFirstSheet(multipartFile.getInputStream());
                break;
            case "xlsx":
                result = ExcelUtil.readXlsxFirstSheet(multipartFile.getInputStream());
                break;
            default:
                throw new Exception("文件格式错误，请上传excel文件");
        }
        // The sheet needs a header plus at least one data row; anything less is reported as an
        // empty file.
        if (result != null && result.size()>1) {
            //获取excel中第一行 标题名称
            List<Object> titles = result.get(0);
            Map<String, Integer> map = new HashMap<>();
            int index = 0;
            for (Object obj : titles) {
                String column = obj.toString();
                if (!column.equals("用地类型代码")&&!column.equals("用地类型名称")) {
                    // Maps the text between the first "(" and the next ")" to its column index,
                    // e.g. "Roads(abc)" maps abc to that column. Columns with the same id keep the
                    // later index.
                    map.put(StringUtils.substringBefore(StringUtils.substringAfter(column,"("),")"), index);
                }
                index++;
            }
            //2.存库
            List<PlanAnalysisType> list = new ArrayList<>();
            //第一行是列描述，忽略，从第二行开始
            Set<String> keySet = map.keySet();
            // Row 0 is the header; each later row is one land type, with its code in column 0.
            for (int i = 1; i < result.size(); i++) {
                //循环列，map中存储的是图层id和列的索引
                for (String str: keySet) {
                    Object object = result.get(i).get(map.get(str));
                    // Only a null cell is skipped; any other value creates a rule for this land
                    // type and layer type.
                    if(object!=null){
                        PlanAnalysisType analyType = new PlanAnalysisType();

                        //用地类型代码可能为null
                        analyType.setYtfldm(result.get(i).get(0)==null?null:""+result.get(i).get(0));
                        //图层分类id
                        analyType.setLayerTypeId(str);
                        // Cell text "1", "2" or "3" becomes the rule number; any other text gives
                        // rule 3 and is kept as the prefilter, e.g. "abc" gives rule 3 with
                        // prefilter "abc".
                        if("1".equals(""+object)){
                            analyType.setRule(1);
                        }else if("2".equals(""+object)){
                            analyType.setRule(2);
                        }else if("3".equals(""+object)){
                            analyType.setRule(3);
                        }else {
                            analyType.setRule(3);
                            analyType.setPrefilter(""+object);
                        }
                        list.add(analyType);
                    }
                }
            }
            //覆盖。先清空老的规则，再导入新的。
            if(type == 2 ){
                LambdaQueryWrapper<PlanAnalysisType> queryWrapper = Wrappers.lambdaQuery();
                queryWrapper.ne(PlanAnalysisType::getId, "-1");
                planAnalysisTypeService.remove(queryWrapper);
            }
            planAnalysisTypeService.saveOrUpdateBatch(list);
        } else {
            throw new Exception("文件为空");
        }
    }

    /**
     * sortType 0 moves to the top, 1 up, 2 down and any other value to the bottom; all siblings
     * get new orders and are batch-saved. An unknown id throws IllegalArgumentException.
     */
    public void exchangeSort(String id, Integer sortType) {
        PlanAnalysisLayerType findOne = this.getById(id);
        if (findOne == null) {
            throw new IllegalArgumentException("id");
        }
        List<PlanAnalysisLayerType> list = this.findAllByPid(findOne.getParentId());
        int size = list.size();
        // Here the stored order, not the list position, decides whether the record is already
        // first or last.
        int index = findOne.getOrder();
        int firstSort = list.get(0).getOrder();
        // Top or up on the first sibling, and down or bottom on a record whose order is size-1,
        // leave everything unchanged.
        if (index == firstSort && (sortType == 0 || sortType == 1)) {
            return;
        }
        if (index == size - 1 && (sortType == 3 || sortType == 2)) {
            return;
        }
        if (0 == sortType) {
            // The others are numbered from 1, since the moved record takes 0.
            int sortIndex = 0;
            sortIndex++;
            for (int i = 0; i < size; i++) {
                PlanAnalysisLayerType layer = list.get(i);
                if (id.equals(list.get(i).getId())) {
                    layer.setOrder(0);
                } else {
                    layer.setOrder(sortIndex++);
                }
            }
        } else if (1 == sortType) {
            int sortIndex = 0;
            // At the moved record it takes the previous rank, and the previous sibling is
            // renumbered to the current one. Moving B in A, B, C gives B 0, A 1, C 2.
            for (int i = 0; i < size; i++) {
                PlanAnalysisLayerType layer = list.get(i);
                if (id.equals(layer.getId())) {
                    layer.setOrder(sortIndex - 1);
                    layer = list.get(i - 1);
                }
                layer.setOrder(sortIndex++);
            }
        } else if (2 == sortType) {
            // At the moved record one rank is skipped, the next sibling takes the earlier rank,
            // and the record then gets the one after. Moving B in A, B, C gives A 0, C 1, B 2.
            int sortIndex = 0;
            for (int i = 0; i < size; i++) {
                PlanAnalysisLayerType layer = list.get(i);
                if (id.equals(layer.getId())) {
                    sortIndex++;
                } else if (i == sortIndex - 1) {
                    layer.setOrder(sortIndex - 2);
                    continue;
                }
                layer.setOrder(sortIndex++);
            }
        } else {
            // The moved record takes size-1, and the rest are numbered from 0 in their current
            // order.
            int sortIndex = 0;
            for (int i = 0; i < size; i++) {
                PlanAnalysisLayerType layer = list.get(i);
                if (id.equals(layer.getId())) {
                    layer.setOrder(size - 1);
                } else {
                    layer.setOrder(sortIndex++);
                }
            }
        }
        this.saveOrUpdateBatch(list);
    }

}
