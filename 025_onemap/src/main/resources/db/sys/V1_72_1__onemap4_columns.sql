-- 一张图4.0：叠加缓存的 id 为字符串（实体 TbOverlayCache.id），仍由序列生成；
-- 专题分析目录状态为 0（不可用）/1（可用），新节点可用；在线查询节点字段配置记字段名与别名
ALTER TABLE tb_onemap4_overlay_cache ALTER COLUMN f_id TYPE varchar(64);
ALTER TABLE tb_onemap4_ztfx_catalog ALTER COLUMN f_status TYPE integer USING f_status::integer;
ALTER TABLE tb_onemap4_ztfx_catalog ALTER COLUMN f_status SET DEFAULT 1;
ALTER TABLE tb_onemap4_online_query_fields ADD COLUMN IF NOT EXISTS f_field_name text;
ALTER TABLE tb_onemap4_online_query_fields ADD COLUMN IF NOT EXISTS f_alias text;
