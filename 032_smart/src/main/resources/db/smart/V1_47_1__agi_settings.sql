-- 智能分析读取的系统参数（ai-tools 分组，指向本机替身）与对话类型字典 ai-chat-type（编码为 AnythingLLM 工作区）
create table if not exists sys_param_group (id bigserial primary key, "key" varchar(100), name varchar(200));
create table if not exists sys_param (id bigserial primary key, group_id bigint, "key" varchar(100), "value" text, "desc" varchar(500));
create table if not exists dm_dictionary (dictionary_id bigserial primary key, dictionary_key varchar(100), name varchar(200));
create table if not exists dm_dict_value (id bigserial primary key, dictionary_id bigint, father_id bigint, code varchar(100), name varchar(200), "level" int, "order" int, remark varchar(500));

insert into sys_param_group ("key", name)
select 'ai-tools', 'AI工具' where not exists (select 1 from sys_param_group where "key" = 'ai-tools');

insert into sys_param (group_id, "key", "value")
select (select id from sys_param_group where "key" = 'ai-tools'), p.k, p.v from (values
    ('anythingLLM-api', 'http://localhost:18090/anythingllm/api/v1'),
    ('anythingLLM-authorization', 'local'),
    ('deepseek-api', 'http://localhost:18090/llm'),
    ('deepseek-authorization', 'local'),
    ('metaso-api', 'http://localhost:18090/metaso'),
    ('metaso-authorization', '{"kb":"local"}')) p(k, v)
where not exists (select 1 from sys_param s join sys_param_group g on g.id = s.group_id where g."key" = 'ai-tools' and s."key" = p.k);

insert into dm_dictionary (dictionary_key, name)
select 'ai-chat-type', '智能对话类型' where not exists (select 1 from dm_dictionary where dictionary_key = 'ai-chat-type');

insert into dm_dict_value (dictionary_id, code, name, "level", "order", remark)
select (select dictionary_id from dm_dictionary where dictionary_key = 'ai-chat-type'), v.c, v.n, 1, v.o, v.r from (values
    ('znfx', 'znfx', 1, '{"slug":"znfx-reasoner"}'),
    ('znjs', 'znjs', 2, '{"slug":"znjs"}'),
    ('znwd', 'znwd', 3, '{"slug":"znwd"}'),
    ('chat', 'chat', 4, '{"slug":"chat"}')) v(c, n, o, r)
where not exists (select 1 from dm_dict_value d join dm_dictionary t on t.dictionary_id = d.dictionary_id where t.dictionary_key = 'ai-chat-type' and d.name = v.n);
