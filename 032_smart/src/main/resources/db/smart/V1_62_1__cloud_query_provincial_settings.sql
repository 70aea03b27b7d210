-- 省级云查询（字典 DIC_CLOUDQUERY）：本机分析引擎替身中的 dtsp 服务 sjyzfx；历史照片 3（湖南在线举证平台替身）与 4（引擎举证查询）的系统参数
insert into dm_dict_value (dictionary_id, code, name, "level", "order")
select (select dictionary_id from dm_dictionary where dictionary_key = 'DIC_CLOUDQUERY'), v.c, v.n, 1, v.o from (values
    ('sjyzfx', 'provincialServiceName', 6),
    ('dtsp-sj', 'provincialServiceId', 7),
    ('dtsp-sj', 'provincialDtspId', 8)) v(c, n, o)
where not exists (select 1 from dm_dict_value d join dm_dictionary t on t.dictionary_id = d.dictionary_id where t.dictionary_key = 'DIC_CLOUDQUERY' and d.name = v.n);

insert into sys_param (group_id, "key", "value")
select (select id from sys_param_group where "key" = 'CLOUDQUERY'), p.k, p.v from (values
    ('hngty-history-api', 'http://localhost:18090/hnjz/'),
    ('hngty-history-api-network', 'http://localhost:18090/hnjz'),
    ('geoserver-history-api', 'http://localhost:18090/geoserver3/rest/jzcx/jzcx/queryPhotos')) p(k, v)
where not exists (select 1 from sys_param s join sys_param_group g on g.id = s.group_id where g."key" = 'CLOUDQUERY' and s."key" = p.k);
