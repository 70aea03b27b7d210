/*
 * Builds a filtered, sorted and paged list of catalog data nodes. It merges the layer nodes from
 * the app catalog service with the stored access counts and the requesting user's collection rows.
 * The filters run in a fixed order: year, dataset type, collected-only, then the sort key and an
 * optional reversal. Metadata is fetched only for the nodes on the returned page. The same node
 * source also feeds the hot list, which reuses the query with a count sort, and the per-type
 * counts.
 */
package com.garralin.ns.share4.service.datacenter.impl;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.util.StrUtil;

import com.garralin.adf.dms.catalog.dto.CatalogNodeDTO;
import com.garralin.adf.dms.catalog.dto.app.AppCatalogDataNodeDTO;
import com.garralin.adf.dms.catalog.dto.app.AppCatalogNodeDTO;
import com.garralin.adf.dms.catalog.service.AppCatalogNodeService;
import com.garralin.adf.dms.config.service.MetaDataService;
import com.garralin.adf.dms.datasource.constant.DatasetTypeEnum;
import com.garralin.adf.gis.basic.PageList;
import com.garralin.ns.share4.domain.datacenter.ShareDataCatalogNode;
import com.garralin.ns.share4.domain.datacenter.ShareDataCenterAccess;
import com.garralin.ns.share4.domain.datacenter.ShareDataCenterUserCollection;
import com.garralin.ns.share4.dto.datacenter.DataTreeFilterDTO;
import com.garralin.ns.share4.service.datacenter.ShareDataCatalogNodeService;
import com.garralin.ns.share4.service.datacenter.ShareDataCenterAccessService;
import com.garralin.ns.share4.service.datacenter.ShareDataCenterUserCollectionService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ShareDataCatalogNodeServiceImpl implements ShareDataCatalogNodeService {

    @Autowired
    private AppCatalogNodeService appCatalogNodeService;
    @Autowired
    private MetaDataService metaDataService;
    @Autowired
    private ShareDataCenterUserCollectionService collectionService;
    @Autowired
    private ShareDataCenterAccessService accessService;

    @Override
    public PageList<ShareDataCatalogNode> queryCatalogPageByFilter(DataTreeFilterDTO filterDTO) {
        // The keyword is passed to the catalog service, so keyword matching happens there and not
        // in the filters below.
        List<AppCatalogNodeDTO> appCatalogNodeList = appCatalogNodeService.getLayerNodeList(filterDTO.getAppCatalogId(),
                filterDTO.getNodeId(), filterDTO.getKeyword());
        // Both tables are loaded in full once per call, and each node is then matched against them
        // in memory.
        List<ShareDataCenterUserCollection> collections = collectionService.list();
        List<ShareDataCenterAccess> accesses = accessService.list();
        List<ShareDataCatalogNode> dataCatalogNodes = new ArrayList<>();
        for(AppCatalogNodeDTO appCatalogNodeDTO: appCatalogNodeList){
            ShareDataCatalogNode dataCatalogNode = new ShareDataCatalogNode();
            BeanUtil.copyProperties(appCatalogNodeDTO,dataCatalogNode);
            // The first access row whose data id equals the node id supplies the count. A node
            // with no access row keeps whatever count the property copy left.
            ShareDataCenterAccess access = accesses.stream().filter(f->f.getDataId().equals(appCatalogNodeDTO.getNodeId())).findFirst().orElse(null);
            if(access!=null){
                dataCatalogNode.setCount(access.getCount());
            }
            // A collection row counts only if both the data id and the requesting user id match,
            // so other users' collections never mark a node.
            ShareDataCenterUserCollection collection = collections.stream().filter(f->f.getDataId().equals(appCatalogNodeDTO.getNodeId())
                    &&f.getUserId().equals(filterDTO.getUserId())).findFirst().orElse(null);
            if(collection!=null){
                dataCatalogNode.setIsCollect(true);
            }
            // StrUtil.isEmpty is true for both null and "", so a missing phase becomes "" and the
            // year filter and year sort always see a non-null value.
            if(StrUtil.isEmpty(dataCatalogNode.getNodePhase())){
                dataCatalogNode.setNodePhase("");
            }
            dataCatalogNodes.add(dataCatalogNode);
        }

        if(StrUtil.isNotEmpty(filterDTO.getYearList())){
            // The year list is split on commas with no trimming, and a node is kept only if its
            // phase equals an entry exactly. For "2019,2020" both entries match, but for "2019,
            // 2020" the second entry is " 2020" and matches nothing.
            List<String> years = Arrays.asList(filterDTO.getYearList().split(","));
            dataCatalogNodes = dataCatalogNodes.stream().filter(f->years.contains(f.getNodePhase())).collect(Collectors.toList());
        }

        if(StrUtil.isNotEmpty(filterDTO.getTypeList())){
            // Each comma-separated type is parsed with Integer.parseInt, so a non-numeric entry
            // throws NumberFormatException and the whole query fails.
            List<Integer> types = Arrays.asList(filterDTO.getTypeList().split(",")).stream().map(f->Integer.parseInt(f)).collect(Collectors.toList());
            dataCatalogNodes = dataCatalogNodes.stream().filter(f->types.contains(f.getDatasetType())).collect(Collectors.toList());
        }else{
            // With no type list given, only these four dataset types are kept. classifyStat uses
            // the same set.
            List<Integer> types = new ArrayList<>();
            types.add(DatasetTypeEnum.FeatureClass.getValue());
            types.add(DatasetTypeEnum.MosaicDataset.getValue());
            types.add(DatasetTypeEnum.TileDataset.getValue());
            types.add(DatasetTypeEnum.DatumDataset.getValue());
            dataCatalogNodes = dataCatalogNodes.stream().filter(f->types.contains(f.getDatasetType())).collect(Collectors.toList());
        }

        if(filterDTO.getIsCollect()){
            dataCatalogNodes = dataCatalogNodes.stream().filter(f->f.getIsCollect()).collect(Collectors.toList());
        }

        // The name, year and count keys sort in ascending order. The "collect" key filters instead
        // of sorting and leaves the order unchanged, and any other key also leaves the order as
        // received.
        switch(filterDTO.getSortName().toLowerCase()){
            case "name":
                dataCatalogNodes = dataCatalogNodes.stream().sorted(Comparator.comparing(CatalogNodeDTO::getNodeName)).collect(Collectors.toList());
                break;
            case "year":
                dataCatalogNodes = dataCatalogNodes.stream().sorted(Comparator.comparing(AppCatalogDataNodeDTO::getNodePhase)).collect(Collectors.toList());
                break;
            case "count":
                dataCatalogNodes = dataCatalogNodes.stream().sorted(Comparator.comparing(ShareDataCatalogNode::getCount)).collect(Collectors.toList());
                break;
            case "collect":
                dataCatalogNodes = dataCatalogNodes.stream().filter(f->f.getIsCollect()).collect(Collectors.toList());
                break;
            default:
                break;
        }
        // Descending order reverses whatever the switch produced. With the "collect" key or an
        // unknown key, this just reverses the catalog order.
        if(filterDTO.getSortType().toLowerCase().equals("desc")){
            Collections.reverse(dataCatalogNodes);
        }
        // The caller's page is 1-based and is turned into a 0-based index here, so page 1 becomes
        // index 0.
        PageList<ShareDataCatalogNode> pageT = new PageList<>(dataCatalogNodes, filterDTO.getPage() - 1, filterDTO.getSize());
        // Metadata lookups run only for the nodes on this page, each keyed by its resource node id
        // with 0 as the first argument.
        pageT.getList().forEach(f->f.setMetaData(metaDataService.getMetaDataDetail(0,f.getResNodeId())));
        return pageT;
    }

    @Override
    public List<ShareDataCatalogNode> hotService(String appCatalogId, String userId) {
        DataTreeFilterDTO dataTreeFilterDTO = new DataTreeFilterDTO();
        dataTreeFilterDTO.setUserId(userId);
        dataTreeFilterDTO.setAppCatalogId(appCatalogId);
        dataTreeFilterDTO.setSortName("count");
        dataTreeFilterDTO.setSortType("desc");
        return this.queryCatalogPageByFilter(dataTreeFilterDTO).getList();
    }

    @Override
    public Map<Integer, Long> classifyStat(String appCatalogId) {
        List<AppCatalogNodeDTO> appCatalogNodeList = appCatalogNodeService.getLayerNodeList(appCatalogId, "");
        List<Integer> types = new ArrayList<>();
        types.add(DatasetTypeEnum.FeatureClass.getValue());
        types.add(DatasetTypeEnum.MosaicDataset.getValue());
        types.add(DatasetTypeEnum.TileDataset.getValue());
        types.add(DatasetTypeEnum.DatumDataset.getValue());
        // Each node is cast to AppCatalogDataNodeDTO to read its dataset type, so every node the
        // catalog service returns must be of that subtype.
        appCatalogNodeList = appCatalogNodeList.stream().filter(f->types.contains(((AppCatalogDataNodeDTO)f).getDatasetType())).collect(Collectors.toList());
        Map<Integer, Long> statMap = appCatalogNodeList.stream().map(f->(AppCatalogDataNodeDTO)f).collect(Collectors.groupingBy(AppCatalogDataNodeDTO::getDatasetType, Collectors.counting()));
        return statMap;
    }
}
