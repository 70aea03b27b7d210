-- 指向本机替身的系统参数：分析引擎版本（linked-version，OneMapItemService.getFieldList 读取 default 所指地址）、
-- 工作台接口配置（govt-api 的 weather、weatherKey，GztServiceImpl.queryWeather 读取）、AI 地名地址服务（ai-tools/poi-api，PoiUtil 读取）
insert into tbsys_config (f_id, f_key, f_value, f_desc)
select c.k, c.k, c.v, c.d from (values
    ('linked-version', '{"default":"local","local":"http://localhost:18090/geoserver3"}', '分析服务引擎版本控制'),
    ('govt-api', '{"weather":"http://localhost:18090/weather/now","weatherKey":"local"}', '工作台接口配置参数')) c(k, v, d)
where not exists (select 1 from tbsys_config s where s.f_key = c.k);

insert into sys_param_group ("key", name)
select 'ai-tools', 'AI工具' where not exists (select 1 from sys_param_group where "key" = 'ai-tools');

insert into sys_param (group_id, "key", "value")
select (select id from sys_param_group where "key" = 'ai-tools'), 'poi-api', 'http://localhost:18090/poi/search'
where not exists (select 1 from sys_param s join sys_param_group g on g.id = s.group_id where g."key" = 'ai-tools' and s."key" = 'poi-api');
