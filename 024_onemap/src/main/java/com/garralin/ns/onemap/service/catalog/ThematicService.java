/*
 * Computes area totals from the tbland_thematic table for the regions one level below a given
 * region, using JdbcTemplate queries mapped onto LandXzqClsMjSt rows. The region code is cut to a
 * prefix by level and matched with LIKE. The scene picks both the query's ordering and the
 * dictionary key that later turns class codes into display names. The grouped variant adds region
 * code and name to the query, then collects the rows by region or by class into
 * LandXzqClsGroupMjSt entries. Both public methods fill the names in place on the returned rows
 * through Dict2ValuesRepository.
 */
package com.garralin.ns.onemap.service.catalog;

import com.garralin.ns.common.support.query.QuerySpecification;
import com.garralin.ns.onemap.dao.catalog.ThematicRepository;
import com.garralin.ns.onemap.dto.st.LandXzqClsGroupMjSt;
import com.garralin.ns.onemap.dto.st.LandXzqClsMjSt;
import com.garralin.ns.sys.dao.Dict2ValuesRepository;
import com.garralin.ns.sys.domain.Dict2Values;
import com.garralin.ns.sys.domain.DictValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

@Service
public class ThematicService {
	private final Logger logger = LoggerFactory.getLogger(ThematicService.class);

	@Autowired
	ThematicRepository thematicDao;
	@Autowired
	Dict2ValuesRepository dict2ValuesDao;

	@Autowired
	private JdbcTemplate jdbcTemplate;

	/**
	 * Returns one row per class code, holding its summed area over all child regions under pXzqdm.
	 */
	public List<LandXzqClsMjSt> queryThematicByXzqdmAndLevel(String pXzqdm, int plevel, String type, String scene) {
		String xzqdmPreMacth = pXzqdm;
		// Level 1 keeps 2 characters and level 2 keeps 4, while other levels use the whole code.
		// Example: pXzqdm 420100 at level 2 gives 4201, so the query matches 4201% at level 3. A
		// code shorter than the cut length makes substring throw.
		if (plevel == 1) {
			xzqdmPreMacth = pXzqdm.substring(0, 2);
		} else if (plevel == 2) {
			xzqdmPreMacth = pXzqdm.substring(0, 4);
		}
		// Rows are stored per child level, so the query asks for the level below the parent.
		int level = plevel + 1;
		boolean likeMatch = false;
		// 如果输入的是两位的一级分类编码,则采用模糊查询包括两位一级分类下的二级分类编码的查询;否则采用一般的相等的查询
		if (scene.length() == 2)
			likeMatch = true;

		List<LandXzqClsMjSt> results = new ArrayList<LandXzqClsMjSt>();
		// For type field the scene is always matched exactly, so the two-character LIKE rule only
		// affects other types.
		if (type.equals("field")) {
			if (scene.equals("gddb")) {
				// Ordering by length first puts shorter codes ahead, so 9 sorts before 10 instead
				// of after it as plain text order would.
				String sql = "select a.f_cls1 as cls,sum(a.f_mj) as totalMj from tbland_thematic a where a.f_xzqdm like ? and a.f_level = ? and a.f_type = ? and a.f_scene = ? group by a.f_cls1 order by length(f_cls1),f_cls1 asc";
				results = jdbcTemplate.query(sql, new BeanPropertyRowMapper<LandXzqClsMjSt>(LandXzqClsMjSt.class),
						xzqdmPreMacth + "%", level, type, scene);
				translateXzqClsAliasName(results, "land-gddj-type");
			} else if (scene.equals("yjjbnt")) // 永久基本农田按照一级分类分组
			{
				String sql = "select a.f_cls1 as cls,sum(a.f_mj) as totalMj from tbland_thematic a where a.f_xzqdm like ? and a.f_level = ? and a.f_type = ? and a.f_scene = ? group by a.f_cls1 order by f_cls1 asc";
				results = jdbcTemplate.query(sql, new BeanPropertyRowMapper<LandXzqClsMjSt>(LandXzqClsMjSt.class),
						xzqdmPreMacth + "%", level, type, scene);
				translateXzqClsAliasName(results, "land-cls-level1");
			} else {
				String sql = "select a.f_cls1 as cls,sum(a.f_mj) as totalMj from tbland_thematic a where a.f_xzqdm like ? and a.f_level = ? and a.f_type = ? and a.f_scene = ? group by a.f_cls1 order by f_cls1 asc";
				results = jdbcTemplate.query(sql, new BeanPropertyRowMapper<LandXzqClsMjSt>(LandXzqClsMjSt.class),
						xzqdmPreMacth + "%", level, type, scene);
				translateXzqClsAliasName(results, "land-cls-level2");
			}
		} else {
			String sql = "select a.f_cls1 as cls,sum(a.f_mj) as totalMj from tbland_thematic a where a.f_xzqdm like ? and a.f_level = ? and a.f_type = ? and a.f_scene = ? group by a.f_cls1 order by f_cls1 asc";
			String sceneParam = scene;
			if (likeMatch) {
				// Example: scene 01 becomes 01%, which also matches 0101 and 0102.
				sql = "select a.f_cls1 as cls,sum(a.f_mj) as totalMj from tbland_thematic a where a.f_xzqdm like ? and a.f_level = ? and a.f_type = ? and a.f_scene like ? group by a.f_cls1 order by f_cls1 asc";
				sceneParam = scene + "%";
			}
			results = jdbcTemplate.query(sql, new BeanPropertyRowMapper<LandXzqClsMjSt>(LandXzqClsMjSt.class),
					xzqdmPreMacth + "%", level, type, sceneParam);
			translateXzqClsAliasName(results, "land-cls-level2");
		}

		return results;
	}

	/**
	 * A tag of 1 groups by class code, with its dictionary name as alias. Any other value groups
	 * by region code and name.
	 */
	public List<LandXzqClsGroupMjSt> queryThematicGroupStByXzqdmAndLevel(String pXzqdm, int plevel, int tag,
			String type, String scene) {
		String xzqdmPreMacth = pXzqdm;
		if (plevel == 1) {
			xzqdmPreMacth = pXzqdm.substring(0, 2);
		} else if (plevel == 2) {
			xzqdmPreMacth = pXzqdm.substring(0, 4);
		}
		int level = plevel + 1;
		boolean likeMatch = false;
		// 如果输入的是两位的一级分类编码,则采用模糊查询包括两位一级分类下的二级分类编码的查询;否则采用一般的相等的查询
		if (scene.length() == 2)
			likeMatch = true;

		List<LandXzqClsMjSt> xzqClsMjSts = new ArrayList<LandXzqClsMjSt>();
		if (type.equals("field")) {
			if (scene.equals("yjjbnt")) // 永久基本农田按照一级分类分组
			{
				String sql = "select a.f_xzqdm as xzqdm,a.f_xzqmc as xzqmc, a.f_cls1 as cls,sum(a.f_mj) as totalMj from tbland_thematic a where a.f_xzqdm like ? and a.f_level = ? and a.f_type = ? and a.f_scene = ? group by a.f_xzqdm,a.f_xzqmc,a.f_cls1 order by f_cls1,f_xzqdm asc";
				xzqClsMjSts = jdbcTemplate.query(sql, new BeanPropertyRowMapper<LandXzqClsMjSt>(LandXzqClsMjSt.class),
						xzqdmPreMacth + "%", level, type, scene);
				translateXzqClsAliasName(xzqClsMjSts, "land-cls-level1");
			} else if (scene.equals("gddb")) {
				String sql = "select a.f_xzqdm as xzqdm,a.f_xzqmc as xzqmc, a.f_cls1 as cls,sum(a.f_mj) as totalMj from tbland_thematic a where a.f_xzqdm like ? and a.f_level = ? and a.f_type = ? and a.f_scene = ? group by a.f_xzqdm,a.f_xzqmc,a.f_cls1 order by length(f_cls1),f_cls1,f_xzqdm asc";
				xzqClsMjSts = jdbcTemplate.query(sql, new BeanPropertyRowMapper<LandXzqClsMjSt>(LandXzqClsMjSt.class),
						xzqdmPreMacth + "%", level, type, scene);
				translateXzqClsAliasName(xzqClsMjSts, "land-gddj-type");
			} else {
				String sql = "select a.f_xzqdm as xzqdm,a.f_xzqmc as xzqmc,a.f_cls1 as cls,sum(a.f_mj) as totalMj from tbland_thematic a where a.f_xzqdm like ? and a.f_level = ? and a.f_type = ? and a.f_scene = ? group by a.f_xzqdm,a.f_xzqmc,a.f_cls1 order by f_cls1,f_xzqdm asc";
				xzqClsMjSts = jdbcTemplate.query(sql, new BeanPropertyRowMapper<LandXzqClsMjSt>(LandXzqClsMjSt.class),
						xzqdmPreMacth + "%", level, type, scene);
				translateXzqClsAliasName(xzqClsMjSts, "land-cls-level2");
			}
		} else {
			String sql = "select a.f_xzqdm as xzqdm,a.f_xzqmc as xzqmc,a.f_cls1 as cls,sum(a.f_mj) as totalMj from tbland_thematic a where a.f_xzqdm like ? and a.f_level = ? and a.f_type = ? and a.f_scene = ? group by a.f_xzqdm,a.f_xzqmc,a.f_cls1 order by f_cls1,f_xzqdm asc";
			String sceneParam = scene;
			if (likeMatch) {
				sql = "select a.f_xzqdm as xzqdm,a.f_xzqmc as xzqmc,a.f_cls1 as cls,sum(a.f_mj) as totalMj from tbland_thematic a where a.f_xzqdm like ? and a.f_level = ? and a.f_type = ? and a.f_scene like ? group by a.f_xzqdm,a.f_xzqmc,a.f_cls1 order by f_cls1,f_xzqdm asc";
				sceneParam = scene + "%";
			}
			xzqClsMjSts = jdbcTemplate.query(sql, new BeanPropertyRowMapper<LandXzqClsMjSt>(LandXzqClsMjSt.class),
					xzqdmPreMacth + "%", level, type, sceneParam);
			translateXzqClsAliasName(xzqClsMjSts, "land-cls-level2");
		}
		// results keeps groups in first-seen order, which follows the SQL ordering, while
		// mapResults holds each group's rows by key.
		List<LandXzqClsGroupMjSt> results = new ArrayList<LandXzqClsGroupMjSt>();
		Map<String, List<LandXzqClsMjSt>> mapResults = new HashMap<String, List<LandXzqClsMjSt>>();
		List<LandXzqClsMjSt> clsMjSts = null;

		for (LandXzqClsMjSt xzqClsMjSt : xzqClsMjSts) {
			String group = xzqClsMjSt.getXzqdm();
			String groupAlias = xzqClsMjSt.getXzqmc();
			if (tag == 1) {
				group = xzqClsMjSt.getCls();
				groupAlias = xzqClsMjSt.getClsAliasName();
			}
			// A group entry is created once per key, on its first row, and later rows only join
			// its list.
			if (mapResults.containsKey(group)) {
				clsMjSts = mapResults.get(group);
			} else {
				clsMjSts = new ArrayList<LandXzqClsMjSt>();
				mapResults.put(group, clsMjSts);

				LandXzqClsGroupMjSt landXzqClsGroupMjSt = new LandXzqClsGroupMjSt();
				landXzqClsGroupMjSt.setGroup(group);
				landXzqClsGroupMjSt.setGroupAlias(groupAlias);
				results.add(landXzqClsGroupMjSt);
			}
			clsMjSts.add(xzqClsMjSt);
		}

		// Each entry then receives its row list from the map.
		for (LandXzqClsGroupMjSt landXzqClsGroupMjSt : results) {
			clsMjSts = mapResults.get(landXzqClsGroupMjSt.getGroup());
			if (clsMjSts != null) {
				landXzqClsGroupMjSt.setXzqClsMjSts(clsMjSts);
			}
		}

		return results;
	}

	/**
	 * Looks up the dictionary whose key equals type; if none exists, the rows are left without
	 * alias names.
	 */
	private void translateXzqClsAliasName(List<LandXzqClsMjSt> xzqClsMjSts, String type) {
		// 查询分类资源子类型字典表
		String filterParam = "Q_key_S_EQ=" + type;
		Dict2Values dictResult = dict2ValuesDao.findOne(new QuerySpecification<>(filterParam)).orElse(null);
		if (dictResult == null)
			return;

		List<DictValue> dictValues = dictResult.getDictValues();
		translateXzqClsAliasName2(xzqClsMjSts, dictValues);
	}

	/**
	 * Compares each row's class code to every dictionary item value, ignoring case, and takes the
	 * first match's text. Rows with no match keep their previous alias, and the cost grows with
	 * rows times dictionary items.
	 */
	private void translateXzqClsAliasName2(List<LandXzqClsMjSt> xzqClsMjSts, List<DictValue> dictValues) {
		// 解析字典
		if (dictValues == null) {
			return;
		}

		for (LandXzqClsMjSt clsMjSt : xzqClsMjSts) {
			for (DictValue dictValue : dictValues) {
				if (clsMjSt.getCls().equalsIgnoreCase(dictValue.getItemValue())) {
					clsMjSt.setClsAliasName(dictValue.getItemText());
					break;
				}
			}
		}
	}
}
