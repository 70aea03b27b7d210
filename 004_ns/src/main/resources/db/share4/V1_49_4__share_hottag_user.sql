-- 热门标签的创建人（restServiceHotTagController/add.json 记下的当前用户）
alter table tb_share_service_hottag add column if not exists f_userid text, add column if not exists f_username text;
