-- 土地分类统计（/st/level1）读取的汇总表：行政区、级别、分类与面积
CREATE TABLE IF NOT EXISTS tbland_yjfl (f_xzqdm varchar, f_xzqmc varchar, f_level integer, f_cls1 varchar, f_mj double precision);
CREATE TABLE IF NOT EXISTS tbland_qsxz (f_xzqdm varchar, f_xzqmc varchar, f_level integer, f_cls2 varchar, f_mj double precision);
CREATE TABLE IF NOT EXISTS tbland_gdxh (f_xzqdm varchar, f_xzqmc varchar, f_level integer, f_cls1 varchar, f_mj double precision);
CREATE TABLE IF NOT EXISTS tbland_jbnt (f_xzqdm varchar, f_xzqmc varchar, f_level integer, f_cls1 varchar, f_cls2 varchar, f_mj double precision);
CREATE TABLE IF NOT EXISTS tbland_gddj (f_xzqdm varchar, f_xzqmc varchar, f_level integer, f_cls1 varchar, f_mj double precision);
