/*
 * Parses each incoming JSON string into a RiskCampaign and buffers it, then enriches and emits the
 * buffer once it reaches a record count or a time interval has passed. Enrichment looks up
 * formatted addresses through PositionInfoDao, weather from a Redis hash, and group and area codes
 * from Redis. It also scales the risk level by weather and time factors, marks vehicles found in
 * the yunZheng map, and records oversee entries in HBase or a Redis task queue. Output tuples are
 * (vehicleId, purpose, payload): one RISK_EVENT_INSERT per alarm, RISK_INSERT campaigns
 * immediately, and other campaigns gathered into riskUpdateList and flushed in groups. open must
 * run before flatMap, because it builds the DAOs, the Jedis connection, the buffers and the lookup
 * maps.
 */
package com.zw.streaming.flink.transform.adas;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.zaxxer.hikari.HikariDataSource;
import com.zw.streaming.conf.adas.RedisWorker;
import com.zw.streaming.dao.PositionInfoDao;
import com.zw.streaming.dao.impl.PositionInfoDaoImpl;
import com.zw.streaming.entity.AlarmHandle;
import com.zw.streaming.entity.adas.AddressWeatherInfo;
import com.zw.streaming.entity.adas.OverseeForm;
import com.zw.streaming.entity.adas.RedisTask;
import com.zw.streaming.entity.adas.RiskAlarm;
import com.zw.streaming.entity.adas.RiskCampaign;
import com.zw.streaming.entity.adas.TransportBean;
import com.zw.streaming.entity.adas.VehicleCache;
import com.zw.streaming.entity.adas.WeatherInfo;
import com.zw.streaming.entity.oversee.domain.OverseeKey;
import com.zw.streaming.entity.oversee.enmus.ALARM_SOURCE;
import com.zw.streaming.flink.mapper.oversee.OverseeAlarmHandleMapper;
import com.zw.streaming.redis.RedisClient;
import com.zw.streaming.service.DataMaintenanceService;
import com.zw.streaming.service.impl.DataMaintenanceServiceImpl;
import com.zw.streaming.utils.AddressUtil;
import com.zw.streaming.utils.StaticInfoUtil;
import com.zw.streaming.utils.UuidUtils;
import com.zw.streaming.utils.adas.AdasDataCacheUtil;
import com.zw.streaming.utils.adas.CommonUtil;
import com.zw.streaming.utils.adas.RedisTaskQueue;
import com.zw.streaming.utils.adas.RiskCacheData;
import com.zw.streaming.worker.env.AlarmEnv;
import com.zw.streaming.zmq.adas.StaticInfo;
import com.zw.util.HbaseHelper;
import com.zw.util.StaticFunc;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.lang3.StringUtils;
import org.apache.flink.api.common.functions.RichFlatMapFunction;
import org.apache.flink.api.java.tuple.Tuple3;
import org.apache.flink.api.java.utils.ParameterTool;
import org.apache.flink.configuration.Configuration;
import org.apache.flink.util.Collector;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

import redis.clients.jedis.Jedis;

public class AdasCalculateBolt extends RichFlatMapFunction<String, Tuple3<String, String, Object>> {

    /**
     * Job parameters passed in through the constructor; open reads every setting from them.
     */
    private ParameterTool params;
    private final static Logger logger = LoggerFactory.getLogger(AdasCalculateBolt.class);

    public AdasCalculateBolt(ParameterTool params) {
        this.params = params;
    }


    private PositionInfoDao positionInfoDao;

    /**
     * Redis hash "china_weather_live" from database 3, keyed by adcode with JSON WeatherInfo
     * values; it is reloaded together with yunZhengMap at most once an hour.
     */
    private Map<String, String> weatherMap;

    /**
     * Only the keys are used: a campaign whose brand is a key gets yunzhengStatus 1.
     */
    private Map<String, TransportBean> yunZhengMap;

    /**
     * Number of buffered update campaigns that forces riskUpdateList to be flushed.
     */
    private int tupleNumber;

    /**
     * Despite the name this holds milliseconds, because open multiplies the configured seconds by
     * 1000 (the default "5" gives 5000).
     */
    private int flushIntervalSecs;

    /**
     * Buffer size that triggers address lookup and processing of riskList.
     */
    private int queryFormattedAddressNum;

    /**
     * Static fields are shared by every instance in the same JVM and are overwritten by each open
     * call.
     */
    private static DataMaintenanceService dataMaintenanceService;
    /**
     * Time in milliseconds of the last weather map load, used by updateDataMethod to schedule the
     * hourly reload.
     */
    private long currentTime;

    /**
     * Start of the current address-batch interval; flatMap resets it only after a batch that was
     * triggered by time.
     */
    private long riskRefreshTime;
    /**
     * Start of the current update-flush interval; it is reset only when the flush was triggered by
     * time, not by count.
     */
    private long riskUpdateRefreshTime;
    private static String zk;
    private List<RiskCampaign> riskUpdateList;
    private Jedis jedis;
    /**
     * Normalized addresses of the buffered campaigns whose coordinates are not "0.0". It can hold
     * duplicates and may be shorter than riskList.
     */
    private List<String> addressList;
    /**
     * Campaigns waiting for the next batch; the finally block in flatMap keeps them only while a
     * call ends in hold.
     */
    private List<RiskCampaign> riskList;
    private ExecutorService taskExecutor;
    private static OverseeForm overseeForm;
    private OverseeAlarmHandleMapper overseeAlarmHandleMapper;

    private HbaseHelper hbaseHelper;

    private String nameSpace;

    private boolean weatherFactorSwitch;

    private boolean timeFactorSwitch;

    /**
     * Sets up environment, data sources and services, then the lookup maps and the worker thread.
     * AlarmEnv.initEnv runs first because the pool getters read from it. initMethod also sets
     * currentTime, which starts the hourly reload clock.
     */
    @Override
    public void open(Configuration parameters) throws Exception {
        // 初始化属性
        AlarmEnv.initEnv(params);
        HikariDataSource hbasePool = AlarmEnv.getHbaseDataSource(params);
        DriverManagerDataSource mysqlPool = AlarmEnv.getMysqlDataSource(params);

        zk = this.params.getRequired("hbase.zookeeper.quorum");
        positionInfoDao = new PositionInfoDaoImpl(hbasePool, mysqlPool, zk);
        dataMaintenanceService = new DataMaintenanceServiceImpl(hbasePool, mysqlPool);

        nameSpace = params.get("hbase.name.space", "default");
        AddressUtil.KEY = params.get("gaode.key");

        // For example, a setting of 3 stores 3000, which flatMap compares against elapsed
        // milliseconds.
        flushIntervalSecs = Integer.parseInt(params.get("tuple.risk.update.flushIntervalSecs", "5")) * 1000;
        queryFormattedAddressNum = Integer.parseInt(params.get("query.formatted.address.num", "5"));
        tupleNumber = Integer.parseInt(params.get("tuple.risk.update.number", "50"));
        weatherFactorSwitch = Boolean.parseBoolean(params.get("weather.factor.switch", "false"));

        timeFactorSwitch = Boolean.parseBoolean(params.get("time.factor.switch", "false"));
        riskList = Lists.newLinkedList();
        jedis = RedisClient.getJedis(10);
        // getRequired throws if the switch is absent; oversee parameters are loaded into
        // CommonUtil only when it is exactly "true".
        if("true".equals(this.params.getRequired("adas.oversee.switch"))){
            CommonUtil.dataMaintenanceService = dataMaintenanceService;
            CommonUtil.initOverseeParam();
        }
        hbaseHelper = new HbaseHelper(this.params.getRequired("hbase.zookeeper.quorum"), "/hbase-unsecure", nameSpace);
        addressList = Lists.newLinkedList();
        riskUpdateList = Lists.newLinkedList();
        riskUpdateRefreshTime = StaticInfoUtil.currentTimeStamp;
        riskRefreshTime = riskUpdateRefreshTime;
        overseeForm = StaticFunc.getOverseeForm();
        overseeAlarmHandleMapper = new OverseeAlarmHandleMapper("ALARM_HANDLE");
        initMethod();
        // One RedisWorker runs on a three-thread pool; close stops it with shutdownNow.
        taskExecutor = Executors.newFixedThreadPool(3);
        taskExecutor.execute(new RedisWorker());

    }


    /**
     * Reloads both lookup maps; initWeatherMap also resets currentTime.
     */
    private void initMethod() throws Exception {
        initWeatherMap();
        initYunzhengMap();
    }


    private void initYunzhengMap() {
        yunZhengMap = CommonUtil.initYunZhengVehicles();
    }


    /**
     * Current epoch time in milliseconds, used to restart the batch intervals.
     */
    public long refreshTime() {
        return new Date().getTime();
    }

    /**
     * Stops the worker thread, returns the Jedis connection to RedisClient and closes the HBase
     * helper; the null checks cover an open that failed partway.
     */
    @Override
    public void close() throws Exception {
        if (taskExecutor != null) {
            taskExecutor.shutdownNow();
        }
        RedisClient.returnResource(jedis);
        logger.info("成功回收redis资源!");
        if (hbaseHelper != null) {
            hbaseHelper.close();
        }
    }


    /**
     * Each record is added to the buffer. When the buffer reaches queryFormattedAddressNum, or
     * flushIntervalSecs have passed since riskRefreshTime, the whole buffer is enriched and
     * emitted. For example, with the defaults 5 and 5000 ms the fifth record triggers a batch, and
     * so does a single record arriving 5 s after the last timed batch.
     */
    @Override
    public void flatMap(String value, Collector<Tuple3<String, String, Object>> out) throws Exception {
        boolean hold = false;
        try {
            RiskCampaign risk = JSON.parseObject(value, RiskCampaign.class);
            updateDataMethod();
            // Elapsed time is measured before this record is added, so an overdue interval flushes
            // even a one-record buffer.
            boolean addressFlag = (new Date().getTime() - this.riskRefreshTime >= flushIntervalSecs);
            addBatchData2List(risk);
            if (riskList.size() >= queryFormattedAddressNum || addressFlag) {
                StringBuilder buffer = new StringBuilder();
                Map<String, VehicleCache> vehicleCache = Maps.newHashMap();
                // One lookup covers the whole batch, keyed by the rewritten address strings
                // gathered in addBatchData2List.
                Map<String, AddressWeatherInfo> formatAddressWeatherMap = batchFormatAddress(addressList);
                for (RiskCampaign riskCampaign : riskList) {
                    setVehicleGroupInfo(riskCampaign, vehicleCache);
                    // Only non-merged campaigns go through oversee handling and are forced to
                    // RISK_INSERT; merged ones keep the purpose they arrived with.
                    if (!riskCampaign.isMerge()) {
                        addExpireKey2Redis(overseeForm, buffer, riskCampaign);
                        riskCampaign.setTuplePurpose("RISK_INSERT");
                    }
                    generateFormatAddress(formatAddressWeatherMap, riskCampaign);
                    additionalRiskLevelFactor(riskCampaign);
                    setYunzhengFlag(riskCampaign);
                    setRiskEventAndEmit(riskCampaign, out);
                    // Campaigns with purpose RISK_INSERT are emitted immediately after their alarm
                    // events; all others wait in riskUpdateList.
                    if ("RISK_INSERT".equals(riskCampaign.getTuplePurpose())) {
                        out.collect(new Tuple3<>(riskCampaign.getVehicleId(), riskCampaign.getTuplePurpose(), riskCampaign));
                        continue;
                    }
                    riskUpdateList.add(riskCampaign);
                    // The count and time checks run only when an update campaign is added, so the
                    // list can sit unflushed until a later batch contains one.
                    boolean flag = new Date().getTime() - riskUpdateRefreshTime >= flushIntervalSecs;
                    if (riskUpdateList.size() >= tupleNumber || flag) {
                        for (RiskCampaign tmpRisk : riskUpdateList) {
                            out.collect(new Tuple3<>(tmpRisk.getVehicleId(), tmpRisk.getTuplePurpose(), tmpRisk));
                        }
                        riskUpdateList.clear();
                        if (flag) {
                            riskUpdateRefreshTime = refreshTime();
                        }
                    }
                }
                // Resetting after the loop means the next timed batch is measured from the end of
                // this one.
                if (addressFlag) {
                    riskRefreshTime = refreshTime();
                }

            } else {
                // The buffer is still below the threshold, so hold tells the finally block to keep
                // both lists for the next call.
                hold = true;
            }
        } catch (Exception e) {
            logger.error("第二次计算风险出错!", e);
        } finally {
            // The lists are cleared once a batch is processed and also after an exception, so a
            // malformed record (for example an address with no comma) leaves nothing behind in
            // either list.
            if (!hold) {
                addressList.clear();
                riskList.clear();
            }
        }
    }

    // 额外风险因素叠加
    private void additionalRiskLevelFactor(RiskCampaign riskCampaign) {
        // The level is the cumulative risk level multiplied by the weather factor and the
        // hour-of-day factor (each only when its switch is on), cut to a byte by byteValue, which
        // truncates. For example, 2.0 × 1.5 gives 3, and 2.0 × 1.45 gives 2.9 and then 2. getHours
        // uses the default time zone, so 14:30 looks up "14".
        String weather = riskCampaign.getWeather();
        Double cumulativeRiskLevel = riskCampaign.getCumulativeRiskLevel();
        if (weatherFactorSwitch) {
            cumulativeRiskLevel = cumulativeRiskLevel * AdasDataCacheUtil.getWeatherFactor(weather);
        }
        if (timeFactorSwitch) {
            cumulativeRiskLevel = cumulativeRiskLevel * AdasDataCacheUtil.getTimeFactor(riskCampaign.getWarningTime().getHours() + "");
        }
        byte level = cumulativeRiskLevel.byteValue();
        // 防止风险等级降低
        RiskCampaign riskData = RiskCacheData.getRiskData("ADAS_RISK_" + riskCampaign.getVehicleId());
        // If the vehicle has cached risk data, the level cannot drop below the cached level. A
        // higher or equal new level is written back to the cached object, so the floor rises over
        // time.
        if (riskData != null) {
            byte riskLevelCache = riskData.getRiskLevel();
            if (riskLevelCache > level) {
                level = riskLevelCache;
            } else {
                riskData.setRiskLevel(level);
            }
        }
        riskCampaign.setRiskLevel(level);
    }


    /**
     * Copies weather, formatted address and adcode onto the campaign when its address has an entry
     * in the batch map. Without an entry, or with an empty map, the campaign is left as it was.
     */
    private void generateFormatAddress(Map<String, AddressWeatherInfo> formatAddressWeatherMap, RiskCampaign riskCampaign) {
        if (formatAddressWeatherMap != null && formatAddressWeatherMap.size() >= 1) {
            AddressWeatherInfo addressWeatherInfo = formatAddressWeatherMap.get(riskCampaign.getAddress());
            if (addressWeatherInfo == null) {
                return;
            }
            riskCampaign.setWeather(addressWeatherInfo.getWeather());
            riskCampaign.setFormattedAddress(addressWeatherInfo.getFormatAddress());
            riskCampaign.setAdcode(addressWeatherInfo.getAdcode());
            return;
        }
    }

    /**
     * Fills in the weather on each returned entry from weatherMap by adcode. Entries without an
     * adcode, or without a non-empty weather JSON, keep whatever weather the DAO gave them.
     */
    private Map<String, AddressWeatherInfo> batchFormatAddress(List<String> addressList) {
        Map<String, AddressWeatherInfo> map = positionInfoDao.getFormatAddress(addressList);
        Set<Map.Entry<String, AddressWeatherInfo>> entries = map.entrySet();
        for (Map.Entry<String, AddressWeatherInfo> entry : entries) {
            if (weatherMap != null) {
                AddressWeatherInfo value = entry.getValue();
                String adcode = value.getAdcode();
                if (StringUtils.isEmpty(adcode)) {
                    continue;
                }
                String weather = weatherMap.get(adcode);
                if (weather != null && !"".equals(weather)) {
                    WeatherInfo weatherInfo = JSON.parseObject(weather, WeatherInfo.class);
                    value.setWeather(weatherInfo.getWeather());
                }

            }
        }
        return map;
    }


    /**
     * Adds the campaign to riskList before parsing its address, so an address that fails to split
     * still leaves it in the buffer for the finally block to clear.
     */
    private void addBatchData2List(RiskCampaign risk) {
        riskList.add(risk);
        String address = risk.getAddress();
        // The address must hold at least one comma; the first part is treated as latitude and the
        // second as longitude, following the variable names.
        String[] split = address.split(",");
        String latitude = split[0];
        String longitude = split[1];
        // When either coordinate is "0.0", the campaign gets no address lookup and keeps its
        // original address string.
        if(!("0.0".equals(split[1])) && !("0.0".equals(split[0]))){
            // A merged campaign with alarms takes its coordinates from the first alarm's address
            // rather than from its own.
            if (risk.isMerge() && (risk.getRiskAlarmList().size() > 0)) {
                split = risk.getRiskAlarmList().get(0).getAddress().split(",");
                latitude = split[0];
                longitude = split[1];
            }
            // Only a two-part address is normalized with CommonUtil.addZero and then queued. It is
            // also written back to the campaign so that generateFormatAddress finds it under the
            // same key.
            if (split.length == 2) {
                latitude = CommonUtil.addZero(split[0], latitude);
                longitude = CommonUtil.addZero(split[1], longitude);
                address = latitude + "," + longitude;
                addressList.add(address);
                risk.setAddress(address);
            }
        }
    }

    /**
     * Copies driverName and certificationID from the StaticInfo entry for the vehicle when that
     * entry is non-empty.
     */
    private void setIcDriverInfo(RiskCampaign riskCampaign) {
        Map<String, String> map = StaticInfo.getByKey(riskCampaign.getVehicleId());
        if (map != null && map.size() > 0) {
            riskCampaign.setDriver(map.get("driverName"));
            riskCampaign.setCertificationID(map.get("certificationID"));
        }
    }

    private void updateDataMethod() throws Exception {
        // 3600000 ms is one hour since initWeatherMap last set currentTime.
        if (new Date().getTime() - currentTime >= 3600000) {
            initMethod();
        }
    }

    private void setYunzhengFlag(RiskCampaign risk) {
        if (yunZhengMap != null && yunZhengMap.size() > 0) {
            // Matches on the plate (brand), not the vehicle id; a vehicle that is not matched
            // keeps its current yunzhengStatus.
            if (yunZhengMap.keySet().contains(risk.getBrand())) {
                risk.setYunzhengStatus((byte) 1);
            }
        }
    }

    // 设置风险数据分组信息
    private void setVehicleGroupInfo(RiskCampaign riskCampaign, Map<String, VehicleCache> cacheMap) {
        // cacheMap lives for a single batch, so Redis is read at most once per vehicle in each
        // batch.
        String vehicleId = riskCampaign.getVehicleId();
        VehicleCache vehicleCache = cacheMap.get(vehicleId);
        Integer countyCode = null;
        Integer cityCode = null;
        Integer provinceCode = null;
        String groupId = null;
        String vehiclePurpose = null;
        if (vehicleCache != null) {
            vehiclePurpose = vehicleCache.getVehiclePurpose();
            groupId = vehicleCache.getGroupId();
            countyCode = vehicleCache.getCountyCode();
            provinceCode = vehicleCache.getProvinceCode();
            cityCode = vehicleCache.getCityCode();
        } else {
            // The vehicle config is a JSON object under "<vehicleId>_config_list". Its groupId
            // then leads to "<groupId>_group_area", which holds the county, city and province
            // codes.
            String data = jedis.get(riskCampaign.getVehicleId() + "_config_list");
            if (data != null) {
                Map map = JSONObject.parseObject(data, Map.class);
                groupId = map.get("groupId").toString();
                Object obj = map.get("vehiclePurpose");
                if (obj != null) {
                    vehiclePurpose = obj.toString();
                } else {
                    logger.info("车辆ID为：" + riskCampaign.getVehicleId() + "的车的缓存vehiclePurpose字段为空或者该车的所属企业为企业");
                }
                if (groupId != null) {
                    String areaGroup = jedis.get(groupId + "_group_area");
                    if (!StringUtils.isEmpty(areaGroup)) {
                        JSONObject jsonObject = JSONObject.parseObject(areaGroup);
                        countyCode = jsonObject.getInteger("countyCode");
                        cityCode = jsonObject.getInteger("cityCode");
                        provinceCode = jsonObject.getInteger("provinceCode");
                    }
                }
            }
            // A miss is cached too, with null fields, so the other campaigns of the same vehicle
            // in this batch skip Redis.
            vehicleCache = new VehicleCache(countyCode, cityCode, provinceCode, groupId, vehiclePurpose);
            cacheMap.put(vehicleId, vehicleCache);
        }
        riskCampaign.setGroupId(groupId);
        riskCampaign.setVehiclePurpose(vehiclePurpose);
        riskCampaign.setCityCode(cityCode);
        riskCampaign.setProvinceCode(provinceCode);
        riskCampaign.setCountyCode(countyCode);
    }

    private void initWeatherMap() {
        // Loads the weather hash from Redis database 3 and starts a new hour for the reload check.
        weatherMap = RedisClient.hgetAll("china_weather_live", 3);
        currentTime = new Date().getTime();
    }

    /**
     * Runs only when an oversee form was loaded. A campaign with overseeStatus 1 is written to
     * HBase as an alarm-handle row; any other status queues a Redis task under the oversee key
     * with the form's interval time. The shared buffer is emptied afterwards so the next key
     * starts from nothing.
     */
    private void addExpireKey2Redis(final OverseeForm overseeForm, StringBuilder buffer, RiskCampaign riskCampaign) {
        if (overseeForm != null) {
            OverseeKey overseeKey = new OverseeKey(riskCampaign, overseeForm.getId());
            if (riskCampaign.getOverseeStatus() == 1) {
                // 保存到HBase
                AlarmHandle alarmHandle = generateAlarmHandle(overseeForm, riskCampaign);
                overseeAlarmHandleMapper.addColumns(alarmHandle, hbaseHelper);
            } else {
                RedisTaskQueue.addRedisTask(new RedisTask(overseeKey.getKey(buffer), overseeForm.getOverseeIntervalTime().intValue(), 11));
            }
            buffer.delete(0, buffer.length());
        }
    }

    /**
     * Builds the HBase alarm-handle row for an overseen risk; oversee time and alarm start time
     * are both the warning time.
     */
    private AlarmHandle generateAlarmHandle(OverseeForm overseeForm, RiskCampaign riskCampaign) {
        AlarmHandle alarmHandle = new AlarmHandle();
        alarmHandle.setVehicleId(riskCampaign.getVehicleId());
        String vehicleId = riskCampaign.getVehicleId();
        // UUID.fromString throws IllegalArgumentException on a vehicle id that is not a UUID;
        // flatMap's catch then logs it and ends the batch.
        alarmHandle.setVehicleIdHbase(UuidUtils.getBytesFromUUID(UUID.fromString(vehicleId)));
        alarmHandle.setAlarmStartTime(riskCampaign.getWarningTime().getTime());
        alarmHandle.setAlarmType(-2);
        alarmHandle.setOverseeTime(riskCampaign.getWarningTime().getTime());
        // The deadline is the warning time plus validResponseTime seconds; for example, 300 gives
        // 300000 ms later.
        alarmHandle.setOverseeDeadTime(riskCampaign.getWarningTime().getTime() + overseeForm.getValidResponseTime() * 1000L);
        alarmHandle.setOverseeResult((byte) 0);
        alarmHandle.setOverseePeople(overseeForm.getOverseePeople());
        alarmHandle.setOverseeType(overseeForm.getAuto());
        alarmHandle.setOverseeLevel(Integer.parseInt(overseeForm.getOverseeLevel()));
        alarmHandle.setRiskId(riskCampaign.getId());
        alarmHandle.setGroupIdStr(riskCampaign.getGroupId());
        alarmHandle.setAlarmSource(ALARM_SOURCE.ADAS.getCode());
        alarmHandle.setStatus(0);
        alarmHandle.setPlateNumber(riskCampaign.getBrand());

        return alarmHandle;
    }

    /**
     * Emits one RISK_EVENT_INSERT tuple per alarm that has an id, after copying the campaign's
     * final level, location, weather, group and oversee fields onto it. It runs before the
     * campaign itself is emitted, so each campaign's events come out ahead of it.
     */
    private void setRiskEventAndEmit(RiskCampaign risk, Collector<Tuple3<String, String, Object>> out) {
        List<RiskAlarm> riskAlarmList = risk.getRiskAlarmList();
        boolean merge = risk.isMerge();
        if (null != riskAlarmList && riskAlarmList.size() > 0) {
            for (RiskAlarm riskAlarm : riskAlarmList) {
                // Alarms without an id are neither enriched nor emitted.
                if (StringUtils.isEmpty(riskAlarm.getId())) {
                    continue;
                }
                riskAlarm.setRiskLevel(risk.getRiskLevel());
                riskAlarm.setRiskNumber(risk.getRiskNumber());
                // Only merged campaigns overwrite the alarm's time with the campaign's warning
                // time; other alarms keep their own.
                if (risk.getWarningTime() != null) {
                    if (merge) {
                        riskAlarm.setWarmTime(risk.getWarningTime().getTime());
                    }
                }
                riskAlarm.setRiskType(risk.getRiskType());
                riskAlarm.setAddress(risk.getFormattedAddress());
                riskAlarm.setRiskSpeed(risk.getSpeed());
                riskAlarm.setMerge(merge);
                riskAlarm.setWeather(risk.getWeather());
                riskAlarm.setYunzhengStatus(risk.getYunzhengStatus());
                riskAlarm.setDriver(risk.getDriver());
                riskAlarm.setCertificationID(risk.getCertificationID());
                riskAlarm.setProvinceCode(risk.getProvinceCode());
                riskAlarm.setCountyCode(risk.getCountyCode());
                riskAlarm.setCityCode(risk.getCityCode());
                riskAlarm.setGroupId(risk.getGroupId());
                riskAlarm.setVehiclePurpose(risk.getVehiclePurpose());
                riskAlarm.setOverseeStatus(risk.getOverseeStatus());
                riskAlarm.setDriver(risk.getDriver());
                riskAlarm.setDealDeadTime(risk.getDealDeadTime());
                out.collect(new Tuple3<>(risk.getVehicleId(), "RISK_EVENT_INSERT", riskAlarm));
            }
        }
    }

}
