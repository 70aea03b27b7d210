/*
 * Builds and caches, per thread, a flat list of valid dataset nodes taken from one fixed catalog
 * tree. getAiCatalogDataNodes loads the list on first use in a thread through the recursive
 * getDataNodes walk. The request-handled listener empties and replaces the list of the thread that
 * receives the event, so the next call there reloads it.
 */
package com.garralin.ns.ai.tool;

import cn.hutool.core.bean.BeanUtil;

import com.garralin.adf.dms.catalog.dto.app.AppCatalogDataNodeDTO;
import com.garralin.adf.dms.catalog.dto.app.AppCatalogNodeDTO;
import com.garralin.adf.dms.catalog.service.AppCatalogNodeService;
import com.garralin.adf.dms.common.web.SpringContextUtil;
import com.garralin.ns.ai.tool.dto.AiCatalogDataNodeDTO;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.springframework.context.ApplicationListener;
import org.springframework.context.annotation.DependsOn;
import org.springframework.stereotype.Component;
import org.springframework.web.context.support.ServletRequestHandledEvent;

/**
 * 本地工具执行上下文
 */
@Component
@DependsOn("springContextUtil")
public class LocalToolContext implements ApplicationListener<ServletRequestHandledEvent> {
    /**
     * Resolved when the class is initialized; the DependsOn annotation makes the springContextUtil
     * bean get created before this bean.
     */
    private static AppCatalogNodeService resCatalogNodeService = SpringContextUtil.getBean(AppCatalogNodeService.class);
    private final static String resCatalogId = "1871108744747503616";
    private static final Logger LOG = Logger.getLogger(LocalToolContext.class.getName());

    /**
     * 获取资源节点
     */
    public static List<AiCatalogDataNodeDTO> getAiCatalogDataNodes() {
        // An empty list counts as not loaded, so a catalog with no data nodes is queried again on
        // every call.
        if (resCatalogDataNodes.get() == null || resCatalogDataNodes.get().size() == 0) {
            resCatalogDataNodes.set(getDataNodes());
        }
        return resCatalogDataNodes.get();
    }

    /**
     * 资源目录
     */
    public static ThreadLocal<List<AiCatalogDataNodeDTO>> resCatalogDataNodes = new ThreadLocal<List<AiCatalogDataNodeDTO>>();

    @Override
    public void onApplicationEvent(ServletRequestHandledEvent event) {
        // Clearing first also empties any list a caller still holds from before this event.
        if (resCatalogDataNodes.get()!= null) {
            resCatalogDataNodes.get().clear();
        }
        resCatalogDataNodes.set(new ArrayList<>());
    }

    private static List<AiCatalogDataNodeDTO> getDataNodes() {
        AppCatalogNodeDTO resCatalogNodeDTO = resCatalogNodeService.getCatalogTree(resCatalogId, "", "", "", false, false, false);
        List<AiCatalogDataNodeDTO> result = new ArrayList<>();
        List<String> types = new ArrayList<>();
        // The root node itself is skipped; only its children are walked, starting with no type
        // names.
        getDataNodes(result, resCatalogNodeDTO.getChildren(), types);
        return result;
    }

    /**
     * Depth-first walk: nodes with children recurse, leaves that are data nodes are collected, and
     * other leaves are dropped.
     */
    private static void getDataNodes(List<AiCatalogDataNodeDTO> dataNodes, List<AppCatalogNodeDTO> catalogs, List<String> types) {
        for (AppCatalogNodeDTO catalogNodeDTO : catalogs) {
            if (catalogNodeDTO.getChildren() != null && catalogNodeDTO.getChildren().size() > 0) {
                List<String> newTypes = new ArrayList<>();
                // Types hold ancestor names nearest first: for root > A > B > leaf, the leaf gets
                // [B, A].
                newTypes.add(catalogNodeDTO.getNodeName());
                newTypes.addAll(types);
                getDataNodes(dataNodes, catalogNodeDTO.getChildren(), newTypes);
                continue;
            }
            if (catalogNodeDTO instanceof AppCatalogDataNodeDTO) {
                try {
                    AppCatalogDataNodeDTO resCatalogDataNodeDTO = ((AppCatalogDataNodeDTO) catalogNodeDTO);
                    if ((resCatalogDataNodeDTO.getDatasetValid() == null || resCatalogDataNodeDTO.getDatasetValid())
                        && dataNodes.stream().anyMatch(f -> f.getDatasetId().equals(resCatalogDataNodeDTO.getDatasetId())) == false) {
                        AiCatalogDataNodeDTO aiCatalogDataNodeDTO = new AiCatalogDataNodeDTO();
                        BeanUtil.copyProperties(resCatalogDataNodeDTO, aiCatalogDataNodeDTO);
                        // All data nodes under the same parent share this one list instance.
                        aiCatalogDataNodeDTO.setTypes(types);
                        dataNodes.add(aiCatalogDataNodeDTO);
                    }
                }catch (Exception e) {
                    // A node that fails conversion is logged and skipped, and the walk goes on.
                    LOG.log(Level.WARNING, "Failed to convert catalog data node " + catalogNodeDTO.getNodeName(), e);
                }
            }
        }
    }
}
