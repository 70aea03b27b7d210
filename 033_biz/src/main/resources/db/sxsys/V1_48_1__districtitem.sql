-- 行政区划条目：地灾监测点、气象预警按县/市挂接
CREATE TABLE IF NOT EXISTS tbdm_districtitem (
    f_id varchar PRIMARY KEY,
    f_code varchar,
    f_name varchar,
    f_centerx double precision,
    f_centery double precision,
    f_pid varchar,
    f_levelindex integer
);
