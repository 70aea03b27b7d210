/*
 * Runs three kinds of upload task (geometry encryption of shapefile layers, text format conversion
 * through a remote analysis endpoint, and shapefile-to-text export) and stores each one as a
 * BizEncryptRecords row keyed by a random UUID. The row's state is 1 while the task runs, 3 on
 * success and 0 on failure. Each upload entry point sends the original to the file server and
 * copies it into a temporary directory named after the id under the working directory, runs the
 * task there, and deletes that directory afterwards. Geometry work goes through WKT-to-Base64-WKB
 * helpers and several remote endpoints, which read their settings from one system parameter and
 * share a bearer token cached in Redis by getToken. A 401 reply clears that token and retries the
 * call once. The paged queries turn stored result paths into full file-server URLs before
 * returning them.
 */
package com.garralin.ns.onemap.encrypttool.service.impl;

import cn.hutool.core.util.CharsetUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.http.HttpRequest;
import cn.hutool.http.HttpUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.adf.dms.common.gis.WorkspaceUtil;
import com.garralin.adf.dms.common.util.FileUtil;
import com.garralin.adf.dms.common.util.ZipAndRarUtil;
import com.garralin.adf.dms.config.dto.sysparam.SysParamDTO;
import com.garralin.adf.dms.config.service.SysParamsService;
import com.garralin.adf.gis.basic.geometry.GeometryFunc;
import com.garralin.adf.gis.basic.geometry.IGeometry;
import com.garralin.adf.gis.basic.geometry.ISpatialReferenceSystem;
import com.garralin.adf.gis.geodb.IFeatureClass;
import com.garralin.adf.gis.geodb.IFeatureWorkspace;
import com.garralin.adf.gis.geodb.cursor.IFeature;
import com.garralin.adf.gis.geodb.cursor.IFeatureCursor;
import com.garralin.adf.gis.geodb.filter.IQueryFilter;
import com.garralin.ns.geoserver3.service.IGeoserver3ConfigService;
import com.garralin.ns.onemap.encrypttool.entity.BizEncryptRecords;
import com.garralin.ns.onemap.encrypttool.entity.EncryptType;
import com.garralin.ns.onemap.encrypttool.mapper.BizEncryptRecordsMapper;
import com.garralin.ns.onemap.encrypttool.service.BizEncryptRecordsService;
import com.garralin.ns.sys.domain.FileServer;
import com.garralin.ns.sys.dto.FileServerResponse;
import com.garralin.ns.sys.service.FileServerService;
import com.garralin.ns.sys.support.query.MyQueryMapperUtil;

import java.io.File;
import java.io.FileFilter;
import java.io.FileWriter;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Resource;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.LinearRing;
import org.locationtech.jts.geom.MultiPolygon;
import org.locationtech.jts.geom.Polygon;
import org.locationtech.jts.io.WKBReader;
import org.locationtech.jts.io.WKBWriter;
import org.locationtech.jts.io.WKTReader;
import org.locationtech.jts.io.WKTWriter;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

/**
 * Service implementation for encryption and format conversion records.
 */
@Service
public class BizEncryptRecordsServiceImpl extends ServiceImpl<BizEncryptRecordsMapper, BizEncryptRecords> implements BizEncryptRecordsService {
    /**
     * Provides the base URL of the analysis service that saveFormatConvertRecords posts uploads
     * to.
     */
    @Autowired
    private IGeoserver3ConfigService geoserver3ConfigService;
    @Resource
    private FileServerService fileServerService;
    /**
     * Holds the shared service bearer token under the single key declassificationToken, which
     * getToken fills and the 401 retry paths delete.
     */
    @Autowired
    private RedisTemplate redisTemplate;
    /**
     * Source of the encryption configuration JSON that getEncryptionConfig reads on every call.
     */
    @Resource
    private SysParamsService sysParamsService;
    /**
     * Runs the background encryption work submitted by saveEncryptRecordsAsync.
     */
    @Resource
    private ThreadPoolTaskExecutor threadPoolTaskExecutorData;

    /**
     * Static, so one map is shared by every instance of this service. It is keyed by record id. An
     * entry exists from just before the async worker is submitted until that worker ends or the
     * submission fails.
     */
    private static Map<String, BizEncryptRecords> runningTasks = new ConcurrentHashMap<>();

    @Override
    public boolean pauseById(String id) {
        return true;
    }

    @Override
    public boolean continueById(String id) {
        return true;
    }

    /**
     * Builds the query wrapper from the filter and sort strings, then loads one page. For each row
     * with a non-blank result path, it replaces that path with endpoint/bucket/path of the default
     * file server. Only the returned objects change, not the stored rows.
     */
    @Override
    public IPage<BizEncryptRecords> queryPageByFilter(String filterParam, String sortParam, int page, int size) throws Exception {
        MyQueryMapperUtil<BizEncryptRecords> qmu = new MyQueryMapperUtil<>();
        QueryWrapper queryWrapper = qmu.queryMapper(filterParam, sortParam, BizEncryptRecords.class);
        Page<BizEncryptRecords> pageT = new Page<>(page, size);
        IPage<BizEncryptRecords> result = this.page(pageT, queryWrapper);
        FileServer fileServer = fileServerService.findDefault();
        // If a page has rows but no default file server is found, the lambda below dereferences
        // null for the first row with a result file.
        result.getRecords().forEach(p -> {
            if (StrUtil.isNotBlank(p.getResultfile())) {
                p.setResultfile(fileServer.getEndpoint() + "/" + fileServer.getBucket() + "/" + p.getResultfile());
            }
        });
        return result;
    }

    /**
     * Adds a task-type equality term to the filter string, joined with a semicolon. For example,
     * filterParam "Q_name_S_LK=a" with tasktype "encrypt" becomes
     * "Q_name_S_LK=a;Q_tasktype_S_EQ=encrypt". An empty tasktype leaves the filter unchanged.
     */
    @Override
    public IPage<BizEncryptRecords> queryPageByFilter(String tasktype, String filterParam, String sortParam, int page, int size) throws Exception {
        if (StringUtils.isNotEmpty(tasktype)) {
            if (StringUtils.isNotEmpty(filterParam)) {
                filterParam += ";Q_tasktype_S_EQ=" + tasktype;
            } else {
                filterParam = "Q_tasktype_S_EQ=" + tasktype;
            }
        }
        return this.queryPageByFilter(filterParam, sortParam, page, size);
    }

    /**
     * Synchronous encryption. The request thread runs dataEncrypt and then saves the final state.
     * The returned id is the record's primary key and also names the temporary directory.
     */
    @Override
    public String saveEncryptRecords(MultipartFile file) {
        String id = UUID.randomUUID().toString();
        String curProjectPath = System.getProperty("user.dir");
        String tempDirPath = curProjectPath + File.separator + id;
        File tempDirFile = new File(tempDirPath);
        tempDirFile.mkdir();
        BizEncryptRecords bizEncryptRecords = new BizEncryptRecords();
        bizEncryptRecords.setId(id);
        try {
            // The original goes to the file server first, so its path can be recorded as
            // sourcefile even if encryption later fails.
            FileServerResponse oldFile = fileServerService.sendFileToServer(file);
            // resolveInDir rejects an original file name that would land outside the temporary
            // directory, so such an upload ends up on the failure path below.
            String tempFilePath = resolveInDir(tempDirPath, file.getOriginalFilename());
            File tempFile = new File(tempFilePath);
            file.transferTo(tempFile);
            bizEncryptRecords.setName(tempFile.getName());
            bizEncryptRecords.setSourcefile(oldFile.getPath());
            bizEncryptRecords.setUploadtime(new Date());
            bizEncryptRecords.setState(1);
            bizEncryptRecords.setProgress(0l);
            // dataEncrypt saves this same object as progress advances and on completion. Until the
            // final save below, those intermediate rows carry no tasktype.
            dataEncrypt(id, tempDirPath, tempFilePath, bizEncryptRecords);
            bizEncryptRecords.setState(3);
            bizEncryptRecords.setTasktype("encrypt");
        } catch (Exception e) {
            // On any failure the row is still saved, with state 0, so the returned id always has a
            // record.
            bizEncryptRecords.setState(0);
            bizEncryptRecords.setTasktype("encrypt");
            e.printStackTrace();
        } finally {
            // The temporary directory is removed before the final save, whatever the outcome.
            FileUtils.deleteQuietly(tempDirFile);
        }
        saveOrUpdate(bizEncryptRecords);
        return id;
    }

    /**
     * Asynchronous encryption. It uploads and copies the file on the request thread, saves a
     * state-1 row, and returns the id straight away. dataEncrypt then runs on the executor.
     */
    @Override
    public String saveEncryptRecordsAsync(MultipartFile file) {
        String id = UUID.randomUUID().toString();
        String curProjectPath = System.getProperty("user.dir");
        String tempDirPath = curProjectPath + File.separator + id;
        File tempDirFile = new File(tempDirPath);
        tempDirFile.mkdir();
        try {
            FileServerResponse oldFile = fileServerService.sendFileToServer(file);
            String tempFilePath = resolveInDir(tempDirPath, file.getOriginalFilename());
            File tempFile = new File(tempFilePath);
            file.transferTo(tempFile);

            BizEncryptRecords bizEncryptRecords = new BizEncryptRecords();
            bizEncryptRecords.setId(id);
            bizEncryptRecords.setName(tempFile.getName());
            bizEncryptRecords.setSourcefile(oldFile.getPath());
            bizEncryptRecords.setUploadtime(new Date());
            bizEncryptRecords.setState(1);
            bizEncryptRecords.setProgress(0L);
            bizEncryptRecords.setTasktype("encrypt");
            saveOrUpdate(bizEncryptRecords);
            // The worker still needs tempDirPath, so once submitted the directory is deleted by
            // the worker rather than in this method.
            // The record is saved before submission so the worker's progress saves update an
            // existing row.
            // Put before execute, so the worker's removal always follows the entry.
            runningTasks.put(id, bizEncryptRecords);
            // On success dataEncrypt itself saves state 3 and the result. This lambda only records
            // state 0 on failure and always clears the map entry and the temporary directory.
            threadPoolTaskExecutorData.execute(() -> {
                try {
                    dataEncrypt(id, tempDirPath, tempFilePath, bizEncryptRecords);
                } catch (Exception e) {
                    bizEncryptRecords.setState(0);
                    saveOrUpdate(bizEncryptRecords);
                    e.printStackTrace();
                } finally {
                    runningTasks.remove(id);
                    FileUtils.deleteQuietly(tempDirFile);
                }
            });
        } catch (Exception e) {
            // If the upload, copy or submission fails, a failed record is saved for the returned id.
            runningTasks.remove(id);
            FileUtils.deleteQuietly(tempDirFile);
            // A fresh object is used here because the one built in the try block may not exist
            // yet. Its name falls back to the raw original file name.
            BizEncryptRecords failedRecords = new BizEncryptRecords();
            failedRecords.setId(id);
            failedRecords.setName(file.getOriginalFilename());
            failedRecords.setUploadtime(new Date());
            failedRecords.setState(0);
            failedRecords.setTasktype("encrypt");
            saveOrUpdate(failedRecords);
            e.printStackTrace();
        }
        return id;
    }

    /**
     * Encrypt sends the geometry as one Base64 WKB to the complex-geometry service and returns its
     * WKT. Decrypt sends the coordinate arrays to the polygon transform service and rebuilds WKT
     * from the results. Any other type returns the input unchanged.
     */
    @Override
    public String wktEncrypt(String oldWkt, EncryptType encryptType) throws Exception {
        JSONObject configJson = getEncryptionConfig();

        String declassificationUrl = configJson.getString("url");
        String declassificationRequestid = configJson.getString("requestid");
        String declassificationToken = configJson.getString("token");
        // A missing isexpire key means the configured token is used as-is rather than obtained by
        // login.
        Boolean isExpire = configJson.containsKey("isexpire") ? configJson.getBoolean("isexpire") : false;
        List wkbList = new ArrayList<>();
        Integer wkbnum = 1;
        wkbList.add(wktToWkb(oldWkt));
        if (EncryptType.Encrypt == encryptType) {
            String newWkt = this.S_Location_EncryptComplexGeometryByWKBArray(declassificationUrl, declassificationRequestid, declassificationToken, wkbnum, wkbList, true, isExpire);
            return newWkt;
        } else if (EncryptType.Decrypt == encryptType) {
            // fromWKT gives one coordinate array per component geometry, with all rings of a
            // polygon flattened into one array. It returns null for unparsable WKT, which would
            // fail in the loop below.
            List<Coordinate[]> oldCoordinates = this.fromWKT(oldWkt);
            final double OFFSET = 0.0001;
            boolean hasSinglePoint = false;
            for (int i = 0; i < oldCoordinates.size(); i++) {
                Coordinate[] coords = oldCoordinates.get(i);
                if (coords != null && coords.length == 1) {
                    hasSinglePoint = true;
                    Coordinate original = coords[0];
                    // a single point is expanded into a small closed ring so the polygon service accepts it
                    Coordinate[] expanded = new Coordinate[4];
                    expanded[0] = original;
                    expanded[1] = new Coordinate(original.x + OFFSET, original.y, original.z);
                    expanded[2] = new Coordinate(original.x, original.y + OFFSET, original.z);
                    expanded[3] = original;
                    oldCoordinates.set(i, expanded);
                }
            }
            List<Coordinate[]> transformedCoordinates = this.polygonTransform(declassificationUrl,
                    declassificationRequestid,
                    declassificationToken,
                    oldCoordinates,
                    isExpire);
            List<Coordinate[]> finalResult = new ArrayList<>(transformedCoordinates.size());

            // When any component was a point, every transformed array is cut to its first
            // coordinate, not only the expanded ones. coordinateArrayToGeometry then writes a
            // POINT from the first array alone.
            if (hasSinglePoint) {
                // keep only the first transformed coordinate of each expanded point
                for (Coordinate[] transformed : transformedCoordinates) {
                    if (transformed != null && transformed.length != 0) {
                        Coordinate[] singlePoint = new Coordinate[1];
                        singlePoint[0] = transformed[0];
                        finalResult.add(singlePoint);
                    }
                }
            } else {
                finalResult = transformedCoordinates;
            }
            return this.coordinateArrayToGeometry(finalResult);
        }
        return oldWkt;
    }

    /**
     * Sends one x/y pair to the point conversion endpoint. It returns the service's xe and ye as a
     * two-element array, or an empty array if the call or parsing fails.
     */
    @Override
    public double[] pointEncrypt(double x, double y) throws Exception {
        JSONObject configJson = getEncryptionConfig();

        String declassificationUrl = configJson.getString("url");
        String declassificationRequestid = configJson.getString("requestid");
        String declassificationToken = configJson.getString("token");
        Boolean isExpire = configJson.containsKey("isexpire") ? configJson.getBoolean("isexpire") : false;

        double[] xyc = this.S_XYChangeList(declassificationUrl, declassificationRequestid, declassificationToken, x, y, true, isExpire);
        return xyc;
    }

    /**
     * Turns the flat coordinate arrays produced by fromWKT or polygonTransform back into WKT. If
     * the first array has a single coordinate, the result is a POINT of that coordinate. Otherwise
     * each array becomes one polygon of a MULTIPOLYGON.
     */
    public String coordinateArrayToGeometry(List<Coordinate[]> coordinateList) {
        GeometryFactory geometryFactory = new GeometryFactory();
        // The list's size is read here before the null check below, so a null list throws at this
        // point.
        log.error("（测科院）coordinateArrayToGeometry：" + coordinateList.size());
        if (coordinateList == null || coordinateList.size() == 0) {
            return null;
        }
        if (coordinateList.get(0).length == 1) {
            return " POINT(" + coordinateList.get(0)[0].x + " " + coordinateList.get(0)[0].y + ")";
        }
        Polygon[] polygons = new Polygon[coordinateList.size()];
        int i = 0;
        for (Coordinate[] coordinates : coordinateList) {
            List<Coordinate> shellCoordinates = new ArrayList<>();
            List<List<Coordinate>> holesCoordinates = new ArrayList<>();
            // A fresh Coordinate has x equal to 0, and that zero is what marks the ring's start as
            // not yet captured. For example, a flattened array A B C A D E F D gives shell A B C A
            // and one hole D E F D.
            Coordinate firstCoordinate = new Coordinate();
            int ringNum = 0;
            int pointNum = 0;
            // a ring ends when a coordinate repeats the ring's first one; the first ring is the shell
            for (Coordinate coordinate : coordinates) {
                // From the third ring onwards the start is captured before the closing check. The
                // pointNum > 1 test then stops that same coordinate from closing the ring at once.
                if (firstCoordinate.x == 0 && ringNum > 1) {
                    firstCoordinate = coordinate;
                }
                if (ringNum == 0) {
                    shellCoordinates.add(coordinate);
                } else {
                    if (holesCoordinates.size() < ringNum) {
                        holesCoordinates.add(new ArrayList<>());
                    }
                    holesCoordinates.get(ringNum - 1).add(coordinate);
                }
                pointNum = pointNum + 1;
                // A ring closes when a later coordinate matches the captured start exactly. The
                // start is then reset and the next coordinate opens the next ring.
                if (firstCoordinate.x == coordinate.x &&
                        firstCoordinate.y == coordinate.y && pointNum > 1) {
                    firstCoordinate = new Coordinate();
                    ringNum = ringNum + 1;
                    pointNum = 0;
                } else if (firstCoordinate.x == 0) {
                    firstCoordinate = coordinate;
                }
            }
            // createLinearRing requires each ring to be closed and to have enough points, so an
            // array whose last ring never returns to its start makes these calls throw.
            LinearRing[] holesRing = new LinearRing[holesCoordinates.size()];
            int h = 0;
            for (List<Coordinate> holesCoordinate : holesCoordinates) {
                holesRing[h] = geometryFactory.createLinearRing(holesCoordinate.toArray(new Coordinate[0]));
                h++;
            }
            LinearRing shellRing = geometryFactory.createLinearRing(shellCoordinates.toArray(new Coordinate[0]));
            Polygon polygon = geometryFactory.createPolygon(shellRing, holesRing);
            polygons[i] = polygon;
            i++;
        }
        MultiPolygon multiPolygon = geometryFactory.createMultiPolygon(polygons);
        return multiPolygon.toText();
    }

    /**
     * Parses the WKT and collects getCoordinates of each component geometry. For a polygon, this
     * flattens the shell and holes into one array in ring order. It returns null on any parse
     * error.
     */
    @Override
    public List<Coordinate[]> fromWKT(String wkt) {
        try {
            List<Coordinate[]> coordinates = new ArrayList<>();
            GeometryFactory geometryFactory = new GeometryFactory();
            WKTReader reader = new WKTReader(geometryFactory);
            Geometry geometry = null;
            geometry = reader.read(wkt);
            int numGeometries = geometry.getNumGeometries();
            for (int i = 0; i < numGeometries; i++) {
                coordinates.add(geometry.getGeometryN(i).getCoordinates());
            }
            return coordinates;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * Uploads the original, then posts the temporary copy together with readType to the analysis
     * service's upload endpoint. The raw response is stored as the record's result. Only a
     * response whose StatusCode is "500" is treated as a failure.
     */
    @Override
    public String saveFormatConvertRecords(MultipartFile file, String readType) {
        String id = UUID.randomUUID().toString();
        String curProjectPath = System.getProperty("user.dir");
        String tempDirPath = curProjectPath + File.separator + id;
        File tempDirFile = new File(tempDirPath);
        tempDirFile.mkdir();
        try {
            FileServerResponse oldFile = fileServerService.sendFileToServer(file);
            String tempFilePath = resolveInDir(tempDirPath, file.getOriginalFilename());
            File tempFile = new File(tempFilePath);
            file.transferTo(tempFile);

            BizEncryptRecords bizEncryptRecords = new BizEncryptRecords();
            bizEncryptRecords.setId(id);
            bizEncryptRecords.setName(tempFile.getName());
            bizEncryptRecords.setSourcefile(oldFile.getPath());
            bizEncryptRecords.setUploadtime(new Date());
            bizEncryptRecords.setState(1);
            bizEncryptRecords.setProgress(0L);

            // the conversion itself is done by the geoserver3 upload analysis endpoint
            String url = geoserver3ConfigService.getUrl();
            String serverUrl = url + "/rest/analysis/upload";

            HashMap<String, Object> paramMap = new HashMap<>();
            paramMap.put("fileData", tempFile);
            paramMap.put("readType", readType);

            // Because one form value is a File, the post is sent as a multipart upload.
            String resultStr = HttpUtil.post(serverUrl, paramMap);
            JSONObject resultObj = JSON.parseObject(resultStr);
            // A response that is not JSON, or has no StatusCode, counts as success (state 3).
            if (resultObj != null && "500".equals(resultObj.getString("StatusCode"))) {
                bizEncryptRecords.setState(0);
                bizEncryptRecords.setProgress(100L);
            } else {
                bizEncryptRecords.setState(3);
                bizEncryptRecords.setProgress(100L);
            }
            bizEncryptRecords.setTasktype("txtconvert");
            bizEncryptRecords.setResult(resultStr);
            saveOrUpdate(bizEncryptRecords);
        } catch (Exception e) {
            // An exception before saveOrUpdate means no row is saved, so the returned id then
            // matches no record.
            e.printStackTrace();
        } finally {
            FileUtils.deleteQuietly(tempDirFile);
        }
        return id;
    }

    /**
     * Sends each coordinate array to the polygon transform service and parses the returned coordinates.
     *
     * @param coordinateList
     * @return
     */
    public List<Coordinate[]> polygonTransform(String url, String requestId, String token, List<Coordinate[]> coordinateList, boolean isExpire) {
        // Makes one service call per coordinate array. The output list has the same order and size
        // as the input.
        List<Coordinate[]> newCoordinateList = new ArrayList<>();
        for (Coordinate[] coordinates : coordinateList) {
            // Builds the text form of the array. For example, (1,2),(3,4) becomes
            // "[[1.0,2.0],[3.0,4.0]]", and the coordinate count is sent as scount.
            String xyz = "[";
            for (int i = 0; i < coordinates.length; i++) {
                Coordinate coordinate = coordinates[i];
                xyz += "[" + coordinate.x + "," + coordinate.y + "],";
            }
            xyz = xyz.substring(0, xyz.length() - 1);
            xyz += "]";
            // polygontransform returns null after any failed call or missing data, which is turned
            // into an exception here so decryption stops.
            String data = this.polygontransform(url, requestId, token, coordinates.length, xyz, true, isExpire);
            if (data == null) {
                throw new IllegalStateException("Polygon transform service returned no coordinates");
            }
            // Splitting the returned "[[x,y],[x,y]]" text on "],[" leaves stray brackets only on
            // the first and last piece. These are stripped below before parsing.
            String[] points = data.split("],\\[");
            log.error("（测科院）points：" + points.length);
            Coordinate[] newCoordinates = new Coordinate[points.length];
            log.error("（测科院）newCoordinates：" + newCoordinates.length);
            Integer i = 0;
            // The index only advances on a successful parse. A piece that fails to parse is logged
            // and skipped, so any unfilled slots stay null at the end of the array.
            for (String xy : points) {
                try{
                    log.error("（测科院）：" + xy);
                    String x = xy.split(",")[0].replace("[", "").replace("]", "");
                    String y = xy.split(",")[1].replace("[", "").replace("]", "");
                    Coordinate coordinate = new Coordinate(Double.valueOf(x), Double.valueOf(y));
                    newCoordinates[i] = coordinate;
                    i++;
                }catch (Exception e){
                    log.error("（测科院）Exception：" + e.getMessage());
                    e.printStackTrace();
                }
            }
            newCoordinateList.add(newCoordinates);
        }
        log.error("（测科院）：end");
        return newCoordinateList;
    }

    /**
     * Opens the uploaded layer as a file geodatabase, replaces each feature's geometry with the
     * encrypted one from the complex-geometry service, and writes it back through the cursor,
     * saving progress along the way. It then zips the layer folder, uploads the zip, and saves
     * state 3 with the result path and the merged before/after WKT. Exceptions propagate to the
     * caller, which records the failure.
     */
    public void dataEncrypt(String id, String tempDirPath, String tempFilePath, BizEncryptRecords bizEncryptRecords) throws Exception {
        File tempFile = new File(tempFilePath);
        String name = FileUtil.getFileNameWithoutExtension(tempFilePath);
        String tempNewFilePath = tempDirPath;
        // a zip upload is unpacked and the first shp inside is used
        if (tempFilePath.toLowerCase(Locale.ROOT).endsWith(".zip")) {
            // A zip is unpacked into a subdirectory named by the id. For a plain upload the layer
            // is read from tempDirPath itself, using the upload's base file name as the layer
            // name.
            tempNewFilePath = tempDirPath + File.separator + id;
            ZipAndRarUtil.unZipFiles(tempFile, tempNewFilePath + "/");
            tempFile = new File(tempNewFilePath);
            FileFilter fileFilter = new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    if (pathname.getName().toLowerCase().endsWith(".shp")) {
                        return true;
                    }
                    return false;
                }
            };
            // listFiles does not guarantee an order, so with several shp files it is not fixed
            // which one is used. If there are none, this indexing throws.
            name = tempFile.listFiles(fileFilter)[0].getName();
            name = name.substring(0, name.lastIndexOf("."));
        }

        JSONObject configJson = getEncryptionConfig();

        String declassificationUrl = configJson.getString("url");
        String declassificationRequestid = configJson.getString("requestid");
        String declassificationToken = configJson.getString("token");
        Boolean isExpire = configJson.containsKey("isexpire") ? configJson.getBoolean("isexpire") : false;

        // The workspace is closed in the finally block below even when a feature fails, so file
        // handles are released before the temporary directory is deleted.
        IFeatureWorkspace srcWorkspace = WorkspaceUtil.openLocalFileGeodatabase(tempNewFilePath);
        List<String> oldwkts = new ArrayList<>();
        List<String> newwkts = new ArrayList<>();
        try {
            IFeatureClass featureClass = srcWorkspace.openFeatureClass(name);
            if (featureClass == null) {
                throw new RuntimeException(name + "图层打开失败");
            }
            IFeatureCursor cursor = featureClass.searchFeature((IQueryFilter) null);
            long featureCount = featureClass.featureCount((IQueryFilter) null);
            // at least 1 so the progress check never divides by zero
            long step = featureCount > 0 ? Math.max(1L, 100L / featureCount) : 1L;
            long i = 0;
            for (IFeature feature = cursor.nextFeature(); feature != null; feature = cursor.nextFeature()) {
                i++;
                List wkbList = new ArrayList<>();
                Integer wkbnum = 1;
                // The geometry becomes WKT and then Base64 WKB, and is sent as a one-element list.
                // The reply comes back as WKT via wkbToWkt.
                wkbList.add(this.wktToWkb(feature.getGeometry().toWkt()));
                oldwkts.add(feature.getGeometry().toWkt());
                String newWktStr = this.S_Location_EncryptComplexGeometryByWKBArray(declassificationUrl, declassificationRequestid, declassificationToken, wkbnum, wkbList, true, isExpire);
                newwkts.add(newWktStr);
                feature.setGeometry(GeometryFunc.createGeometry(newWktStr));
                // For example, 40 features give step 2, so a row is saved every second feature
                // with progress 5, 10, ... 100. With 250 features the step is 1, so every feature
                // saves a row.
                if (i % step == 0) {
                    bizEncryptRecords.setProgress(i * 100 / featureCount);
                    saveOrUpdate(bizEncryptRecords);
                }
                // The geometry is replaced before updateFeature, so the stored layer holds the
                // encrypted shape.
                cursor.updateFeature(feature);
            }
        } finally {
            srcWorkspace.close();
        }
        // mergePolygons accepts only single polygons. A layer of points, lines or multipolygons
        // therefore fails here, after its features have already been rewritten.
        MultiPolygon oldMultiPolygon = this.mergePolygons(oldwkts);
        MultiPolygon newMultiPolygon = this.mergePolygons(newwkts);
        // pack the encrypted data into a zip and upload it
        // a non-zip layer lies in tempDirPath itself, so its zip is written beside that directory
        Path localPath = tempNewFilePath.equals(tempDirPath) ? Paths.get(tempDirPath + "-result") : Paths.get(tempDirPath);
        localPath.toFile().mkdirs();
        // The result zip is named "new-" plus the layer name, for example new-parcels.zip.
        String zipFile = localPath.resolve("new-" + name + ".zip").toString();
        FileServerResponse newResponse;
        try {
            // toZip packs the layer folder itself. For a plain upload the zip is kept out of that
            // folder, so the archive does not contain itself.
            ZipAndRarUtil.toZip(tempNewFilePath, zipFile, true);
            File newFile = new File(zipFile);
            newResponse = fileServerService.sendFileToServer(newFile, null, false);
        } finally {
            // Only the sibling -result directory is removed here. A zip inside tempDirPath is left
            // for the caller's cleanup of the whole directory.
            if (!localPath.equals(Paths.get(tempDirPath))) {
                FileUtils.deleteQuietly(localPath.toFile());
            }
        }
        bizEncryptRecords.setProgress(100L);
        bizEncryptRecords.setState(3);
        bizEncryptRecords.setResultfile(newResponse.getPath());
        bizEncryptRecords.setOldwkt(oldMultiPolygon.toText());
        bizEncryptRecords.setNewwkt(newMultiPolygon.toText());
        saveOrUpdate(bizEncryptRecords);
    }

    /**
     * Parses every WKT and requires each to be exactly a Polygon, throwing on the first that is
     * not. The polygons are combined into one MultiPolygon in input order. An empty list gives an
     * empty MultiPolygon.
     */
    public MultiPolygon mergePolygons(List<String> wktPolygons) throws Exception {
        GeometryFactory geometryFactory = new GeometryFactory();
        WKTReader wktReader = new WKTReader(geometryFactory);
        List<Polygon> polygons = new ArrayList<>();
        for (String wkt : wktPolygons) {
            Geometry geometry = wktReader.read(wkt);
            if (geometry instanceof Polygon) {
                polygons.add((Polygon) geometry);
            } else {
                throw new IllegalArgumentException("输入的 WKT 不是有效的 Polygon: " + wkt);
            }
        }
        Polygon[] polygonArray = polygons.toArray(new Polygon[0]);
        return geometryFactory.createMultiPolygon(polygonArray);
    }

    /**
     * Reads the hnSys/encryptionConfig system parameter and parses its value as JSON. Callers read
     * url, requestid, token, isexpire, username and password from it. A missing parameter fails
     * here with a null dereference.
     */
    public JSONObject getEncryptionConfig() {
        SysParamDTO sysParamDTO = sysParamsService.getDetail("hnSys", "encryptionConfig");
        return JSONObject.parseObject(sysParamDTO.getValue());
    }

    /**
     * Posts requestId, x and y to the point conversion endpoint with the bearer token from
     * getToken. Failures are printed and yield an empty array, not an exception.
     */
    public double[] S_XYChangeList(String url, String requestId, String token, double x, double y, boolean isRepeat, boolean isExpire) {
        double[] newXy = new double[]{};
        JSONObject param = new JSONObject();
        param.put("requestId", requestId);
        param.put("x", x);
        param.put("y", y);
        String data = null;
        try {
            String result = HttpRequest.post(url + "/hsm/v1.0/S_XYChange2")
                    .body(param.toJSONString())
                    .contentType("application/json")
                    .header("Authorization", "Bearer " + this.getToken(redisTemplate, url, token, isExpire))
                    .charset(CharsetUtil.CHARSET_UTF_8)
                    .execute().body();
            JSONObject jsonObject = JSONObject.parseObject(result);
            // A 401 removes the cached token and retries exactly once with isRepeat false. The
            // token passed for the retry is the fresh value from getToken, which is also what the
            // retry's own getToken call falls back to.
            if (jsonObject.containsKey("code") && jsonObject.getString("code").equals("401") && isRepeat) {
                redisTemplate.delete("declassificationToken");
                return this.S_XYChangeList(url, requestId, this.getToken(redisTemplate, url, token, isExpire), x, y, false, isExpire);
            }
            System.out.println("接口返回数据 ---------- " + jsonObject.toJSONString() + "\n");
            newXy = new double[]{
                    jsonObject.getJSONObject("result").getDouble("xe"),
                    jsonObject.getJSONObject("result").getDouble("ye")
            };
        } catch (Exception e) {
            e.printStackTrace();
        }
        return newXy;
    }

    /**
     * Posts the Base64 WKB list with its count to the encrypt endpoint and returns the first
     * output blob converted to WKT. It has the same single 401 retry as S_XYChangeList.
     */
    public String S_Location_EncryptComplexGeometryByWKBArray(String url, String requestId, String token, Integer wkbnum, List wkbblob, boolean isRepeat, boolean isExpire) {
        JSONObject param = new JSONObject();
        param.put("requestId", requestId);
        param.put("wkbnum", wkbnum);
        param.put("wkbblob", wkbblob);
        String data = null;
        try {
            String result = HttpRequest.post(url + "/hsm/v1.0/S_Location_EncryptComplexGeometryByWKBArray")
                    .body(param.toJSONString())
                    .contentType("application/json")
                    .header("Authorization", "Bearer " + this.getToken(redisTemplate, url, token, isExpire))
                    .charset(CharsetUtil.CHARSET_UTF_8)
                    .execute().body();
            JSONObject jsonObject = JSONObject.parseObject(result);
            if (jsonObject.containsKey("code") && jsonObject.getString("code").equals("401") && isRepeat) {
                redisTemplate.delete("declassificationToken");
                return this.S_Location_EncryptComplexGeometryByWKBArray(url, requestId, this.getToken(redisTemplate, url, token, isExpire), wkbnum, wkbblob, false, isExpire);
            }
            System.out.println("接口返回数据 ---------- " + jsonObject.toJSONString() + "\n");
            // If the call or parsing fails, data stays null and wkbToWkt below throws, so callers
            // see an exception rather than a null WKT.
            data = jsonObject.getJSONObject("result").getJSONArray("outwkbblob").getString(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this.wkbToWkt(data);
    }

    /**
     * Same request shape and retry as the encrypt call, but against the decrypt endpoint. The
     * reply is printed after the try, so a null result is printed too.
     */
    public String S_Location_DecryptComplexGeometryByWKBArray(String url, String requestId, String token, Integer wkbnum, List wkbblob, boolean isRepeat, boolean isExpire) {
        JSONObject param = new JSONObject();
        param.put("requestId", requestId);
        param.put("wkbnum", wkbnum);
        param.put("wkbblob", wkbblob);
        String data = null;
        try {
            String result = HttpRequest.post(url + "/hsm/v1.0/S_Location_DecryptComplexGeometryByWKBArray")
                    .body(param.toJSONString())
                    .contentType("application/json")
                    .header("Authorization", "Bearer " + this.getToken(redisTemplate, url, token, isExpire))
                    .charset(CharsetUtil.CHARSET_UTF_8)
                    .execute().body();
            JSONObject jsonObject = JSONObject.parseObject(result);
            if (jsonObject.containsKey("code") && jsonObject.getString("code").equals("401") && isRepeat) {
                redisTemplate.delete("declassificationToken");
                return this.S_Location_DecryptComplexGeometryByWKBArray(url, requestId, this.getToken(redisTemplate, url, token, isExpire), wkbnum, wkbblob, false, isExpire);
            }
            data = jsonObject.getJSONObject("result").getJSONArray("outwkbblob").getString(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.out.println("接口返回数据 ---------- " + data + "\n");
        return this.wkbToWkt(data);
    }

    /**
     * Posts the coordinate text to the polygon retransform endpoint and returns the data.x_y_s
     * string from the reply. It returns null after any failure, and has the same single 401 retry.
     */
    public String polygontransform(String url, String requestId, String token, Integer wkbnum, String x_y_s, boolean isRepeat, boolean isExpire) {
        JSONObject param = new JSONObject();
        param.put("requestId", requestId);
        param.put("scount", wkbnum);
        param.put("x_y_s", x_y_s);
        System.out.println("接口请求数据 ---------- " + param.toJSONString().replace("\"[", "[").replace("]\"", "]") + "\n");
        String data = null;
        try {
            // x_y_s is sent as a raw JSON array instead of a quoted string
            String result = HttpRequest.post(url + "/transform/polygonretransform")
                    .body(param.toJSONString().replace("\"[", "[").replace("]\"", "]"))
                    .contentType("application/json")
                    .header("Authorization", "Bearer " + this.getToken(redisTemplate, url, token, isExpire))
                    .charset(CharsetUtil.CHARSET_UTF_8)
                    .execute().body();
            JSONObject jsonObject = JSONObject.parseObject(result);
            if (jsonObject.containsKey("code") && jsonObject.getString("code").equals("401") && isRepeat) {
                redisTemplate.delete("declassificationToken");
                return this.polygontransform(url, requestId, this.getToken(redisTemplate, url, token, isExpire), wkbnum, x_y_s, false, isExpire);
            }
            System.out.println("接口返回数据 ---------- " + jsonObject.toJSONString() + "\n");
            // The reply's coordinates are read as a string, which polygonTransform then splits by
            // hand.
            data = jsonObject.getJSONObject("data").getString("x_y_s");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Ensures the shared Redis key holds a token and returns it. When isExpire is false, the
     * configured token is stored with no expiry. When it is true, login is called and its token is
     * stored for 3600 seconds, so a new login happens at most about once an hour unless a 401
     * clears the key.
     */
    public String getToken(RedisTemplate redisTemplate, String url, String token, boolean isExpire) {
        // non-expiring token: cache the configured token
        if (!redisTemplate.hasKey("declassificationToken") && !isExpire) {
            redisTemplate.opsForValue().set("declassificationToken", token);
        }
        // expiring token: log in and cache the new token for one hour
        if (!redisTemplate.hasKey("declassificationToken") && isExpire) {
            String nToken = this.login(url);
            redisTemplate.opsForValue().set("declassificationToken", nToken, 60 * 60, TimeUnit.SECONDS);
        }
        // If login returned null, the key still holds no usable value and this toString throws.
        return redisTemplate.opsForValue().get("declassificationToken").toString();
    }

    /**
     * Logs in with the credentials from the encryption config and returns data.access_token from
     * the reply, or null on any failure.
     */
    public String login(String url) {
        JSONObject configJson = getEncryptionConfig();

        String username = configJson.getString("username");
        String password = configJson.getString("password");

        JSONObject param = new JSONObject();
        // Placeholder values are substituted when the config omits either credential.
        param.put("username", StringUtils.defaultString(username, "demo_user"));
        param.put("password", StringUtils.defaultString(password, "CHANGE_ME"));
        String data = null;
        try {
            String result = HttpRequest.post(url + "/auth/login")
                    .body(param.toJSONString())
                    .contentType("application/json")
                    .charset(CharsetUtil.CHARSET_UTF_8)
                    .execute().body();
            JSONObject jsonObject = JSONObject.parseObject(result);
            data = jsonObject.getJSONObject("data").getString("access_token");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Parses WKT with JTS, writes it as WKB, and returns it Base64-encoded. Unparsable input
     * prints the error and returns null.
     */
    public String wktToWkb(String wkt) {
        String encodedWkb = null;
        try {
            GeometryFactory geometryFactory = new GeometryFactory();
            WKTReader reader = new WKTReader(geometryFactory);
            WKBWriter writer = new WKBWriter();
            Geometry geometry = reader.read(wkt);
            byte[] wkb = writer.write(geometry);
            encodedWkb = Base64.getEncoder().encodeToString(wkb);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encodedWkb;
    }

    /**
     * Base64 decoding runs outside the try, so null or malformed input throws to the caller. Only
     * WKB parse errors are caught, and those return null.
     */
    public String wkbToWkt(String data) {
        byte[] encodeWkt = Base64.getDecoder().decode(data);
        String wkt = null;
        try {
            WKBReader wkbReader = new WKBReader();
            Geometry wktGeometry = wkbReader.read(encodeWkt);
            WKTWriter wktWriter = new WKTWriter();
            wkt = wktWriter.write(wktGeometry);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return wkt;
    }

    /**
     * Shapefile-to-text export. It accepts only a zip, takes the first shp found directly in the
     * unpacked folder, writes it as a txt file, zips and uploads that file, and stores the
     * download URL, file name and envelope WKT as the result. The finally block always saves the
     * row, either state 3 or state 0 with the error message.
     */
    @Override
    public String saveShpToTxtRecords(MultipartFile file) {
        String id = UUID.randomUUID().toString();
        String curProjectPath = System.getProperty("user.dir");
        String tempDirPath = curProjectPath + File.separator + id;
        File tempDirFile = new File(tempDirPath);
        tempDirFile.mkdirs();

        // The row is built before any work, so even the earliest failure saves a record with the
        // name and task type filled in.
        BizEncryptRecords bizEncryptRecords = new BizEncryptRecords();
        bizEncryptRecords.setId(id);
        bizEncryptRecords.setName(file.getOriginalFilename());
        bizEncryptRecords.setUploadtime(new Date());
        bizEncryptRecords.setState(1);
        bizEncryptRecords.setProgress(0L);
        bizEncryptRecords.setTasktype("shpconvert");

        try {
            FileServerResponse oldFile = fileServerService.sendFileToServer(file);
            bizEncryptRecords.setSourcefile(oldFile.getPath());

            String tempFilePath = resolveInDir(tempDirPath, file.getOriginalFilename());
            File tempFile = new File(tempFilePath);
            file.transferTo(tempFile);

            String unzipDir = tempDirPath + File.separator + "unzip";
            File unzipDirFile = new File(unzipDir);
            unzipDirFile.mkdirs();
            // The file is already on the file server and copied locally before a non-zip is
            // rejected, so the rejected original is still stored.
            if (tempFilePath.toLowerCase().endsWith(".zip")) {
                ZipAndRarUtil.unZipFiles(tempFile, unzipDir + "/");
            } else {
                throw new IllegalArgumentException("仅支持ZIP格式的SHP文件包");
            }

            // Only top-level entries of the unpack folder are listed, and names starting with a
            // dot are skipped. A shp inside a subfolder of the zip is not found.
            File[] shpFiles = unzipDirFile.listFiles((dir, name) ->
                    name.toLowerCase().endsWith(".shp") && !name.startsWith(".")
            );
            if (shpFiles == null || shpFiles.length == 0) {
                throw new RuntimeException("解压后未找到SHP文件");
            }
            File shpFile = shpFiles[0];
            String shpFileName = FileUtil.getFileNameWithoutExtension(shpFile.getName());
            String txtFilePath = tempDirPath + File.separator + shpFileName + ".txt";
            File txtFile = new File(txtFilePath);

            // The shp's own folder is opened as the workspace, and the feature class is named by
            // the shp's base file name.
            IFeatureWorkspace workspace = WorkspaceUtil.openLocalFileGeodatabase(shpFile.getParent());
            String envelopeWkt;
            try {
                IFeatureClass featureClass = workspace.openFeatureClass(FileUtil.getFileNameWithoutExtension(shpFile.getName()));
                if (featureClass == null) {
                    throw new RuntimeException("无法打开SHP要素类：" + shpFile.getName());
                }

                ShpMetaInfo shpMetaInfo = this.readShpMetaInfo(featureClass);

                envelopeWkt = writeShpToTxt(featureClass, txtFile, shpMetaInfo);
            } finally {
                workspace.close();
            }

            // zip the txt file and upload it
            String zipFilePath = tempDirPath + File.separator + shpFileName + ".zip";
            File zipFile = new File(zipFilePath);
            ZipAndRarUtil.toZip(txtFilePath, zipFilePath, true);
            FileServerResponse zipFileResponse = fileServerService.sendFileToServer(zipFile, null, false);

            bizEncryptRecords.setResultfile(zipFileResponse.getPath());

            FileServer fileServer = fileServerService.findDefault();
            // The full URL is built here because the stored resultfile keeps only the server path;
            // queryPageByFilter expands it the same way when listing.
            String zipFileUrl = fileServer.getEndpoint() + "/" + fileServer.getBucket() + "/" + zipFileResponse.getPath();
            JSONObject resultJson = new JSONObject();
            resultJson.put("fileUrl", zipFileUrl);
            resultJson.put("fileName", shpFileName + ".zip");
            resultJson.put("envelopeWkt", envelopeWkt);
            bizEncryptRecords.setResult(resultJson.toJSONString());

            bizEncryptRecords.setOldwkt(envelopeWkt);
            bizEncryptRecords.setState(3);
            bizEncryptRecords.setProgress(100L);

        } catch (Exception e) {
            // Failures still end at progress 100, so progress alone does not tell success from
            // failure. The state field does.
            log.error("SHP转TXT失败", e);
            bizEncryptRecords.setState(0);
            bizEncryptRecords.setProgress(100L);
            bizEncryptRecords.setResult("转换失败：" + e.getMessage());
        } finally {
            // The temporary directory goes first and the row is saved after it, so the save
            // happens even if the cleanup had nothing to delete.
            FileUtils.deleteQuietly(tempDirFile);
            saveOrUpdate(bizEncryptRecords);
        }

        return id;
    }

    /**
     * Writes the feature class as a txt file (metadata header, then per feature a field line and its
     * coordinate lines) and returns the WKT of the union of all feature envelopes.
     */
    private String writeShpToTxt(IFeatureClass featureClass, File txtFile, ShpMetaInfo shpMeta) throws Exception {
        // The writer uses the platform default charset, and the header labels contain non-ASCII
        // text.
        FileWriter writer = new FileWriter(txtFile);
        IGeometry unionGeometry = null;

        try {
            // Header lines are written in a fixed order, each value followed by a tab. They come
            // from the ShpMetaInfo defaults unless readShpMetaInfo found other values.
            writer.write("[属性描述]\n");
            writer.write("坐标系=" + shpMeta.coordSystem + "\t\n");
            writer.write("几度分带=" + shpMeta.zoneDegree + "\t\n");
            writer.write("投影类型=" + shpMeta.projectionType + "\t\n");
            writer.write("计量单位=" + shpMeta.unit + "\t\n");
            writer.write("带号=" + shpMeta.zoneNumber + "\t\n");
            writer.write("精度=" + shpMeta.precision + "\t\n");
            writer.write("转换参数=" + shpMeta.transParams + "\t\n");
            writer.write("[地块坐标]\n");

            // The attribute column order on each feature's line follows the feature class's field
            // order, minus the geometry-named fields.
            List<String> nonGeometryFieldNames = getNonGeometryFieldNames(featureClass);

            int featureIndex = 0;

            IFeatureCursor cursor = featureClass.searchFeature((IQueryFilter) null);
            IFeature feature = null;
            while ((feature = cursor.nextFeature()) != null) {
                featureIndex++;

                IGeometry geometry = feature.getGeometry();
                int geomTypeCode = geometry == null ? 0 : geometry.getType().getValue();
                String geomType = (geomTypeCode == 1 || geomTypeCode == 2) ? "点" :
                        (geomTypeCode == 3 || geomTypeCode == 4 || geomTypeCode == 5) ? "线" : "面";

                List<String> fieldValues = new ArrayList<>();
                for (String fieldName : nonGeometryFieldNames) {
                    Object value = feature.getValue(fieldName);
                    fieldValues.add(value == null ? "" : value.toString().trim());
                }
                // Null attribute values become empty strings. A value that itself contains a comma
                // would add extra columns to the line.
                String fieldValuesStr = String.join(",", fieldValues);

                List<Map<String, Object>> structuredParts = geometry == null ? new ArrayList<>() : parseStructuredGeometryParts(geometry);
                int totalQidCount = calculateStructuredPartsTotalCount(structuredParts);

                BigDecimal precisionDec = new BigDecimal(shpMeta.precision).setScale(15, RoundingMode.HALF_UP);
                precisionDec.toString();

                // Each feature starts with its attribute values followed by ",,@", then its
                // coordinate lines follow.
                String headerLine = String.format("%s,,@\n",
                        fieldValuesStr);
                writer.write(headerLine);

                // Point numbering restarts at 1 for every feature. Hole numbering is tracked
                // separately for each polygon index.
                int globalPointIndex = 0;
                Map<Integer, Integer> polygonHoleIndexMap = new HashMap<>();

                for (Map<String, Object> part : structuredParts) {
                    String partType = (String) part.get("partType");
                    Coordinate[] coordinates = (Coordinate[]) part.get("coordinates");
                    int polygonIndex = (Integer) part.get("polygonIndex");
                    int partCoordCount = coordinates.length;
                    // a closed ring's repeated last coordinate is not written
                    if (coordinates.length > 1 && coordinates[0].equals(coordinates[coordinates.length - 1])) {
                        partCoordCount = coordinates.length - 1;
                    }
                    for (int i = 0; i < partCoordCount; i++) {
                        globalPointIndex++;
                        Coordinate coord = coordinates[i];
                        BigDecimal lon = new BigDecimal(coord.x).setScale(15, RoundingMode.HALF_UP);
                        BigDecimal lat = new BigDecimal(coord.y).setScale(15, RoundingMode.HALF_UP);

                        // outer rings carry the polygon index, inner rings a decreasing negative index per point
                        int partIdForLine;
                        if ("outer".equals(partType)) {
                            partIdForLine = polygonIndex;
                        } else {
                            int currentHoleIdx = polygonHoleIndexMap.getOrDefault(polygonIndex, -1);
                            partIdForLine = currentHoleIdx;
                            polygonHoleIndexMap.put(polygonIndex, currentHoleIdx - 1);
                        }

                        String coordLine = String.format("%d,%d,%s,%s\n",
                                globalPointIndex, partIdForLine, lon, lat);
                        writer.write(coordLine);
                    }
                }

                // Envelopes are unioned rather than the geometries themselves, so the returned WKT
                // is the union of bounding boxes. Features without geometry are left out of it.
                if (geometry != null) {
                    if (unionGeometry == null) {
                        unionGeometry = geometry.getEnvelope();
                    } else {
                        unionGeometry = unionGeometry.union(geometry.getEnvelope());
                    }
                }
            }

            writer.flush();
        } finally {
            writer.close();
        }

        // An empty string is returned when no feature had a geometry, and this is what ends up as
        // envelopeWkt and oldwkt.
        return unionGeometry != null ? unionGeometry.toWkt() : "";
    }

    /**
     * Splits a geometry into outer and inner ring parts, each tagged with its polygon index.
     */
    private List<Map<String, Object>> parseStructuredGeometryParts(IGeometry geometry) {
        // Goes through WKT into JTS and returns parts in write order: for each polygon its outer
        // ring, then its holes. Polygon indexes start at 1 and increase across a multipolygon's
        // members.
        List<Map<String, Object>> structuredParts = new ArrayList<>();
        try {
            String wkt = geometry.toWkt();
            WKTReader reader = new WKTReader();
            Geometry jtsGeom = reader.read(wkt);

            // Members of a geometry collection that are not polygons inside a MultiPolygon are
            // skipped by the instanceof test below.
            int polygonIndex = 0;

            if (jtsGeom instanceof org.locationtech.jts.geom.MultiPolygon) {
                org.locationtech.jts.geom.MultiPolygon multiPolygon = (org.locationtech.jts.geom.MultiPolygon) jtsGeom;
                for (int i = 0; i < multiPolygon.getNumGeometries(); i++) {
                    Geometry subGeom = multiPolygon.getGeometryN(i);
                    if (subGeom instanceof Polygon) {
                        Polygon subPolygon = (Polygon) subGeom;
                        polygonIndex++;

                        addStructuredPart(structuredParts, "outer", subPolygon.getExteriorRing().getCoordinates(), polygonIndex);

                        for (int j = 0; j < subPolygon.getNumInteriorRing(); j++) {
                            addStructuredPart(structuredParts, "inner", subPolygon.getInteriorRingN(j).getCoordinates(), polygonIndex);
                        }
                    }
                }
            } else if (jtsGeom instanceof Polygon) {
                Polygon polygon = (Polygon) jtsGeom;
                polygonIndex++;
                addStructuredPart(structuredParts, "outer", polygon.getExteriorRing().getCoordinates(), polygonIndex);
                for (int j = 0; j < polygon.getNumInteriorRing(); j++) {
                    addStructuredPart(structuredParts, "inner", polygon.getInteriorRingN(j).getCoordinates(), polygonIndex);
                }
            } else {
                // points and lines are written as a single outer part
                polygonIndex++;
                addStructuredPart(structuredParts, "outer", jtsGeom.getCoordinates(), polygonIndex);
            }
        } catch (Exception e) {
            log.error("解析Geometry结构化部件失败", e);
            // If structured parsing fails, all coordinates are written as one outer part with
            // index 1. If that also fails, the list is empty and the feature gets only its
            // attribute line.
            try {
                Geometry jtsGeom = new WKTReader().read(geometry.toWkt());
                addStructuredPart(structuredParts, "outer", jtsGeom.getCoordinates(), 1);
            } catch (Exception ex) {
                log.error("兜底解析Geometry失败", ex);
            }
        }
        return structuredParts;
    }

    /**
     * Parts are plain maps keyed partType, coordinates and polygonIndex. The readers in
     * writeShpToTxt and calculateStructuredPartsTotalCount cast these values back, so the key
     * names and value types must stay as written here.
     */
    private void addStructuredPart(List<Map<String, Object>> structuredParts, String partType, Coordinate[] coordinates, int polygonIndex) {
        Map<String, Object> partMap = new HashMap<String, Object>();
        partMap.put("partType", partType);
        partMap.put("coordinates", coordinates);
        partMap.put("polygonIndex", polygonIndex);
        structuredParts.add(partMap);
    }

    /**
     * Counts the coordinates of all parts, not counting the repeated closing coordinate of a ring.
     */
    private int calculateStructuredPartsTotalCount(List<Map<String, Object>> structuredParts) {
        // For example, a closed ring of 5 coordinates counts as 4, and a 3-coordinate line counts
        // as 3.
        int total = 0;
        for (Map<String, Object> part : structuredParts) {
            Coordinate[] coordinates = (Coordinate[]) part.get("coordinates");
            int count = coordinates.length;
            if (coordinates.length > 1 && coordinates[0].equals(coordinates[coordinates.length - 1])) {
                count--;
            }
            total += count;
        }
        return total;
    }

    /**
     * Keeps every field whose name is not one of the recognised geometry column names. If reading
     * the fields fails partway, the names gathered so far are returned.
     */
    private List<String> getNonGeometryFieldNames(IFeatureClass featureClass) {
        List<String> nonGeometryFieldNames = new ArrayList<>();
        try {
            int fieldCount = featureClass.getFields().getFieldCount();
            for (int i = 0; i < fieldCount; i++) {
                String fieldName = featureClass.getFields().getField(i).getName();
                if (!isGeometryField(fieldName)) {
                    nonGeometryFieldNames.add(fieldName);
                }
            }
        } catch (Exception e) {
            log.error("获取非几何字段失败", e);
        }
        return nonGeometryFieldNames;
    }

    /**
     * The match is case-insensitive, so SHAPE and Shape are excluded as well as shape.
     */
    private boolean isGeometryField(String fieldName) {
        if (fieldName == null) return false;
        String lowerFieldName = fieldName.toLowerCase();
        return lowerFieldName.equals("shape") ||
                lowerFieldName.equals("geometry") ||
                lowerFieldName.equals("the_geom") ||
                lowerFieldName.equals("geom");
    }

    /**
     * Resolves the file name inside the directory after normalising both paths. It rejects results
     * that leave the directory, such as "../x" or an absolute path, and results equal to the
     * directory itself, such as ".". A null name is treated as the text "null".
     */
    private static String resolveInDir(String dirPath, String fileName) {
        Path base = Paths.get(dirPath).toAbsolutePath().normalize();
        Path target = base.resolve(String.valueOf(fileName)).normalize();
        if (!target.startsWith(base) || target.equals(base)) {
            throw new IllegalArgumentException("Invalid file name: " + fileName);
        }
        return target.toString();
    }

    /**
     * Derives coordinate system, projection, zone width and zone number from the spatial reference WKT.
     */
    private ShpMetaInfo readShpMetaInfo(IFeatureClass featureClass) {
        // Matches substrings of the spatial reference WKT and overrides the ShpMetaInfo defaults
        // only where a pattern is found. Unit, precision and transform parameters are never
        // changed here.
        ShpMetaInfo metaInfo = new ShpMetaInfo();

        try {
            ISpatialReferenceSystem projection = featureClass.getSpatialReferenceSystem();
            if (projection != null) {
                String projWkt = projection.getWkt();

                // Checks run in order and the first match wins. Any WKT containing "2000" anywhere
                // counts as CGCS2000, even if it also names WGS84.
                if (projWkt.contains("CGCS2000") || projWkt.contains("2000")) {
                    metaInfo.coordSystem = "2000国家大地坐标系";
                } else if (projWkt.contains("WGS84")) {
                    metaInfo.coordSystem = "WGS84坐标系";
                } else if (projWkt.contains("Beijing1954")) {
                    metaInfo.coordSystem = "1954北京坐标系";
                } else if (projWkt.contains("Xian1980")) {
                    metaInfo.coordSystem = "1980西安坐标系";
                }

                // Transverse Mercator is tested before plain Mercator because its name also
                // contains "Mercator".
                if (projWkt.contains("Gauss-Kruger") || projWkt.contains("Transverse Mercator")) {
                    metaInfo.projectionType = "高斯克吕格";
                } else if (projWkt.contains("Mercator")) {
                    metaInfo.projectionType = "墨卡托";
                } else if (projWkt.contains("Albers")) {
                    metaInfo.projectionType = "阿尔伯斯";
                }

                // If neither zone width is found, the default of 3 stays and is used in the zone
                // calculation below.
                if (projWkt.contains("3 Degree") || projWkt.contains("3°")) {
                    metaInfo.zoneDegree = 3;
                } else if (projWkt.contains("6 Degree") || projWkt.contains("6°")) {
                    metaInfo.zoneDegree = 6;
                }

                if (projWkt.contains("Central Meridian") || projWkt.contains("central_meridian")) {
                    // Takes the first number after central meridian or central_meridian, with an
                    // optional quote and comma. For example, PARAMETER["central_meridian",117.0]
                    // gives 117.0.
                    Matcher cmMatcher = Pattern.compile("(?i)central[ _]meridian\"?\\s*,\\s*(-?[0-9.]+)").matcher(projWkt);
                    String cmStr = cmMatcher.find() ? cmMatcher.group(1) : "";
                    if (StringUtils.isNotEmpty(cmStr)) {
                        double centralMeridian = Double.parseDouble(cmStr);
                        // A 3-degree zone number is the central meridian over 3, truncated, so 105
                        // gives 35. A 6-degree zone adds 3 before dividing by 6, so 105 gives 18.
                        if (metaInfo.zoneDegree == 3) {
                            metaInfo.zoneNumber = (int) (centralMeridian / 3);
                        } else if (metaInfo.zoneDegree == 6) {
                            metaInfo.zoneNumber = (int) ((centralMeridian + 3) / 6);
                        }
                    }
                }
            }
        } catch (Exception e) {

        }

        // Any exception while reading leaves whatever fields were already set, with the defaults
        // for the rest.
        return metaInfo;
    }

    /**
     * Mutable holder of the txt header values. Every field starts with a default, so writeShpToTxt
     * always has a value to print even when no spatial reference was read.
     */
    private static class ShpMetaInfo {
        String coordSystem = "2000国家大地坐标系";
        Integer zoneDegree = 3;
        String projectionType = "高斯克吕格";
        String unit = "公顷";
        Integer zoneNumber = 35;
        Double precision = 0.001;
        String transParams = ",,,,,,";

        public ShpMetaInfo() {}
    }
}
