-- 云查询平台设置（字典 DIC_CLOUDQUERY：名称为键、编码为值），指向本机替身；省级服务为本机分析引擎替身
create table if not exists dm_dictionary (dictionary_id bigserial primary key, dictionary_key varchar(100), name varchar(200));
create table if not exists dm_dict_value (id bigserial primary key, dictionary_id bigint, father_id bigint, code varchar(100), name varchar(200), "level" int, "order" int, remark varchar(500));

insert into dm_dictionary (dictionary_key, name)
select 'DIC_CLOUDQUERY', '云查询' where not exists (select 1 from dm_dictionary where dictionary_key = 'DIC_CLOUDQUERY');

insert into dm_dict_value (dictionary_id, code, name, "level", "order")
select (select dictionary_id from dm_dictionary where dictionary_key = 'DIC_CLOUDQUERY'), v.c, v.n, 1, v.o from (values
    ('http://localhost:18090/cloudquery', 'url', 1),
    ('ns-api', 'applicationGuid', 2),
    ('local-cloud-query-application-secret', 'appSecret', 3),
    ('node-local', 'nodeId', 4),
    ('http://localhost:18090/geoserver3', 'provincialUrl', 5)) v(c, n, o)
where not exists (select 1 from dm_dict_value d join dm_dictionary t on t.dictionary_id = d.dictionary_id where t.dictionary_key = 'DIC_CLOUDQUERY' and d.name = v.n);
