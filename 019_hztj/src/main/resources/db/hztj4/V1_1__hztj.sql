-- 汇总统计目录
create table if not exists tb_biz_hztj (
    f_id varchar(64) primary key,
    f_pid varchar(64),
    f_name varchar(255),
    f_level integer,
    f_sort integer,
    f_is_default integer default 0
);
alter table tb_biz_hztj add column if not exists f_is_default integer default 0;
