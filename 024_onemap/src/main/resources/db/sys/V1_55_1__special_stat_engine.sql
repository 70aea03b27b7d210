-- 分析引擎地址（字典 analysisEngineSourceRequest / dataExtractionUrl，AnalysisEngineServiceImpl.getBaseUrl 读取），指向本机替身
insert into tb_cfg_dict (f_id, f_key)
select 'analysisEngineSourceRequest', 'analysisEngineSourceRequest'
where not exists (select 1 from tb_cfg_dict where f_key = 'analysisEngineSourceRequest');

insert into tb_cfg_dict_value (f_id, f_itemtext, f_itemvalue, f_dictid, f_level, f_sort)
select 'analysisEngineSourceRequest-dataExtractionUrl', 'http://localhost:18090/geoserver3', 'dataExtractionUrl',
       (select f_id from tb_cfg_dict where f_key = 'analysisEngineSourceRequest' limit 1), 1, 1
where not exists (select 1 from tb_cfg_dict_value v join tb_cfg_dict d on d.f_id = v.f_dictid
                  where d.f_key = 'analysisEngineSourceRequest' and v.f_itemvalue = 'dataExtractionUrl');
