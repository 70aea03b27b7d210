/*
 * Reads and writes the two configuration files of a tile cache folder, conf.xml and conf.cdi, and
 * converts between them and an ArcGISTileMeta with its TileSchema. Reading finds both files and
 * builds the meta. It fills the tiling grid, levels, image settings and storage settings from
 * conf.xml, then the extent from conf.cdi. conf.cdi must run second because it supplies a spatial
 * reference only when conf.xml left none. Writing builds each document in memory with XmlUtil and
 * saves it, conf.xml first. parseSpatialReference and appendSpatialReference are the read and
 * write halves of the SpatialReference element that both files share.
 */
package com.garralin.adf.gis.tile.arcgis;

import com.garralin.adf.gis.basic.util.XmlUtil;
import com.garralin.adf.gis.tile.meta.LODInfo;
import com.garralin.adf.gis.tile.meta.SpatialReference;
import com.garralin.adf.gis.tile.meta.TileSchema;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import lombok.SneakyThrows;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class TilingSchemaHelper {
    /**
     * Used only to log spatial reference parse failures, which are swallowed rather than thrown.
     */
    private static final Logger logger= LoggerFactory.getLogger(TilingSchemaHelper.class);

    //region arcgis
    /**
     * 读取arcgis切片方案
     * @param folder
     * @return
     */
    public static ArcGISTileMeta ReadESRIMetaInfo(File folder){
        //获取xml方案
        File f=new File(folder,"conf.xml");
        // The lowercase name is tried first, then the capitalized one. The same two-step lookup is
        // repeated for conf.cdi below.
        if (!f.isFile()||!f.exists())
            f=new File(folder,"Conf.xml");

        // If neither spelling is a regular file, the folder is not treated as a cache, and the
        // caller gets null instead of an exception.
        if (!f.isFile()||!f.exists())
            return null;

        File fCdi=new File(folder,"conf.cdi");
        if (!fCdi.isFile()||!fCdi.exists())
            fCdi=new File(folder,"Conf.cdi");

        // Both files are required. A folder with conf.xml but no conf.cdi also returns null before
        // any parsing happens.
        if (!fCdi.isFile()||!fCdi.exists())
            return null;

        ArcGISTileMeta meta=new ArcGISTileMeta();
        // Name and alias both default to the folder name, so a folder named Layers gives Layers
        // for each.
        meta.setName(folder.getName());
        meta.setAliasName(folder.getName());

        //解析conf.xml
        parseConfXml(f,meta);

        //解析conf.cdi
        parseConfCdi(fCdi,meta);

        // Parse errors never reach this line, because both parsers wrap any failure in a
        // RuntimeException carrying the file path.
        return meta;
    }

    /**
     * 解析conf.xml文件
     * @param xmlPath
     * @param tileMeta
     */
    private static void parseConfXml(File xmlPath,ArcGISTileMeta tileMeta) {
        try {
            Document doc= XmlUtil.readDocumentFromFile(xmlPath);
            Node nodeCacheInfo=XmlUtil.findfirstNode(doc,"CacheInfo");

            TileSchema schema=new TileSchema();

            // The schema is attached to the meta before any field is read. parseConfCdi relies on
            // getTileSchema() being non-null once this method returns normally.
            tileMeta.setTileSchema(schema);

            //读取TileCacheInfo节点
            Node nodeTileCacheInfo=XmlUtil.findfirstNode(nodeCacheInfo, "TileCacheInfo");
            double x=XmlUtil.findfirstNodeDoubleValue(nodeTileCacheInfo,"TileOrigin/X");
            double y=XmlUtil.findfirstNodeDoubleValue(nodeTileCacheInfo,"TileOrigin/Y");
            schema.setOriginX(x);
            schema.setOriginY(y);

            // The tile's column and row counts become width and height, and writeConfXml maps them
            // back the same way.
            Integer width=XmlUtil.findfirstNodeIntValue(nodeTileCacheInfo,"TileCols");
            Integer height=XmlUtil.findfirstNodeIntValue(nodeTileCacheInfo,"TileRows");
            schema.setWidth(width);
            schema.setHeight(height);
            schema.setDpi(XmlUtil.findfirstNodeIntValue(nodeTileCacheInfo,"DPI"));

            String strTileOriginPosition= XmlUtil.findfirstNodeStringValue(nodeTileCacheInfo,"TileOriginPosition");
            // An absent or empty TileOriginPosition leaves whatever value the meta already had.
            if (strTileOriginPosition!=null&&!strTileOriginPosition.isEmpty())
                tileMeta.setTileOriginPosition(strTileOriginPosition);

            //解析SpatialReference
            Node nodeSpatialReference=XmlUtil.findfirstNode(nodeTileCacheInfo,"SpatialReference");
            // This can be null if the element is missing or its parsing failed, and parseConfCdi
            // then fills it in.
            SpatialReference spf=parseSpatialReference(nodeSpatialReference);
            schema.setSpatialReference(spf);

            //解析LODInfos
            NodeList lodNodeList = XmlUtil.findNodeList(nodeTileCacheInfo,"LODInfos/LODInfo");
            List<LODInfo> lodInfos = new ArrayList<>();
            // Holds the level IDs already taken, so that later duplicates can be dropped.
            List<Integer> arrLevelID = new ArrayList<>();
            for (int i=0;i<lodNodeList.getLength();i++)
            {
                Node node = lodNodeList.item(i);
                LODInfo lodInfo = new LODInfo();

                // A LODInfo with no LevelID, or one that repeats an earlier ID, is skipped, and
                // the first occurrence wins. Example: IDs 0, 2, 1, 2 keep the first 2 and yield
                // three levels.
                Integer levelID=XmlUtil.findfirstNodeIntValue(node,"LevelID");
                //确定层级唯一
                if (levelID!=null&&!arrLevelID.contains(levelID))
                {
                    arrLevelID.add(levelID);
                    lodInfo.setLevelID(levelID);
                    lodInfo.setScale(XmlUtil.findfirstNodeDoubleValue(node, "Scale"));
                    lodInfo.setResolution(XmlUtil.findfirstNodeDoubleValue(node,"Resolution"));

                    lodInfos.add(lodInfo);
                }
            }
            // Levels are sorted by LevelID regardless of file order, so the example above becomes
            // 0, 1, 2.
            lodInfos.sort(Comparator.comparing(LODInfo::getLevelID));
            schema.setLodInfos(lodInfos);

            //读取TileImageInfo节点
            Node nodeTileImageInfo=XmlUtil.findfirstNode(nodeCacheInfo, "TileImageInfo");
            //图片格式
            String format= XmlUtil.findfirstNodeStringValue(nodeTileImageInfo,"CacheTileFormat");
            // The format is stored upper-cased, so png becomes PNG, which matches the upper-case
            // comparisons in writeConfXml.
            tileMeta.setDataFormat(format.toUpperCase());
            tileMeta.setCompressionQuality(XmlUtil.findfirstNodeIntValue(nodeTileImageInfo,"CompressionQuality"));
            tileMeta.setAntialiasing(XmlUtil.findfirstNodeBooleanValue(nodeTileImageInfo,"Antialiasing"));

            //读取CacheStorageInfo节点
            Node nodeCacheStorageInfo=XmlUtil.findfirstNode(nodeCacheInfo, "CacheStorageInfo");
            // CacheStorageInfo is optional. Without it, the storage format and packet size keep
            // the meta's prior values.
            if (nodeCacheStorageInfo!=null){
                String strStorageFormat=XmlUtil.findfirstNodeStringValue(nodeCacheStorageInfo,"StorageFormat");
                // Only the three listed strings are accepted; for example,
                // esriMapCacheStorageModeCompact selects Compact.
                switch (strStorageFormat){
                    case "esriMapCacheStorageModeExploded":
                        tileMeta.setStorageFormat(ArcGISTileStorageFormat.Exploded);
                        break;
                    case "esriMapCacheStorageModeCompact":
                        tileMeta.setStorageFormat(ArcGISTileStorageFormat.Compact);
                        break;
                    case "esriMapCacheStorageModeCompactV2":
                        tileMeta.setStorageFormat(ArcGISTileStorageFormat.CompactV2);
                        break;
                    default:
                        // Any other value aborts the read, and the outer catch rewraps it with the
                        // file path.
                        throw new RuntimeException("不支持的arcgis存储类型："+strStorageFormat);
                }

                tileMeta.setPacketSize(XmlUtil.findfirstNodeIntValue(nodeCacheStorageInfo,"PacketSize"));
            }

        }catch (Exception e){
            // Every failure becomes a RuntimeException. Its message is the path prefix followed by
            // the cause's message, and the cause is kept for the stack trace.
            throw new RuntimeException(String.format("读取配置文件%s失败:\n",xmlPath)+e.getMessage(),e);
        }
    }

    /**
     * 解析conf.cdi文件
     * @param cdiFile
     * @param tileMeta
     */
    private static void parseConfCdi(File cdiFile,ArcGISTileMeta tileMeta) {
        try {
            Document doc= XmlUtil.readDocumentFromFile(cdiFile);
            Node nodeEnvelopeN=XmlUtil.findfirstNode(doc,"EnvelopeN");
            // The extent comes from the four bounds under the EnvelopeN element.
            tileMeta.setXmin(XmlUtil.findfirstNodeDoubleValue(nodeEnvelopeN,"XMin"));
            tileMeta.setYmin(XmlUtil.findfirstNodeDoubleValue(nodeEnvelopeN,"YMin"));
            tileMeta.setXmax(XmlUtil.findfirstNodeDoubleValue(nodeEnvelopeN,"XMax"));
            tileMeta.setYmax(XmlUtil.findfirstNodeDoubleValue(nodeEnvelopeN,"YMax"));

            // This is consulted only when conf.xml yielded no spatial reference, so a reference
            // read from conf.xml is never overwritten here.
            if (tileMeta.getTileSchema().getSpatialReference()==null){
                Element nodeSpatialReference=(Element) XmlUtil.findfirstNode(nodeEnvelopeN,"SpatialReference");
                SpatialReference spf = parseSpatialReference(nodeSpatialReference);
                // If the reference is missing or unparsable here too, CGCS2000 is used as the last
                // default, so the schema always ends up with a reference.
                if(spf == null){
                    spf = SpatialReference.CGCS2000;
                }
                tileMeta.getTileSchema().setSpatialReference(spf);
            }

        }catch (Exception e){
            throw new RuntimeException(String.format("读取配置文件%s失败:\n",cdiFile)+e.getMessage(),e);
        }
    }

    /**
     * 解析空间参照
     * @param nodeSpatialReference
     * @return
     */
    private static SpatialReference parseSpatialReference(Node nodeSpatialReference) {
        try{
            // Null input returns null, so callers treat a missing element and a failed parse the
            // same way.
            if (nodeSpatialReference == null)
                return null;

            SpatialReference srf=new SpatialReference();
            // Each child element maps to one field, and the element names differ from the field
            // names; for example, XYScale feeds scaleXY and XOrigin feeds originX.
            srf.setWkt(XmlUtil.findfirstNodeStringValue(nodeSpatialReference,"WKT"));
            srf.setWkid(XmlUtil.findfirstNodeIntValue(nodeSpatialReference,"WKID"));
            //高精度
            srf.setHighPrecision(XmlUtil.findfirstNodeBooleanValue(nodeSpatialReference,"HighPrecision"));
            //原点
            srf.setOriginX(XmlUtil.findfirstNodeDoubleValue(nodeSpatialReference,"XOrigin"));
            srf.setOriginY(XmlUtil.findfirstNodeDoubleValue(nodeSpatialReference,"YOrigin"));
            srf.setOriginZ(XmlUtil.findfirstNodeDoubleValue(nodeSpatialReference,"ZOrigin"));
            srf.setScaleXY(XmlUtil.findfirstNodeDoubleValue(nodeSpatialReference,"XYScale"));
            srf.setScaleZ(XmlUtil.findfirstNodeDoubleValue(nodeSpatialReference,"ZScale"));

            srf.setOriginM(XmlUtil.findfirstNodeDoubleValue(nodeSpatialReference,"MOrigin"));
            srf.setScaleM(XmlUtil.findfirstNodeDoubleValue(nodeSpatialReference,"MScale"));
            //容差
            srf.setToleranceXY(XmlUtil.findfirstNodeDoubleValue(nodeSpatialReference,"XYTolerance"));
            srf.setToleranceZ(XmlUtil.findfirstNodeDoubleValue(nodeSpatialReference,"ZTolerance"));
            srf.setToleranceM(XmlUtil.findfirstNodeDoubleValue(nodeSpatialReference,"MTolerance"));

            srf.setLeftLongitude(XmlUtil.findfirstNodeDoubleValue(nodeSpatialReference,"LeftLongitude"));
            //最新WKID
            srf.setLatestWKID(XmlUtil.findfirstNodeIntValue(nodeSpatialReference,"LatestWKID"));

            return srf;
        }catch (Exception e){
            // The error is logged with the node and swallowed. Returning null lets the caller fall
            // back instead of failing the whole read.
            logger.error(nodeSpatialReference.toString(),e);
            return null;
        }
    }


    /**
     * 写切片方案配置文件
     * @param folder
     * @param tileMeta
     */
    @SneakyThrows
    public static void writeMetaInfo(File folder,ArcGISTileMeta tileMeta){
        // SneakyThrows lets the checked parser, IO and transformer exceptions escape without a
        // throws clause. The catch only rethrows them unchanged.
        try {
            // 基础配置文件
            File baseFile = new File(folder,"conf.xml");
            // conf.xml is written before conf.cdi, so a failure in the first leaves the second
            // unwritten. Both names are lowercase, the spelling the reader tries first.
            writeConfXml(baseFile,tileMeta);
            // 附加配置文件
            File extraFile = new File(folder,"conf.cdi");
            writeConfCdi(extraFile,tileMeta);
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * 写conf.xml
     * @param xmlFile
     * @param schemaInfo
     * @throws ParserConfigurationException
     * @throws IOException
     * @throws TransformerException
     */
    private static void writeConfXml(File xmlFile, ArcGISTileMeta schemaInfo) throws ParserConfigurationException, IOException, TransformerException {
        Document doc = XmlUtil.createDocument();
        Element nodeCacheInfo = doc.createElement("CacheInfo");
        doc.appendChild(nodeCacheInfo);
        // Namespace prefixes are declared as ordinary attributes on the root. This puts the xsi
        // and typens prefixes used by every xsi:type attribute into the output.
        nodeCacheInfo.setAttribute("xsi:type", "typens:CacheInfo");
        nodeCacheInfo.setAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
        nodeCacheInfo.setAttribute("xmlns:xs", "http://www.w3.org/2001/XMLSchema");
        nodeCacheInfo.setAttribute("xmlns:typens", "http://www.esri.com/schemas/ArcGIS/10.1");

        // The tile schema supplies the grid, levels and spatial reference, while image and storage
        // settings come from the meta itself.
        TileSchema tileSchema = schemaInfo.getTileSchema();
        //##########TileCacheInfo节点############
        Element nodeTileCacheInfo = XmlUtil.appendElement(nodeCacheInfo, "TileCacheInfo", null);
        nodeTileCacheInfo.setAttribute("xsi:type", "typens:TileCacheInfo");

        // SpatialReference
        appendSpatialReference(nodeTileCacheInfo, tileSchema.getSpatialReference());

        // "TileOrigin":{"X": OriginX,"Y": OriginY}
        Element nodeTileOrigin = XmlUtil.appendElement(nodeTileCacheInfo, "TileOrigin", null);
        nodeTileOrigin.setAttribute("xsi:type", "typens:PointN");
        XmlUtil.appendElement(nodeTileOrigin, "X", tileSchema.getOriginX());
        XmlUtil.appendElement(nodeTileOrigin, "Y", tileSchema.getOriginY());
        // TileOriginPosition
        XmlUtil.appendElement(nodeTileCacheInfo, "TileOriginPosition", schemaInfo.getTileOriginPosition());

        // 切片大小
        XmlUtil.appendElement(nodeTileCacheInfo, "TileCols", tileSchema.getWidth());
        XmlUtil.appendElement(nodeTileCacheInfo, "TileRows", tileSchema.getHeight());

        // PreciseDPI is written with the same value as DPI; parseConfXml reads back only DPI.
        XmlUtil.appendElement(nodeTileCacheInfo, "DPI", tileSchema.getDpi());
        // PreciseDPI与DPI是一样的
        XmlUtil.appendElement(nodeTileCacheInfo, "PreciseDPI", tileSchema.getDpi());

        // LODInfos
        Element nodeLODInfos = XmlUtil.appendElement(nodeTileCacheInfo,"LODInfos",null);
        nodeLODInfos.setAttribute("xsi:type", "typens:ArrayOfLODInfo");

        // Levels above 24 are left out of the file but stay in the schema. For levels 0 to 25,
        // only 0 to 24 are written.
        for (LODInfo d : tileSchema.getLodInfos()) {
            // 跳过24级以上的层级
            if (d.getLevelID() > 24) {
                continue;
            }
            // {"LevelID":level,"Scale":scale,"Resolution":resolution}
            Element nodeLod = XmlUtil.appendElement(nodeLODInfos, "LODInfo",null);
            nodeLod.setAttribute("xsi:type", "typens:LODInfo");
            XmlUtil.appendElement(nodeLod, "LevelID", d.getLevelID());
            XmlUtil.appendElement(nodeLod, "Scale", d.getScale());
            XmlUtil.appendElement(nodeLod, "Resolution", d.getResolution());
        }


        // Maps the upper-cased format name to a cache tile format. Order matters because PNG24
        // also contains PNG. Examples: WEBP gives WEBP, PNG24 gives PNG24, PNG32 or PNG8 give PNG,
        // JPEG gives JPG, and anything else, such as TIFF, gives MIXED.
        String inputFmt=schemaInfo.getDataFormat();
        String arcPicFmt="PNG32";
        if ("WEBP".equals(inputFmt))
            arcPicFmt="WEBP";
        else if (inputFmt.contains("PNG24"))
            arcPicFmt="PNG24";
        else if (inputFmt.contains("PNG"))
            arcPicFmt="PNG";
        else if ("JPG".equals(inputFmt)||"JPEG".equals(inputFmt))
            arcPicFmt="JPG";
        else
            arcPicFmt="MIXED";

        // TileImageInfo and CacheStorageInfo are siblings of TileCacheInfo under the root, which
        // is the layout parseConfXml looks up.
        Element nodeTileImageInfo = XmlUtil.appendElement(nodeCacheInfo,"TileImageInfo",null);
        nodeTileImageInfo.setAttribute("xsi:type", "typens:TileImageInfo");
        XmlUtil.appendElement(nodeTileImageInfo, "CacheTileFormat", arcPicFmt);
        XmlUtil.appendElement(nodeTileImageInfo, "CompressionQuality", schemaInfo.getCompressionQuality());
        XmlUtil.appendElement(nodeTileImageInfo, "Antialiasing", schemaInfo.getAntialiasing());


        // CacheStorageInfo
        Element nodeCacheStorageInfo = XmlUtil.appendElement(nodeCacheInfo, "CacheStorageInfo", null);
        nodeCacheStorageInfo.setAttribute("xsi:type", "typens:CacheStorageInfo");
        // Unlike reading, CacheStorageInfo is always written, so the meta must carry a storage
        // format here.
        XmlUtil.appendElement(nodeCacheStorageInfo, "StorageFormat", schemaInfo.getStorageFormat().value);
        XmlUtil.appendElement(nodeCacheStorageInfo, "PacketSize", schemaInfo.getPacketSize());

        // Nothing touches the disk until this final call.
        XmlUtil.write2File(xmlFile, doc);
    }

    /**
     * 写conf.cdi
     * @param xmlFile
     * @param tileMeta
     * @throws ParserConfigurationException
     * @throws IOException
     * @throws TransformerException
     */
    public static void writeConfCdi(File xmlFile, ArcGISTileMeta tileMeta) throws ParserConfigurationException, IOException, TransformerException {
        Document doc = XmlUtil.createDocument();
        Element nodeEnvelopeN = doc.createElement("EnvelopeN");
        doc.appendChild(nodeEnvelopeN);
        // The root is EnvelopeN, with the same namespace declarations as conf.xml.
        nodeEnvelopeN.setAttribute("xsi:type", "typens:EnvelopeN");
        nodeEnvelopeN.setAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
        nodeEnvelopeN.setAttribute("xmlns:xs", "http://www.w3.org/2001/XMLSchema");
        nodeEnvelopeN.setAttribute("xmlns:typens", "http://www.esri.com/schemas/ArcGIS/10.1");

        XmlUtil.appendElement(nodeEnvelopeN, "XMin", tileMeta.getXmin());
        XmlUtil.appendElement(nodeEnvelopeN, "YMin", tileMeta.getYmin());
        XmlUtil.appendElement(nodeEnvelopeN, "XMax", tileMeta.getXmax());
        XmlUtil.appendElement(nodeEnvelopeN, "YMax", tileMeta.getYmax());
        // The schema's spatial reference is repeated here, and it is what parseConfCdi falls back
        // to on read.
        appendSpatialReference(nodeEnvelopeN, tileMeta.getTileSchema().getSpatialReference());

        XmlUtil.write2File(xmlFile, doc);
    }

    /**
     * 追加ESRI空间参照配置信息
     * @param nodeEnvelopeN
     * @param spf
     * @return
     */
    private static Element appendSpatialReference(Element nodeEnvelopeN, SpatialReference spf) {
        String xsiType = "";
        // The SpatialReference element is appended even when spf is null, in which case it stays
        // empty and has no xsi:type.
        Element nodeSpatialReference = XmlUtil.appendElement(nodeEnvelopeN, "SpatialReference", null);
        if (spf != null) {
            // 判断地理坐标系还是投影坐标系
            if(spf.getWkt().contains("PROJCS") || spf.getWkt().contains("projcs")) {
                // A WKT containing PROJCS in all upper or all lower case is typed as projected.
                // Anything else, including GEOGCS text or mixed case such as Projcs, is typed as
                // geographic.
                xsiType = "typens:ProjectedCoordinateSystem";
            } else{
                xsiType = "typens:GeographicCoordinateSystem";
            }
            nodeSpatialReference.setAttribute("xsi:type", xsiType);
            XmlUtil.appendElement(nodeSpatialReference, "WKT", spf.getWkt());
            XmlUtil.appendElement(nodeSpatialReference, "WKID", spf.getWkid());
            XmlUtil.appendElement(nodeSpatialReference, "LatestWKID", spf.getLatestWKID());

            XmlUtil.appendElement(nodeSpatialReference, "XOrigin", spf.getOriginX());
            XmlUtil.appendElement(nodeSpatialReference, "YOrigin", spf.getOriginY());
            XmlUtil.appendElement(nodeSpatialReference, "MOrigin", spf.getOriginM());
            XmlUtil.appendElement(nodeSpatialReference, "ZOrigin", spf.getOriginZ());

            XmlUtil.appendElement(nodeSpatialReference, "XYScale", spf.getScaleXY());
            XmlUtil.appendElement(nodeSpatialReference, "ZScale", spf.getScaleZ());
            XmlUtil.appendElement(nodeSpatialReference, "MScale", spf.getScaleM());

            XmlUtil.appendElement(nodeSpatialReference, "XYTolerance", spf.getToleranceXY());
            XmlUtil.appendElement(nodeSpatialReference, "ZTolerance", spf.getToleranceZ());
            XmlUtil.appendElement(nodeSpatialReference, "MTolerance", spf.getToleranceM());
            // HighPrecision is written from isHighPrecision, the boolean that
            // parseSpatialReference sets from the same element name.
            XmlUtil.appendElement(nodeSpatialReference, "HighPrecision", spf.isHighPrecision());
            XmlUtil.appendElement(nodeSpatialReference, "LeftLongitude", spf.getLeftLongitude());
        }
        return nodeSpatialReference;
    }
    //endregion
}
