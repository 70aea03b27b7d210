-- 地灾监测、工作台新闻通知、用户信息
CREATE TABLE IF NOT EXISTS cam_camera (
    camera_id varchar PRIMARY KEY,
    camera_name varchar,
    device_id varchar,
    sp_camera_id varchar,
    status_valid varchar,
    correction_degree real,
    vertical_correction real,
    sync_info varchar
);

CREATE TABLE IF NOT EXISTS cam_device (
    device_id varchar PRIMARY KEY,
    device_name varchar,
    longitude varchar,
    latitude varchar,
    ttheight varchar,
    sp_device varchar,
    online varchar,
    region_code varchar,
    region_name varchar,
    sp_service varchar,
    sp_device_id varchar,
    status_valid varchar,
    owner_org varchar,
    remark varchar,
    ptmc varchar,
    ptbb varchar,
    sync_info varchar
);

CREATE TABLE IF NOT EXISTS tb_data_upinfo (
    id varchar PRIMARY KEY,
    type varchar,
    time varchar,
    count bigint,
    state integer
);

CREATE TABLE IF NOT EXISTS device_record (
    id varchar PRIMARY KEY,
    areacode varchar,
    city varchar,
    country varchar,
    lat double precision,
    lon double precision,
    details varchar,
    uptime varchar,
    deviceid varchar
);

CREATE TABLE IF NOT EXISTS hidden_point (
    hidden_point varchar PRIMARY KEY,
    area_code varchar,
    cancel_reason varchar,
    cancel_time varchar,
    city varchar,
    county varchar,
    hidden_point_name varchar,
    hidden_point_type varchar,
    hidden_point_uid varchar,
    is_cancel integer,
    lat double precision,
    lon double precision,
    position varchar,
    threat_population varchar,
    threat_property varchar,
    status varchar,
    create_time timestamp
);

CREATE TABLE IF NOT EXISTS met_record (
    met_id varchar PRIMARY KEY,
    met_code varchar,
    met_town varchar,
    met_city varchar,
    met_xqdj varchar,
    met_monitor varchar,
    latitude varchar,
    longitude varchar,
    met_type varchar,
    met_wxrk varchar,
    met_province varchar,
    met_phone varchar,
    met_wxcc varchar,
    met_grade varchar,
    met_name varchar,
    met_location varchar,
    met_wxhs varchar,
    met_gmdj varchar,
    met_village varchar,
    met_uptime varchar
);

CREATE TABLE IF NOT EXISTS tb_monitor_record (
    id varchar PRIMARY KEY,
    areacode varchar,
    city varchar,
    county varchar,
    blockprojectid varchar,
    firstprojectid varchar,
    secondprojectid varchar,
    firstprojectname varchar,
    secondprojectname varchar,
    blockprojectname varchar,
    buildunitname varchar,
    constructionunitname varchar,
    constructionunitdepid varchar,
    hiddenpoint varchar,
    hiddenpointname varchar,
    hiddenpointlon numeric,
    hiddenpointlat numeric,
    hiddenpointtype varchar,
    iscancel integer,
    wxrk varchar,
    wxcc varchar,
    gmdj varchar,
    xqdj varchar,
    wdx varchar,
    iswarning integer,
    devicestopper varchar,
    uptime varchar
);

CREATE TABLE IF NOT EXISTS sensor (
    sensor_id varchar PRIMARY KEY,
    lon double precision,
    lat double precision,
    video_sensor_code varchar,
    online_status integer,
    sensor_type varchar,
    device_id varchar,
    device_name varchar,
    area_code varchar,
    status varchar,
    device_manufacture varchar
);

CREATE TABLE IF NOT EXISTS sensor_record (
    id varchar PRIMARY KEY,
    areacode varchar,
    city varchar,
    country varchar,
    lat double precision,
    lon double precision,
    details varchar,
    uptime varchar,
    deviceid varchar
);

CREATE TABLE IF NOT EXISTS sensor_sync (
    sync_id varchar PRIMARY KEY,
    sync_info varchar,
    time_create timestamp,
    time_end timestamp,
    sync_data varchar
);

CREATE TABLE IF NOT EXISTS tb_warning_record (
    id varchar PRIMARY KEY,
    areacode varchar,
    city varchar,
    county varchar,
    warningeventid varchar,
    hiddenpoint varchar,
    hiddenpointname varchar,
    warningtime varchar,
    firstproject varchar,
    secondproject varchar,
    blockproject varchar,
    cjdw varchar,
    warninglatesttime varchar,
    warningendtime varchar,
    warningcode varchar,
    warningeventstatus varchar,
    sensorpublicid varchar,
    sensorid varchar,
    warningsensortype varchar,
    warninglevel varchar,
    lon double precision,
    lat double precision,
    issend integer,
    uptime varchar
);

CREATE TABLE IF NOT EXISTS yhd_record (
    zhdwybh varchar PRIMARY KEY,
    zhdmc varchar,
    xzqh varchar,
    xzqhmc varchar,
    zhlx varchar,
    zhlxdic varchar,
    dlwz varchar,
    gmdj varchar,
    gmdjdic varchar,
    wxrk double precision,
    wxcc double precision,
    xqdj varchar,
    xqdjdic varchar,
    jd double precision,
    wd double precision,
    mqwdcd varchar,
    jhbhqs varchar,
    jcywdw varchar,
    yfys varchar,
    wxrkn varchar,
    wxccn varchar
);

CREATE TABLE IF NOT EXISTS tb_gzt_news (
    id varchar PRIMARY KEY,
    title varchar,
    url varchar,
    time timestamp
);

CREATE TABLE IF NOT EXISTS tb_gzt_notice (
    id varchar PRIMARY KEY,
    title varchar,
    url varchar,
    time timestamp
);

CREATE TABLE IF NOT EXISTS tb_sx_userinfo (
    id varchar PRIMARY KEY
);

