/*
 * Turns JTS geometries into GeoJSON-shaped fastjson objects and reads geometries from WKT or
 * GeoJSON text. WKT parsing goes through one shared reader built on a shared factory with SRID
 * 4326, so the geometries it returns carry that SRID. The GeoJSON writer nests plain [x, y] lists,
 * building polygons ring by ring through parsePolygon and every point through getPoint.
 */
package com.garralin.ns.onemap.tscx.service.impl;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.geotools.geojson.geom.GeometryJSON;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.LineString;
import org.locationtech.jts.geom.Polygon;
import org.locationtech.jts.geom.PrecisionModel;
import org.locationtech.jts.io.ParseException;
import org.locationtech.jts.io.WKTReader;

public class GeoJsonUtil {
	
	/**
	 * SRID 4326 with the default floating precision model.
	 */
	public static final GeometryFactory geometryFactory = new GeometryFactory(new PrecisionModel(), 4326);
	
	public static final WKTReader wktReader = new WKTReader(geometryFactory);
	
	public static Geometry toGeometry(String wkt) throws ParseException{
		return wktReader.read(wkt);
	}
	
	/**
	 * Despite its name this handles several types. "type" is JTS's own type name; coordinates nest
	 * as GeoJSON expects, e.g. Point gives [x, y], LineString gives [[x, y], ...], and Polygon
	 * gives a list of rings.
	 */
	public static JSONObject parsePolygon2Geojson(Geometry geom) throws ParseException{
		JSONObject jsonObject = new JSONObject();
		String type = geom.getGeometryType();
		jsonObject.put("type", geom.getGeometryType());
		if("MultiPolygon".equalsIgnoreCase(type)) {
			JSONArray coordJson = new JSONArray();
			for(int i=0;i<geom.getNumGeometries();i++) {
				coordJson.add(parsePolygon(geom.getGeometryN(i)));
			}
			jsonObject.put("coordinates", coordJson);
		}else if("Polygon".equalsIgnoreCase(type)) {
			jsonObject.put("coordinates", parsePolygon(geom));
		}else if("MultiLineString".equalsIgnoreCase(type)) {
			// Each member line becomes its own list of points, giving a list of lines.
			JSONArray coordJson = new JSONArray();
			for(int i=0;i<geom.getNumGeometries();i++) {
				List<List<Double>> line = new ArrayList<List<Double>>();
				Coordinate[] coordinates = geom.getGeometryN(i).getCoordinates();
				for(Coordinate coordinate:coordinates) {
					line.add(getPoint(coordinate));
				}
				coordJson.add(line);
			}
			jsonObject.put("coordinates", coordJson);
		}else if("Point".equalsIgnoreCase(type)) {
			jsonObject.put("coordinates", getPoint(geom.getCoordinate()));
		}else {
			// MultiPoint is flattened to its points in order, matching GeoJSON's MultiPoint shape.
			if("MultiPoint".equalsIgnoreCase(type)||"LineString".equalsIgnoreCase(type)) {
				List<List<Double>> coordJson = new ArrayList<List<Double>>();
				Coordinate[] coordinates = geom.getCoordinates();
				for(Coordinate coordinate:coordinates) {
					coordJson.add(getPoint(coordinate));
				}
				jsonObject.put("coordinates", coordJson);
			}else {
				// Any other type, such as a geometry collection, keeps its type name but gets an
				// empty coordinates array.
				jsonObject.put("coordinates", new JSONArray());
			}
		}
		return jsonObject;
	}
	
	/**
	 * Callers pass only Polygon values, so the cast holds. The exterior ring comes first and holes
	 * follow in order, as GeoJSON requires; JTS rings are closed, so the first point repeats at
	 * the end.
	 */
	private static JSONArray parsePolygon(Geometry geom) {
		JSONArray coordJson = new JSONArray();
		Polygon polygon = (Polygon)geom;
		LineString exteriorRing = polygon.getExteriorRing();
		exteriorRing.getCoordinateSequence();
		List<List<Double>> line = new ArrayList<List<Double>>();
		for(Coordinate exterior:exteriorRing.getCoordinates()) {
			line.add(getPoint(exterior));
		}
		coordJson.add(line);
		for(int j=0;j<polygon.getNumInteriorRing();j++) {
			List<List<Double>> lineIn = new ArrayList<List<Double>>();
			for(Coordinate internal:polygon.getInteriorRingN(j).getCoordinates()) {
				lineIn.add(getPoint(internal));
			}
			coordJson.add(lineIn);
		}
		return coordJson;
	}
	
	/**
	 * Only x and y are kept; any z value is dropped.
	 */
	private static List<Double> getPoint(Coordinate exterior){
		List<Double> point = new ArrayList<Double>();
		point.add(exterior.x);
		point.add(exterior.y);
		return point;
	}
	
	public static Geometry geojson2Geometry(String geojson) throws IOException {
		// The GeoTools reader is built with 20 decimal places.
		GeometryJSON gjson = new GeometryJSON(20);
		Geometry geom=gjson.read(new StringReader(geojson));
		return geom;
	}
}
