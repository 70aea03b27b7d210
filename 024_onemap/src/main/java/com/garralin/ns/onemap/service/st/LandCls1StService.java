/*
 * Sums land area (f_mj) per class code for the administrative divisions one level below a parent
 * code. The land table is chosen by a survey-type string. Each query method turns the parent code
 * and level into a LIKE prefix, runs SQL through JdbcTemplate, and maps each row by column alias
 * onto LandXzqClsMjSt. It then fills in class display names from a dictionary entry read through
 * Dict2ValuesRepository. The group methods bucket those rows by region or by class into
 * LandXzqClsGroupMjSt, and the thematic methods limit f_cls2 to values parsed from a
 * comma-separated string.
 */
package com.garralin.ns.onemap.service.st;

import com.garralin.ns.common.support.query.QuerySpecification;
import com.garralin.ns.onemap.dto.st.LandXzqClsGroupMjSt;
import com.garralin.ns.onemap.dto.st.LandXzqClsMjSt;
import com.garralin.ns.sys.dao.Dict2ValuesRepository;
import com.garralin.ns.sys.domain.Dict2Values;
import com.garralin.ns.sys.domain.DictValue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

@Service
public class LandCls1StService {

    /**
     * Used only by translateXzqClsAliasName, to load the dictionary entry that maps class codes to
     * display text.
     */
    @Autowired
    Dict2ValuesRepository dict2ValuesDao;
    /**
     * Runs every statistics query in this class; only the LIKE prefix and the IN values are bound
     * as parameters.
     */
    @Autowired
    private JdbcTemplate jdbcTemplate;

    //按调查类型统计各分类面积
    public List<LandXzqClsMjSt> queryClsStByXzqdmAndLevel(String type,String pXzqdm,int plevel){
        // Level 1 keeps the first 2 characters and level 2 keeps the first 4; any other level
        // matches on the whole code. For example, "450000" at level 1 becomes "45", bound as
        // "45%". A code shorter than the cut makes substring throw
        // StringIndexOutOfBoundsException.
        String xzqdmPreMacth=pXzqdm;
        if(plevel==1){xzqdmPreMacth=pXzqdm.substring(0,2);}else if(plevel==2){xzqdmPreMacth=pXzqdm.substring(0,4);}
        // Only rows stored at the child level are summed, so a level-1 parent totals its level-2
        // rows.
        int level=plevel+1;
        List<LandXzqClsMjSt> results=new ArrayList<>();
        // Each recognised type picks a table, a class column and a dictionary key. Any other type
        // falls through and returns the empty list, and a null type throws NullPointerException.
        if(type.equals("dldc")){
            // The level is an int, so it is formatted into the SQL text. The aliases cls and
            // totalMj must match LandXzqClsMjSt property names for BeanPropertyRowMapper to fill
            // them.
            String sql=String.format("select a.f_cls1 as cls,sum(a.f_mj) as totalMj from tbland_yjfl a where a.f_xzqdm like ? and a.f_level = %d group by a.f_cls1 order by f_cls1 asc",level);
            results = jdbcTemplate.query(sql, new BeanPropertyRowMapper(LandXzqClsMjSt.class),xzqdmPreMacth+"%");
            translateXzqClsAliasName(results,"land-cls-level1");
        }else if(type.equals("qsdc")){
            // Ownership statistics group on f_cls2, not f_cls1, and translate it with their own
            // dictionary key.
            String sql=String.format("select a.f_cls2 as cls,sum(a.f_mj) as totalMj from tbland_qsxz a where a.f_xzqdm like ? and a.f_level = %d group by a.f_cls2 order by f_cls2 asc",level);
            results = jdbcTemplate.query(sql, new BeanPropertyRowMapper(LandXzqClsMjSt.class),xzqdmPreMacth+"%");
            translateXzqClsAliasName(results,"land-qsxz-type");
        }else if(type.equals("gdxh")){
            String sql=String.format("select a.f_cls1 as cls,sum(a.f_mj) as totalMj from tbland_gdxh a where a.f_xzqdm like ? and a.f_level = %d group by a.f_cls1 order by f_cls1 asc",level);
            results = jdbcTemplate.query(sql, new BeanPropertyRowMapper(LandXzqClsMjSt.class),xzqdmPreMacth+"%");
            translateXzqClsAliasName(results,"land-gdxh-level1");
        }else if(type.equals("jbnt")){
            String sql=String.format("select a.f_cls1 as cls,sum(a.f_mj) as totalMj from tbland_jbnt a where a.f_xzqdm like ? and a.f_level = %d group by a.f_cls1 order by f_cls1 asc",level);
            results = jdbcTemplate.query(sql, new BeanPropertyRowMapper(LandXzqClsMjSt.class),xzqdmPreMacth+"%");
            translateXzqClsAliasName(results,"land-cls-level1");
        }else if(type.equals("gddj")){
            // Ordering by length first keeps numeric-looking codes in numeric order. For example,
            // "2" comes before "10", where plain string order would give "10", "2".
            String sql=String.format("select a.f_cls1 as cls,sum(a.f_mj) as totalMj from tbland_gddj a where a.f_xzqdm like ? and a.f_level = %d group by a.f_cls1 order by length(f_cls1),f_cls1 asc",level);
            results = jdbcTemplate.query(sql, new BeanPropertyRowMapper(LandXzqClsMjSt.class),xzqdmPreMacth+"%");
            translateXzqClsAliasName(results,"land-gddj-type");
        }
        return results;
    }

    //按行政区或分类分组统计各分类面积
    public List<LandXzqClsGroupMjSt> queryXzqClsGroupStByXzqdmAndLevel(String type,String pXzqdm,int plevel,int tag){
        String xzqdmPreMacth=pXzqdm;
        if(plevel==1){xzqdmPreMacth=pXzqdm.substring(0,2);}else if(plevel==2){xzqdmPreMacth=pXzqdm.substring(0,4);}
        int level=plevel+1;
        List<LandXzqClsMjSt> xzqClsMjSts=new ArrayList<>();
        if(type.equals("dldc")){
            // Rows are split per region and class, and ordered by class and then region code. This
            // order fixes the order in which groups are first seen below.
            String sql=String.format("select a.f_xzqdm as xzqdm,a.f_xzqmc as xzqmc, a.f_cls1 as cls,sum(a.f_mj) as totalMj from tbland_yjfl a where a.f_xzqdm like ? and a.f_level = %d group by a.f_xzqdm,a.f_xzqmc,a.f_cls1 order by f_cls1,f_xzqdm asc",level);
            xzqClsMjSts = jdbcTemplate.query(sql, new BeanPropertyRowMapper(LandXzqClsMjSt.class),xzqdmPreMacth+"%");
            translateXzqClsAliasName(xzqClsMjSts,"land-cls-level1");
        }else if(type.equals("qsdc")){
            String sql=String.format("select a.f_xzqdm as xzqdm,a.f_xzqmc as xzqmc, a.f_cls2 as cls,sum(a.f_mj) as totalMj from tbland_qsxz a where a.f_xzqdm like ? and a.f_level = %d group by a.f_xzqdm,a.f_xzqmc,a.f_cls2 order by f_cls2,f_xzqdm asc",level);
            xzqClsMjSts = jdbcTemplate.query(sql, new BeanPropertyRowMapper(LandXzqClsMjSt.class),xzqdmPreMacth+"%");
            translateXzqClsAliasName(xzqClsMjSts,"land-qsxz-type");
        }else if(type.equals("gdxh")){
            String sql=String.format("select a.f_xzqdm as xzqdm,a.f_xzqmc as xzqmc, a.f_cls1 as cls,sum(a.f_mj) as totalMj from tbland_gdxh a where a.f_xzqdm like ? and a.f_level = %d group by a.f_xzqdm,a.f_xzqmc,a.f_cls1 order by f_cls1,f_xzqdm asc",level);
            xzqClsMjSts = jdbcTemplate.query(sql, new BeanPropertyRowMapper(LandXzqClsMjSt.class),xzqdmPreMacth+"%");
            translateXzqClsAliasName(xzqClsMjSts,"land-gdxh-level1");
        }else if(type.equals("jbnt")){
            String sql=String.format("select a.f_xzqdm as xzqdm,a.f_xzqmc as xzqmc, a.f_cls1 as cls,sum(a.f_mj) as totalMj from tbland_jbnt a where a.f_xzqdm like ? and a.f_level = %d group by a.f_xzqdm,a.f_xzqmc,a.f_cls1 order by f_cls1,f_xzqdm asc",level);
            xzqClsMjSts = jdbcTemplate.query(sql, new BeanPropertyRowMapper(LandXzqClsMjSt.class),xzqdmPreMacth+"%");
            translateXzqClsAliasName(xzqClsMjSts,"land-cls-level1");
        }else if(type.equals("gddj")){
            String sql=String.format("select a.f_xzqdm as xzqdm,a.f_xzqmc as xzqmc, a.f_cls1 as cls,sum(a.f_mj) as totalMj from tbland_gddj a where a.f_xzqdm like ? and a.f_level = %d group by a.f_xzqdm,a.f_xzqmc,a.f_cls1 order by length(f_cls1),f_cls1,f_xzqdm asc",level);
            xzqClsMjSts = jdbcTemplate.query(sql, new BeanPropertyRowMapper(LandXzqClsMjSt.class),xzqdmPreMacth+"%");
            translateXzqClsAliasName(xzqClsMjSts,"land-gddj-type");
        }
        // Results hold one entry per distinct group in order of first appearance. The HashMap is
        // only used to find a group's row list.
        List<LandXzqClsGroupMjSt> results=new ArrayList<>();
        Map<String,List<LandXzqClsMjSt>> mapResults=new HashMap<>();
        List<LandXzqClsMjSt> clsMjSts=null;
        for(LandXzqClsMjSt xzqClsMjSt:xzqClsMjSts){
            String group=xzqClsMjSt.getXzqdm();
            String groupAlias=xzqClsMjSt.getXzqmc();
            // With tag 1 rows are grouped by class code, and the alias is the translated class
            // name, which stays unset when the dictionary had no match. Any other tag groups by
            // region code and name.
            if(tag==1){group=xzqClsMjSt.getCls();groupAlias=xzqClsMjSt.getClsAliasName();}
            if(mapResults.containsKey(group)){
                clsMjSts=mapResults.get(group);
            }else{
                clsMjSts=new ArrayList<>();
                mapResults.put(group,clsMjSts);
                LandXzqClsGroupMjSt landXzqClsGroupMjSt=new LandXzqClsGroupMjSt();
                landXzqClsGroupMjSt.setGroup(group);
                landXzqClsGroupMjSt.setGroupAlias(groupAlias);
                results.add(landXzqClsGroupMjSt);
            }
            // The row is added to the same list object that is stored in the map.
            clsMjSts.add(xzqClsMjSt);
        }
        // Each group is given its collected row list once all rows have been bucketed.
        for(LandXzqClsGroupMjSt landXzqClsGroupMjSt:results){
            clsMjSts=mapResults.get(landXzqClsGroupMjSt.getGroup());
            if(clsMjSts!=null){
                landXzqClsGroupMjSt.setXzqClsMjSts(clsMjSts);
            }
        }
        return results;
    }

    //基于行政区上级和级别统计集合---专题统计
    public List<LandXzqClsMjSt> queryThematicByXzqdmAndLevel(String pXzqdm,int plevel,List<String> cls2List,String type){
        String xzqdmPreMacth=pXzqdm;
        if(plevel==1){xzqdmPreMacth=pXzqdm.substring(0,2);}else if(plevel==2){xzqdmPreMacth=pXzqdm.substring(0,4);}
        int level=plevel+1;
        List<LandXzqClsMjSt> results=new ArrayList<>();
        List<String> inValues=splitInValues(type);
        // One placeholder is built per parsed value. For example, "'011','012'" gives "in (?,?)".
        // An empty type string still yields one empty value, so the filter becomes "in (?)" bound
        // to "".
        String sql="select a.f_cls2 as cls,sum(a.f_mj) as totalMj from tbland_jbnt a where a.f_xzqdm like ? and a.f_level = "+level+" and a.f_cls2 in ("+String.join(",",Collections.nCopies(inValues.size(),"?"))+") group by a.f_cls2 order by f_cls2 asc";
        // The parameter array must put the LIKE prefix first, because its placeholder comes before
        // the IN placeholders in the SQL.
        results = jdbcTemplate.query(sql,new BeanPropertyRowMapper(LandXzqClsMjSt.class),buildInParams(xzqdmPreMacth+"%",inValues));
        translateXzqClsAliasName(results,"land-cls-level2");
        return results;
    }

    //统计行政区分组专题统计
    public List<LandXzqClsGroupMjSt> queryThematicGroupStByXzqdmAndLevel(String pXzqdm,int plevel,int tag,List<String> cls2List,String type){
        String xzqdmPreMacth=pXzqdm;
        if(plevel==1){xzqdmPreMacth=pXzqdm.substring(0,2);}else if(plevel==2){xzqdmPreMacth=pXzqdm.substring(0,4);}
        int level=plevel+1;
        List<LandXzqClsMjSt> xzqClsMjSts=new ArrayList<>();
        List<String> inValues=splitInValues(type);
        // Ordered only by class code, so tag 1 groups appear in class order, while region groups
        // follow the order in which regions first appear within that.
        String sql="select a.f_xzqdm as xzqdm,a.f_xzqmc as xzqmc,a.f_cls2 as cls,sum(a.f_mj) as totalMj from tbland_jbnt a where a.f_xzqdm like ? and a.f_level = "+level+" and a.f_cls2 in ("+String.join(",",Collections.nCopies(inValues.size(),"?"))+") group by a.f_xzqdm,a.f_xzqmc,a.f_cls2 order by f_cls2 asc";
        xzqClsMjSts = jdbcTemplate.query(sql, new BeanPropertyRowMapper(LandXzqClsMjSt.class),buildInParams(xzqdmPreMacth+"%",inValues));
        translateXzqClsAliasName(xzqClsMjSts,"land-cls-level2");
        List<LandXzqClsGroupMjSt> results=new ArrayList<>();
        Map<String,List<LandXzqClsMjSt>> mapResults=new HashMap<>();
        List<LandXzqClsMjSt> clsMjSts=null;
        // Same bucketing as queryXzqClsGroupStByXzqdmAndLevel: the key is the region code, or the
        // class code when tag is 1.
        for(LandXzqClsMjSt xzqClsMjSt:xzqClsMjSts){
            String group=xzqClsMjSt.getXzqdm();
            String groupAlias=xzqClsMjSt.getXzqmc();
            if(tag==1){group=xzqClsMjSt.getCls();groupAlias=xzqClsMjSt.getClsAliasName();}
            if(mapResults.containsKey(group)){
                clsMjSts=mapResults.get(group);
            }else{
                clsMjSts=new ArrayList<>();
                mapResults.put(group,clsMjSts);
                LandXzqClsGroupMjSt landXzqClsGroupMjSt=new LandXzqClsGroupMjSt();
                landXzqClsGroupMjSt.setGroup(group);
                landXzqClsGroupMjSt.setGroupAlias(groupAlias);
                results.add(landXzqClsGroupMjSt);
            }
            clsMjSts.add(xzqClsMjSt);
        }
        for(LandXzqClsGroupMjSt landXzqClsGroupMjSt:results){
            clsMjSts=mapResults.get(landXzqClsGroupMjSt.getGroup());
            if(clsMjSts!=null){
                landXzqClsGroupMjSt.setXzqClsMjSts(clsMjSts);
            }
        }
        return results;
    }


    /**
     * Splits on every comma and trims each piece. A piece wrapped in single quotes loses one pair
     * of quotes, and doubled quotes inside become one. For example, " 'a''b' , c" gives ["a'b",
     * "c"]. A comma inside quotes still splits, so "'x,y'" gives "'x" and "y'", which keep their
     * quotes.
     */
    private static List<String> splitInValues(String type){
        List<String> values=new ArrayList<>();
        for(String item:type.split(",")){
            String value=item.trim();
            if(value.length()>=2&&value.startsWith("'")&&value.endsWith("'")){
                value=value.substring(1,value.length()-1).replace("''","'");
            }
            values.add(value);
        }
        return values;
    }

    /**
     * Index 0 holds the LIKE value and indexes 1 to n hold the IN values in order, matching the
     * placeholder order of the thematic SQL.
     */
    private static Object[] buildInParams(String likeValue,List<String> inValues){
        Object[] params=new Object[inValues.size()+1];
        params[0]=likeValue;
        for(int i=0;i<inValues.size();i++){
            params[i+1]=inValues.get(i);
        }
        return params;
    }

    /**
     * Loads the one dictionary entry whose key equals the given type. If none exists, aliases are
     * left unset rather than raising an error.
     */
    private void translateXzqClsAliasName(List<LandXzqClsMjSt> xzqClsMjSts,String type){
        String filterParam="Q_key_S_EQ="+type;
        Dict2Values dictResult = dict2ValuesDao.findOne(new QuerySpecification<>(filterParam)).orElse(null);
        if(dictResult==null){ return;}
        List<DictValue> dictValues=dictResult.getDictValues();
        translateXzqClsAliasName2(xzqClsMjSts,dictValues);
    }

    /**
     * For each row, the first dictionary value whose item value equals the class code, ignoring
     * case, supplies the alias. Rows with no match keep their current alias, and a row with a null
     * class code throws NullPointerException.
     */
    private void translateXzqClsAliasName2(List<LandXzqClsMjSt> xzqClsMjSts,List<DictValue> dictValues){
        if(dictValues==null) {return;}
        for(LandXzqClsMjSt clsMjSt:xzqClsMjSts){
            for(DictValue dictValue:dictValues){
                if(clsMjSt.getCls().equalsIgnoreCase(dictValue.getItemValue())){
                    clsMjSt.setClsAliasName(dictValue.getItemText());
                    break;
                }
            }
        }
    }

}
