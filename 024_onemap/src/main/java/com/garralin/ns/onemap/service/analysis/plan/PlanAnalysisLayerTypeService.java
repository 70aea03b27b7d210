/*
 * Keeps a tree of plan-analysis layer types, linked through parent ids, and the rule records that
 * belong to them. A new entry gets the next sort order under its parent. The two reorder methods
 * write new order values to every sibling and save them all at once. downloadTemplate fills an
 * Excel template with one column per chosen layer type and one row per enumerator entry under the
 * configured key. uploadRuleExcel reads a filled sheet back into rule records, each keyed by the
 * first-column code and the layer type id taken from its header.
 */
package com.garralin.ns.onemap.service.analysis.plan;

import com.garralin.ns.common.support.file.ExcelUtil;
import com.garralin.ns.common.support.query.QueryParamUtil;
import com.garralin.ns.common.support.query.QuerySpecification;
import com.garralin.ns.onemap.dao.plananalysis.PlanAnalysisLayerTypeRepository;
import com.garralin.ns.onemap.dao.plananalysis.PlanAnalysisTypeRepository;
import com.garralin.ns.onemap.domain.plananalysis.PlanAnalysisLayerType;
import com.garralin.ns.onemap.domain.plananalysis.PlanAnalysisType;
import com.garralin.ns.onemap.service.monitorindex.OrderType;
import com.garralin.ns.sys.dao.EnumeratorDomainRepository;
import com.garralin.ns.sys.domain.EnumeratorDomain;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.lang.StringUtils;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.multipart.MultipartFile;

@Service
@Transactional(rollbackFor = Exception.class)
public class PlanAnalysisLayerTypeService{
	/**
	 * Selects which enumerator entries become data rows in createSheet.
	 */
	@Value("${hgsc.key}")
	protected String key;
	@Resource
	private PlanAnalysisLayerTypeRepository planAnalysisLayerTypeRepository;
	@Resource
    private EnumeratorDomainRepository enumeratorDomainRepository;
	@Resource
    private PlanAnalysisTypeRepository planAnalysisTypeRepository;
	
	public PlanAnalysisLayerType save(PlanAnalysisLayerType planAnalysisType) {
		int order = 0;
		// The maximum is taken only among children of the same parent. Null means the parent has
		// no children yet, so the first child gets 0; a maximum of 4 gives 5.
		Integer maxSort = planAnalysisLayerTypeRepository.getMaxSort(planAnalysisType.getParentId());
		if(maxSort != null) {
			order = maxSort.intValue() + 1;
		}
		planAnalysisType.setOrder(order);
    	return planAnalysisLayerTypeRepository.save(planAnalysisType);
    }
	public void delete(String id) {
		planAnalysisLayerTypeRepository.deleteById(id);
	}
	/**
	 * start is handed to PageRequest.of as a zero-based page number, not a row offset.
	 */
	public Page<PlanAnalysisLayerType> queryByFilter(String filterParam, String sortParam, int start, int limit) {
        return planAnalysisLayerTypeRepository.findAll(new QuerySpecification(filterParam),
                PageRequest.of(start, limit, QueryParamUtil.parseSortParams(sortParam)));

    }
	public PlanAnalysisLayerType findOne(String id) {
		return planAnalysisLayerTypeRepository.findById(id).orElse(null);
	}
	public List<PlanAnalysisLayerType> findAllByPid(String pid){
		return planAnalysisLayerTypeRepository.findAllByParentId(pid);
	}
	public PlanAnalysisLayerType findFirstByName(String name){
		return planAnalysisLayerTypeRepository.findFirstByName(name);
	}
	
	public List<PlanAnalysisLayerType> findAllCascadingModels(){
		// "-1" is the parent id of the top-level entries, and each of them gets its whole subtree
		// loaded.
		List<PlanAnalysisLayerType> list = planAnalysisLayerTypeRepository.findAllByParentId("-1");
		for(PlanAnalysisLayerType item : list) {
			setChildrenByCascading(item);
		}
		return list;
	}
	/**
	 * Depth-first, with one repository query per node; any children the entity already held are
	 * replaced by the query result.
	 */
	private void setChildrenByCascading(PlanAnalysisLayerType layerType) {
		layerType.setChildren(planAnalysisLayerTypeRepository.findAllByParentId(layerType.getId()));
		List<PlanAnalysisLayerType> children = layerType.getChildren();
		if(children != null && !children.isEmpty()) {
			for(PlanAnalysisLayerType child : children) {
				setChildrenByCascading(child);
			}
		}
	}
	
	@Transactional(rollbackFor = Exception.class)
	public boolean updateOrder(String id, OrderType orderType) {
		PlanAnalysisLayerType layerType =  findOne(id);
		if (layerType == null)
			return false;
		// The switch treats list position as the current order, so position i is expected to hold
		// order i.
		List<PlanAnalysisLayerType> systemList = findAllByPid(layerType.getParentId());
		if (systemList.size() <= 1)
			return true;
		// 获取当前索引
		int index = systemList.stream().map(PlanAnalysisLayerType::getId).collect(Collectors.toList())
				.indexOf(layerType.getId());
		switch (orderType) {
		case TOP:
			if (index == 0)
				return true;
			// TOP with four siblings and index 2: the item gets 0, positions 0 and 1 become 1 and
			// 2, and position 3 keeps its order.
			systemList.get(index).setOrder(0);
			for (int i = 0; i < index; i++)
				systemList.get(i).setOrder(i + 1);
			break;
		case UP:
			if (index == 0)
				return true;
			// UP exchanges positions with the sibling above: index 2 gets order 1 and position 1
			// gets order 2.
			systemList.get(index).setOrder(index - 1);
			systemList.get(index - 1).setOrder(index);
			break;
		case DOWN:
			if (index == systemList.size() - 1)
				return true;
			systemList.get(index).setOrder(index + 1);
			systemList.get(index + 1).setOrder(index);
			break;
		case BOTTOM:
			if (index == systemList.size() - 1)
				return true;
			// BOTTOM with four siblings and index 1: the item gets 3, and positions 2 and 3 shift
			// down to 1 and 2.
			systemList.get(index).setOrder(systemList.size() - 1);
			for (int i = index + 1; i < systemList.size(); i++)
				systemList.get(i).setOrder(i - 1);
			break;
		default:
			// Reached only for an OrderType constant not handled above.
			throw new IndexOutOfBoundsException("orderType");
		}
		// Every sibling is saved, including those whose order did not change.
		planAnalysisLayerTypeRepository.saveAll(systemList);
		return true;
	}
	
	/**
	 * @Title: downloadTemplate 
	 * @Description: 根据模板文件生成规则配置表
	 * @param templateFile
	 * @param layerIds
	 * @return byte[]
	 */
    public byte[] downloadTemplate(String templateFile, String layerIds) {
    	// Each resource is closed in its own try in the finally block, so one failed close does
    	// not skip the rest.
    	XSSFWorkbook wb = null;
    	FileInputStream fileInputStream = null;
    	byte barray[] = null;
    	ByteArrayOutputStream bos = null;
        try {
        	File srcFile = new File(templateFile);
        	fileInputStream = new FileInputStream(srcFile);
        	wb = new XSSFWorkbook(fileInputStream);
    		// Only the in-memory workbook is changed; the template file on disk is only read.
    		this.createSheet(wb, layerIds);
    		bos = new ByteArrayOutputStream();
    		wb.write(bos);
    		barray = bos.toByteArray();
        } catch (Exception ex) {
        	// Any failure is printed and swallowed, so the caller gets null instead of an
        	// exception.
        	ex.printStackTrace();
        } finally {        	
        	if(wb != null) {
        		try {
        			wb.close();
        		} catch (IOException e1) {
        			e1.printStackTrace();
        		}
        	}
        	if(fileInputStream != null) {
	        	try {
	        		fileInputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
        	}
        	if(bos != null) {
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
    	// layerIds is a comma-separated list of ids. The header columns follow the order of the
    	// list that findAllNameByIds returns.
    	List<String> asList = Arrays.asList(layerIds.split(",")); 
    	List<PlanAnalysisLayerType> nameList = planAnalysisLayerTypeRepository.findAllNameByIds(asList);
    	XSSFSheet workSheet = wb.getSheetAt(0);
    	XSSFRow row = null;
    	// Each layer header is written as "name(id)". uploadRuleExcel recovers the id from the
    	// text between the parentheses.
    	row = workSheet.createRow(0);
        row.createCell(0).setCellValue("用地类型代码");
        row.createCell(1).setCellValue("用地类型名称");
    	for(int i=0;i<nameList.size();i++) {
    		row.createCell(i+2).setCellValue(nameList.get(i).getName()+"("+nameList.get(i).getId()+")");
    	}
    	// Adds one data row per enumerator entry: code, name, then one blank cell per layer column
    	// for the user to fill.
    	List<EnumeratorDomain> domainList = enumeratorDomainRepository.findAllByKey(key);
    	if(domainList.size()>0) {
    		for(int j=0;j<domainList.size();j++) {
    			row = workSheet.createRow(j+1);
    			row.createCell(0).setCellValue(domainList.get(j).getCode());
    			row.createCell(1).setCellValue(domainList.get(j).getName());
    			for(int i=0;i<nameList.size();i++) {
    	    		row.createCell(i+2).setCellValue("");
    	    	}
    		}
    	}
    }

    /**
     * @Title: uploadRuleExcel 
     * @Description: 规则配置表上传
     * @param multipartFile
     * @param type
     * @throws Exception
     */
	public void uploadRuleExcel(MultipartFile multipartFile, Integer type) throws Exception {
		List<List<Object>> result = null;
		String fileName = multipartFile.getOriginalFilename();
        // Takes the text after the last dot, in lower case. A name with no dot yields the whole
        // name and falls through to the format error.
        String extension = fileName.substring(fileName.lastIndexOf(".") + 1).toLowerCase();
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
        // A sheet that holds only the header row counts as empty.
        if(result == null || result.size()<=1) {
        	throw new Exception("文件为空");
        }	          
        //Excel表头
        List<Object> titles = result.get(0);
        //图层类型ID与列索引的映射
        Map<String, Integer> map = new HashMap<>();
        int index = 0;
        for(Object obj:titles) {        	
        	String column = obj.toString();
        	if(!column.equals("用地类型代码")&&!column.equals("用地类型名称"))
        		map.put(StringUtils.substringBefore(StringUtils.substringAfter(column, "("), ")"), index);
        	index++;
        }
        //新建筛选规则并更新到数据库
        List<PlanAnalysisType> list = new ArrayList<>();
		Set<String> keySet = map.keySet();
		// One record per non-null cell in a layer column. Cell 0 of the row becomes ytfldm.
		for(int i=1;i<result.size();i++) {
			for(String str:keySet) {
				Object object = result.get(i).get(map.get(str));
				if(object == null) {
					continue;
				}
				PlanAnalysisType analyType = new PlanAnalysisType();
				analyType.setYtfldm(result.get(i).get(0)==null?null:result.get(i).get(0)+"");
				analyType.setLayerTypeId(str);
				// The cell text "1", "2" or "3" sets that rule. Any other value becomes rule 3
				// with the text stored as prefilter, so a cell "X" gives rule 3 with prefilter
				// "X".
				if("1".equals(object+"")) {
					analyType.setRule(1);
				}else if("2".equals(object+"")) {
					analyType.setRule(2);
				}else if("3".equals(object+"")) {
					analyType.setRule(3);
				}else {
					analyType.setRule(3);
					analyType.setPrefilter(object+"");
				}
				list.add(analyType);
			}
		}
		// Type 2 deletes every existing rule record for all layer types before saving. Any other
		// type only adds records.
		if(type == 2) {
			planAnalysisTypeRepository.deleteAll();
		}
		planAnalysisTypeRepository.saveAll(list);
		return;
	}
	
	/**
	 * @Title: exchangeSort 
	 * @Description: 目录排序
	 * @param id
	 * @param sortType
	 */
	public void exchangeSort(String id, Integer sortType) {
		// An unknown id throws here, whereas updateOrder returns false.
		PlanAnalysisLayerType findOne = planAnalysisLayerTypeRepository.findById(id).orElse(null);
		if (findOne == null)
			throw new IllegalArgumentException("id");
		List<PlanAnalysisLayerType> list =planAnalysisLayerTypeRepository.findAllByParentId(findOne.getParentId());
		int size = list.size();
		// sortType 0 moves to the top, 1 up, 2 down, and any other value to the bottom. Moving up
		// or to the top does nothing when this order equals the first sibling's. Moving down or to
		// the bottom does nothing when it equals size - 1.
		int index = findOne.getOrder();
		int firstSort = list.get(0).getOrder();
		if(index == firstSort) {
			if(sortType==0||sortType==1)
				return;
		}
		if(index == size -1 ) {
			if(sortType == 3||sortType == 2)
				return;
		}
		if(0 == sortType) {
			//置顶
			int sortIndex = 0;
			// The counter starts at 1, so the other siblings get 1, 2, … in list order while the
			// target takes 0.
			sortIndex++;
			for(int i=0;i<size;i++) {
				PlanAnalysisLayerType layer = list.get(i);
				if(id.equals(list.get(i).getId())) {
					layer.setOrder(0);//置顶
				}else {
					layer.setOrder(sortIndex++);
				}
			}
		}else if(1 == sortType) {
			//上移
			int sortIndex = 0;
			// The target takes sortIndex - 1, and the sibling before it is renumbered to
			// sortIndex. With orders 0, 1, 2 and the target at 2, the target gets 1 and position 1
			// gets 2.
			for(int i=0;i<size;i++) {
				PlanAnalysisLayerType layer = list.get(i);
				if(id.equals(layer.getId())) {
					layer.setOrder(sortIndex-1);
					layer = list.get(i-1);
				}
				layer.setOrder(sortIndex++);
			}
		}else if(2 == sortType) {
			//下移
			int sortIndex = 0;
			// The target takes the next number, and the sibling right after it takes the number
			// before. With orders 0, 1, 2 and the target at 1, the result is 0, 2, 1.
			for(int i=0;i<size;i++) {
				PlanAnalysisLayerType layer = list.get(i);
				if(id.equals(layer.getId())) {
					sortIndex++;
				}else {
					if(i == sortIndex-1) {
						layer.setOrder(sortIndex-2);
						continue;
					}
				}
				layer.setOrder(sortIndex++);
			}
		}else {
			//置底
			int sortIndex = 0;
			// The target takes size - 1, and the others are numbered from 0 in list order.
			for(int i=0;i<size;i++) {
				PlanAnalysisLayerType layer = list.get(i);
				if(id.equals(layer.getId())) {
					layer.setOrder(size-1);
				}else {
					layer.setOrder(sortIndex++);
				}
			}
		}
		// The whole sibling list is saved in one call.
		planAnalysisLayerTypeRepository.saveAll(list);
		
	}
	
	
}
