/*
 * Fetches an OGC GetCapabilities document over HTTP, parses it as namespace-aware XML, and turns
 * each layer element into a JSON object with name and title. The service type decides which
 * element counts as a layer and which child element holds its name. A single stateless instance is
 * shared through getInstance. Any failure while downloading or parsing is logged and returns null.
 */
package com.garralin.ns.geo.service.impl;

import cn.hutool.http.HttpUtil;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 读取 OGC 服务（WMS/WMTS/WFS）的 GetCapabilities，列出图层 [{name,title}] 的 JSON。
 */
public class ServiceCapabilitiesLoader {

    private static final Logger log = LoggerFactory.getLogger(ServiceCapabilitiesLoader.class);

    private static final ServiceCapabilitiesLoader INSTANCE = new ServiceCapabilitiesLoader();

    public static ServiceCapabilitiesLoader getInstance() {
        return INSTANCE;
    }

    /**
     * 取不到或解析不了能力文档时返回 null（服务照常保存，只是没有图层信息）。
     */
    public String getLayerJSON(String url, String type) {
        if (url == null || type == null) {
            return null;
        }
        // Upper-casing lets values such as wfs or Wmts match the checks below; any type other than
        // WFS or WMTS is read the same way as WMS.
        String service = type.toUpperCase();
        // WMS 的图层是 Layer，WFS 的是 FeatureType；WMTS 的 Layer 用 ows:Identifier 作名称
        String layerTag = "WFS".equals(service) ? "FeatureType" : "Layer";
        String nameTag = "WMTS".equals(service) ? "Identifier" : "Name";
        try {
            byte[] xml = HttpUtil.downloadBytes(url + (url.contains("?") ? "&" : "?") + "SERVICE=" + service + "&REQUEST=GetCapabilities");
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            // With this feature on, the parse fails on any document that contains a DOCTYPE
            // declaration, so no DTD or external entity it names is loaded.
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            Document doc = factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml));
            JSONArray layers = new JSONArray();
            // The wildcard namespace matches the tag under any prefix, and the result includes
            // nested elements, so both WMS group layers and leaf layers come back.
            NodeList nodes = doc.getElementsByTagNameNS("*", layerTag);
            for (int i = 0; i < nodes.getLength(); i++) {
                Element layer = (Element) nodes.item(i);
                String name = childText(layer, nameTag);
                // Layers without a direct name child, such as unnamed WMS group layers, are left
                // out.
                if (name == null) {
                    continue;
                }
                // The true flag keeps insertion order, so name is written before title in each
                // object.
                JSONObject item = new JSONObject(true);
                item.put("name", name);
                item.put("title", childText(layer, "Title"));
                layers.add(item);
            }
            return layers.toJSONString();
        } catch (Exception e) {
            log.error("读取服务能力文档失败：{} {}", url, e.getMessage());
            return null;
        }
    }

    /**
     * Looks only at direct element children and compares local names without the prefix, so a
     * Title inside a nested layer is never taken for its parent. Returns the trimmed text, or null
     * when there is no such child.
     */
    private static String childText(Element parent, String localName) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE && localName.equals(n.getLocalName())) {
                return n.getTextContent().trim();
            }
        }
        return null;
    }
}
