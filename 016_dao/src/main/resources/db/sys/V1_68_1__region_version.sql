-- 行政区数据版本（tbsys_config region-version，/region/getRegionVersion.json 与 /regionHot/getRegionVersion.json 读取）
insert into tbsys_config (f_id, f_key, f_value, f_desc)
select 'region-version', 'region-version', '1', '行政区数据版本'
where not exists (select 1 from tbsys_config where f_key = 'region-version');
