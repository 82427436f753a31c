/*
 * Consumes raw JSON strings in a Flink job, turns driver-assistance and monitoring alarms in
 * location reports into risk alarms, and emits the risk calculator's result as JSON. Messages with
 * msgID 512 are parsed into a per-message AdasInfo, passed to RiskCalculator and, if a result
 * comes back, emitted and then cached. Messages with msgID 1794 update a per-vehicle inserted-card
 * driver cache in RiskCacheData, and later 512 messages for that vehicle read it. The protocol
 * type and attach-info ID pick an event-id array, and bits or a 1-based type value index into it.
 * open must run before flatMap because it builds the calculator, the shared maintenance service
 * and the worker thread.
 */
package com.zw.streaming.flink.transform.adas;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.google.common.collect.Lists;
import com.zaxxer.hikari.HikariDataSource;
import com.zw.entity.t809.T809Plat;
import com.zw.streaming.conf.adas.RedisWorker;
import com.zw.streaming.entity.F3.TyreInfo;
import com.zw.streaming.entity.adas.AdasInfo;
import com.zw.streaming.entity.adas.DriveAssistInfo;
import com.zw.streaming.entity.adas.DriverSurveyInfo;
import com.zw.streaming.entity.adas.RiskAlarm;
import com.zw.streaming.entity.adas.RiskCampaign;
import com.zw.streaming.entity.adas.RiskType;
import com.zw.streaming.entity.locationmsg.GpsAttachInfo;
import com.zw.streaming.entity.locationmsg.LocationMessage;
import com.zw.streaming.entity.locationmsg.LocationMessageBody;
import com.zw.streaming.entity.locationmsg.LocationMessageDescription;
import com.zw.streaming.entity.store.T808DriverInfo;
import com.zw.streaming.entity.store.WarningInfo;
import com.zw.streaming.redis.RedisClient;
import com.zw.streaming.service.DataMaintenanceService;
import com.zw.streaming.service.impl.DataMaintenanceServiceImpl;
import com.zw.streaming.utils.adas.Constants;
import com.zw.streaming.utils.adas.DateUtils;
import com.zw.streaming.utils.adas.RiskCacheData;
import com.zw.streaming.utils.adas.RiskCalculator;
import com.zw.streaming.worker.env.AlarmEnv;

import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.flink.api.common.functions.RichFlatMapFunction;
import org.apache.flink.api.java.utils.ParameterTool;
import org.apache.flink.configuration.Configuration;
import org.apache.flink.util.Collector;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

/**
 * Only the ParameterTool passed to the constructor is set at construction; every other instance
 * field stays null until open runs.
 */
public class AdasBolt extends RichFlatMapFunction<String, String> {

    /**
     * Read in open for the ftp.* keys and passed to AlarmEnv; ftp.port falls back to "21" when
     * absent.
     */
    private ParameterTool params;

    private RiskCalculator riskCalculator;

    /**
     * One-thread pool whose only thread runs a RedisWorker started in open; close interrupts it.
     */
    private ExecutorService taskExecutor;

    private static final Logger logger = LoggerFactory.getLogger(AdasBolt.class);

    /**
     * Static, so every instance in the same JVM shares one service, and each call to open replaces
     * it with a new one.
     */
    private static DataMaintenanceService dataMaintenanceService;

    public AdasBolt(ParameterTool params) {
        this.params = params;
    }

    /**
     * The maintenance service is built before the RiskCalculator because the calculator receives
     * it; a non-numeric ftp.port makes Integer.parseInt throw, so open fails.
     */
    @Override
    public void open(Configuration parameters) throws Exception {
        // 初始化数据库
        AlarmEnv.initEnv(params);
        // hbase
        HikariDataSource hbaseDataSource = AlarmEnv.getHbaseDataSource(params);
        // mysql
        DriverManagerDataSource mysqlDataSource = AlarmEnv.getMysqlDataSource(params);
        // 数据维护
        dataMaintenanceService = new DataMaintenanceServiceImpl(hbaseDataSource, mysqlDataSource);
        // 风险算法
        riskCalculator = new RiskCalculator(params.get("ftp.path"), params.get("ftp.username"),
                params.get("ftp.password"), params.get("ftp.inner.host"), Integer.parseInt(params.get("ftp.port", "21")),
                dataMaintenanceService);
        // 缓存线程
        taskExecutor = Executors.newFixedThreadPool(1);
        // execute returns at once; the worker keeps running on the pool's single thread until
        // close calls shutdownNow.
        taskExecutor.execute(new RedisWorker());
    }

    @Override
    public void close() throws Exception {
        // The null check covers close being called when open failed before the pool was created.
        if (taskExecutor != null) {
            taskExecutor.shutdownNow();
        }
    }

    @Override
    public void flatMap(String resultData, Collector<String> collector) {
        try {
            // Dispatch is a plain substring test on the raw text, so a message that writes the
            // field with a space after the colon matches neither branch and is dropped without a
            // log line.
            if (resultData.contains("\"msgID\":512")) {
                LocationMessage<LocationMessageBody> message = JSON.parseObject(resultData, new TypeReference<LocationMessage<LocationMessageBody>>() {
                });
                LocationMessageDescription desc = message.getDesc();
                // 车辆ID
                String vehicleId = desc.getMonitorId();

                // 司机信息插卡插卡
                T808DriverInfo t808DriverInfo = RiskCacheData.getT808DriverInfo(vehicleId);

                AdasInfo alarmInfo = getAlarmInfo(message, t808DriverInfo);

                // The calculator is called only when at least one risk alarm was built from the
                // message.
                if (alarmInfo.getRiskAlarmList().size() > 0) {
                    RiskCampaign calcResult = riskCalculator.calRisk(alarmInfo, vehicleId);
                    if (calcResult != null) {
                        // Serialising before add2Memory matters: add2Memory empties the alarm list
                        // on this same object, so reversing the two steps would emit JSON with an
                        // empty list.
                        String emitData = JSON.toJSONString(calcResult);
                        add2Memory(vehicleId, calcResult);
                        collector.collect(emitData);
                    }
                }
            } else if (resultData.contains("\"msgID\":1794")) {
                handleIcCardDriverInfo(resultData);
            }
        } catch (Exception e) {
            // Every exception is caught and logged here, so a malformed record is dropped and the
            // job keeps running instead of failing.
            logger.error("adasBolt calculate error", e);
        }
    }

    /**
     * 处理插卡司机消息
     *
     * @param resultData
     */
    private void handleIcCardDriverInfo(String resultData) {
        // Parses the message as a card event carrying a T808DriverInfo body; a null data section
        // throws a NullPointerException, which flatMap catches.
        LocationMessage<T808DriverInfo> message = JSON.parseObject(resultData, new TypeReference<LocationMessage<T808DriverInfo>>() {
        });
        LocationMessageDescription desc = message.getDesc();

        if (desc == null) {
            logger.info("desc is null. ");
            return;
        }

        // 插卡司机消息
        T808DriverInfo driverInfo = message.getData().getMsgBody();
        // 车辆ID
        String vehicleId = desc.getMonitorId();

        if (driverInfo != null) {
            // Rejects the card event when the IC read result is not 0, the name or certification
            // ID is blank, or the status is missing, so only complete driver data reaches the
            // cache.
            if (driverInfo.getICResult() != 0 || StringUtils.isBlank(driverInfo.getDriverName()) || StringUtils.isBlank(driverInfo.getCertificationID()) || driverInfo.getStatus() == null) {
                logger.info("插卡司机有误: {}", JSON.toJSONString(driverInfo));
                return;
            }

            // 插卡
            if (driverInfo.getStatus() == 1) {
                RiskCacheData.addT808DriverInfo(vehicleId, driverInfo);
                return;
            }

            // 拔卡
            if (driverInfo.getStatus() == 2) {
                RiskCacheData.deleteT808DriverInfo(vehicleId);
                return;
            }

            // 插卡异常
            logger.info("插卡插卡状态异常: " + driverInfo.getStatus());
        } else {
            logger.info("插卡司机消息为空");
        }

    }

    /**
     * Caches the result under "ADAS_RISK_" plus the vehicle ID, so vehicle v1 uses key
     * ADAS_RISK_v1. The alarm list is swapped for an empty one before caching, which keeps the
     * cached entry small; the emitted JSON was already built with the full list.
     */
    private void add2Memory(String vehicleId, RiskCampaign risk) {
        String key = "ADAS_RISK_" + vehicleId;
        // 清空RiskAlarmList
        risk.setRiskAlarmList(Lists.newLinkedList());
        RiskCacheData.addRiskMap(key, risk);
    }

    /**
     * Builds one AdasInfo per location message. Each attach-info entry gets its event array, is
     * routed by protocol type and appends zero or more alarms to a shared list. The protocol type
     * and list are set only when that list is non-empty.
     */
    private AdasInfo getAlarmInfo(LocationMessage<LocationMessageBody> message, T808DriverInfo t808DriverInfo) throws Exception {
        LocationMessageBody msgBody = message.getData().getMsgBody();
        LocationMessageDescription desc = message.getDesc();
        List<T809Plat> t809PlatList = msgBody.getT809PlatList();
        List<RiskAlarm> alarmList = Lists.newArrayList();
        String protocolType = msgBody.getProtocolType();
        AdasInfo adasInfo = new AdasInfo();
        StringBuilder t809PlatId = new StringBuilder();
        StringBuilder t809ProtocolType = new StringBuilder();
        StringBuilder t809MsN = new StringBuilder();

        // The forwarding strings are built once per message and then shared, unchanged, by every
        // alarm made from it.
        generateT809ForwardInfo(t809PlatList, t809PlatId, t809ProtocolType, t809MsN);

        // Round-trips the attach-info list through JSON text to get typed GpsAttachInfo objects; a
        // null list makes this throw.
        List<GpsAttachInfo> gpsAttachInfos = JSON.parseArray(msgBody.getGpsAttachInfoList().toJSONString(), GpsAttachInfo.class);
        for (GpsAttachInfo gpsAttachInfo : gpsAttachInfos) {
            Integer gpsAttachInfoID = gpsAttachInfo.getGpsAttachInfoID();
            WarningInfo warningInfo = gpsAttachInfo.getWarningInfo();
            // A null array means this attach-info ID and protocol pair has no mapping, so the
            // entry adds no alarm.
            String[] eventArray = getEventArray(gpsAttachInfo, protocolType);
            if (eventArray == null) {
                continue;
            }
            // Protocol "1" decodes bit masks from its own assist or survey structures. The others
            // use the warning's 1-based type, except tyre-pressure entries under 12, 14 and 15,
            // which use per-tyre bit masks. Any other protocol adds nothing.
            switch (protocolType) {
                case "1":
                    generateHeiProtocolRiskAlarm(gpsAttachInfo, alarmList, eventArray, desc, msgBody, t808DriverInfo);
                    break;
                case "13":
                case "17":
                case "18":
                case "16":
                    generateCommonRiskAlarm(warningInfo, alarmList, eventArray, desc, msgBody, t809PlatId, t809ProtocolType, t809MsN, t808DriverInfo);
                    break;
                case "12":
                case "14":
                case "15":
                    if (Constants.TIRE_PRESSURE_PARAM_ID.equals(gpsAttachInfoID)) {
                        generateTirePressureRiskAlarm(warningInfo, alarmList, eventArray, desc, msgBody, t809PlatId, t809ProtocolType, t809MsN, t808DriverInfo);
                    } else {
                        generateCommonRiskAlarm(warningInfo, alarmList, eventArray, desc, msgBody, t809PlatId, t809ProtocolType, t809MsN, t808DriverInfo);
                    }
                    break;
                default:
                    break;
            }
        }
        if (alarmList.size() > 0) {
            // Every alarm copies its protocol type from the same message body, so the first
            // alarm's value stands for the whole list.
            adasInfo.setProtocolType(alarmList.get(0).getProtocolType());
            adasInfo.setRiskAlarmList(alarmList);
        }
        return adasInfo;
    }

    /**
     * For each tyre, bits 0 to 15 of its alarm value select entries of eventArray. For example,
     * alarm 5 (binary 101) makes alarms for eventArray[0] and eventArray[2]. All of them share the
     * same warningInfo, so they share its time and warn ID. The array must have at least 16
     * entries, or indexing past its end throws.
     */
    private void generateTirePressureRiskAlarm(WarningInfo warningInfo, List<RiskAlarm> alarmList, String[] eventArray, LocationMessageDescription desc, LocationMessageBody msgBody, StringBuilder t809PlatId, StringBuilder t809ProtocolType, StringBuilder t809MsN, T808DriverInfo t808DriverInfo) throws Exception {
        List<TyreInfo> tyreInfo = warningInfo.getTyreInfo();

        for (TyreInfo info : tyreInfo) {
            // A null alarm value throws a NullPointerException when it is unboxed for the shift.
            Integer alarm = info.getAlarm();
            for (int i = 0; i < 16; i++) {
                if (((alarm >>> i) & 1) == 1) {
                    if (eventArray[i] != null) {
                        generateCommonRiskAlarm(warningInfo, alarmList, eventArray[i], desc, msgBody, t809PlatId, t809ProtocolType, t809MsN, t808DriverInfo);
                    }
                }
            }
        }

    }

    /**
     * Two-level lookup: first on the attach-info ID (100, 101, 102, 103, 112), then on the
     * protocol type. Any pair not listed, such as ID 112 with protocol "15", returns null. A null
     * ID throws a NullPointerException when it is unboxed for the switch.
     */
    private String[] getEventArray(GpsAttachInfo gpsAttachInfo, String protocolType) {
        String[] eventArray = null;
        switch (gpsAttachInfo.getGpsAttachInfoID()) {
            case 100:
                switch (protocolType) {
                    case "13":
                        eventArray = RiskType.JI_DMS_EVENTS;
                        break;
                    case "1":
                        eventArray = RiskType.HEI_DMS_EVENTS;
                        break;
                    case "12":
                        eventArray = RiskType.SI_CHUAN_DMS_EVENTS;
                        break;
                    case "14":
                        eventArray = RiskType.GUANG_XI_DMS_EVENTS;
                        break;
                    case "15":
                        eventArray = RiskType.JIANG_SU_DMS_EVENTS;
                        break;
                    case "17":
                        eventArray = RiskType.JI_LIN_DMS_EVENTS;
                        break;
                    case "18":
                        eventArray = RiskType.SHAN_XI_DMS_EVENTS;
                        break;
                    case "16":
                        eventArray = RiskType.ZHE_JIANG_DMS_EVENTS;
                        break;
                    default:
                        break;
                }
                break;
            case 101:
                switch (protocolType) {
                    case "13":
                        eventArray = RiskType.JI_FMS_EVENTS;
                        break;
                    case "1":
                        eventArray = RiskType.HEI_FMS_EVENTS;
                        break;
                    case "12":
                        eventArray = RiskType.SI_CHUAN_FMS_EVENTS;
                        break;
                    case "14":
                        eventArray = RiskType.GUANG_XI_FMS_EVENTS;
                        break;
                    case "15":
                        eventArray = RiskType.JIANG_SU_FMS_EVENTS;
                        break;
                    case "17":
                        eventArray = RiskType.JI_LIN_FMS_EVENTS;
                        break;
                    case "18":
                        eventArray = RiskType.SHAN_XI_FMS_EVENTS;
                        break;
                    case "16":
                        eventArray = RiskType.ZHE_JIANG_FMS_EVENTS;
                        break;
                    default:
                        break;
                }
                break;
            case 102:
                switch (protocolType) {
                    case "14":
                        eventArray = RiskType.GUANG_XI_TIRE_PRESSURE_EVENTS;
                        break;
                    case "15":
                        eventArray = RiskType.JIANG_SU_TIRE_PRESSURE_EVENTS;
                        break;
                    case "16":
                        eventArray = RiskType.ZHE_JIANG_NO_SEE_EVENTS;
                        break;
                    case "12":
                        eventArray = RiskType.SI_CHUAN_TIRE_PRESSURE_EVENTS;
                        break;
                    default:
                        break;
                }
                break;
            case 103:
                switch (protocolType) {
                    case "14":
                        eventArray = RiskType.GUANG_XI_NO_SEE_EVENTS;
                        break;
                    case "15":
                        eventArray = RiskType.JIANG_SU_NO_SEE_EVENTS;
                        break;
                    case "17":
                        eventArray = RiskType.JI_LIN_NO_SEE_EVENTS;
                        break;
                    case "18":
                        eventArray = RiskType.SHAN_XI_NO_SEE_EVENTS;
                        break;
                    case "12":
                        eventArray = RiskType.SI_CHUAN_NO_SEE_EVENTS;
                        break;
                    default:
                        break;
                }
                break;
            case 112:
                switch (protocolType) {
                    case "12":
                        eventArray = RiskType.SI_CHUAN_VIOLENT_EVENTS;
                        break;
                    case "14":
                        eventArray = RiskType.GUANG_XI_VIOLENT_EVENTS;
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        return eventArray;
    }

    /**
     * Fills three parallel comma-separated strings in platform order. For example, platforms p1
     * (type A) and p2 (type B) give "p1,p2", "A,B" and the two looked-up forward IDs joined the
     * same way. A null or empty list leaves all three empty.
     */
    private void generateT809ForwardInfo(List<T809Plat> t809PlatList, StringBuilder t809PlatId, StringBuilder t809ProtocolType, StringBuilder t809MsN) throws Exception {
        if (CollectionUtils.isNotEmpty(t809PlatList)) {
            for (int i = 0; i < t809PlatList.size(); i++) {
                T809Plat t809Plat = t809PlatList.get(i);
                // The Redis lookup key is the platform object's string form plus "_a"; each
                // platform costs one lookup.
                Integer forwardInfoId = RedisClient.getForwardInfoId(t809Plat + "_a", 9);
                // The comma is skipped after the last platform, so the strings never end with a
                // separator.
                if (i != (t809PlatList.size() - 1)) {
                    t809PlatId.append(t809Plat.getPlatId()).append(",");
                    t809ProtocolType.append(t809Plat.getType()).append(",");
                    t809MsN.append(forwardInfoId).append(",");
                } else {
                    t809PlatId.append(t809Plat.getPlatId());
                    t809ProtocolType.append(t809Plat.getType());
                    t809MsN.append(forwardInfoId);
                }
            }
        }
    }

    /**
     * 处理类似黑标得数据
     *
     * @param gpsAttachInfo
     * @param list
     * @param desc
     * @param msgBody
     */
    private void generateHeiProtocolRiskAlarm(GpsAttachInfo gpsAttachInfo, List<RiskAlarm> list, String[] events, LocationMessageDescription desc, LocationMessageBody msgBody, T808DriverInfo t808DriverInfo) {
        // Unlike the common handler, this one takes the alarm time from the message's GPS time,
        // not from a per-warning time. Each set bit of the alarm mask becomes its own RiskAlarm.
        DriveAssistInfo driveAssistInfo = gpsAttachInfo.getDriveAssistInfo();
        DriverSurveyInfo driverSurveyInfo = gpsAttachInfo.getDriverSurveyInfo();
        Integer gpsAttachInfoID = gpsAttachInfo.getGpsAttachInfoID();
        long time = DateUtils.getDeviceEpoch(String.valueOf(msgBody.getGpsTime()));

        if (Constants.HEI_DMS_PARAM_ID.equals(gpsAttachInfoID)) {
            if (driveAssistInfo != null) {
                // Bit i of this mask maps to events[i]; for example, a mask of 6 (binary 110)
                // selects events[1] and events[2]. Bits at or beyond events.length are never
                // examined.
                long alarmEvent = driveAssistInfo.getAlarmEvent();
                for (int i = 0; i < events.length; i++) {
                    if (((alarmEvent >>> i) & 1L) == 1L) {
                        if (events[i] != null) {
                            // Event IDs that RiskType lists for exclusion produce no alarm, even
                            // when their bit is set.
                            if (!RiskType.heiExcludeEventId(events[i])) {
                                RiskAlarm riskAlarm = new RiskAlarm();
                                riskAlarm.setWarnId(driveAssistInfo.getWarnId());
                                riskAlarm.setFrontVehicleSpeed(driveAssistInfo.getFrontVehicleSpeed());
                                riskAlarm.setFrontVehicleDistance(driveAssistInfo.getFrontVehicleDistance());
                                riskAlarm.setRoadMarkings(driveAssistInfo.getRoadMarkings());
                                riskAlarm.setRoadMarkingsData(driveAssistInfo.getRoadMarkingsData());
                                riskAlarm.setLevel(driveAssistInfo.getLevel());
                                riskAlarm.setMediaInfoList(driveAssistInfo.getMediaInfo());
                                riskAlarm.setWarmTime(time);
                                riskAlarm.setEventTime(new Date(time));
                                commonParameters(list, events[i], desc, msgBody, riskAlarm, t808DriverInfo);
                            }
                        }
                    }
                }
            }
        } else if (Constants.HEI_FMS_PARAM_ID.equals(gpsAttachInfoID)) {
            if (driverSurveyInfo != null) {
                long alarmEvent = driverSurveyInfo.getAlarmEvent();
                for (int i = 0; i < events.length; i++) {
                    if (((alarmEvent >>> i) & 1L) == 1L) {
                        if (events[i] != null) {
                            if (!RiskType.heiExcludeEventId(events[i])) {
                                RiskAlarm riskAlarm = new RiskAlarm();
                                riskAlarm.setWarnId(driverSurveyInfo.getWarnId());
                                riskAlarm.setFatigueLevel(driverSurveyInfo.getFatigueLevel());
                                riskAlarm.setLevel(driverSurveyInfo.getLevel());
                                riskAlarm.setMediaInfoList(driverSurveyInfo.getMediaInfo());
                                riskAlarm.setWarmTime(time);
                                riskAlarm.setEventTime(new Date(time));
                                commonParameters(list, events[i], desc, msgBody, riskAlarm, t808DriverInfo);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Fills the fields every alarm shares, from the description, the message body and the cached
     * driver, and then appends the alarm to the caller's list. Double.parseDouble on the GPS speed
     * throws on a null or non-numeric value, which drops the whole message through flatMap's
     * catch. Altitude is parsed only when non-empty.
     */
    private void commonParameters(List<RiskAlarm> list, String event, LocationMessageDescription desc, LocationMessageBody msgBody, RiskAlarm riskAlarm, T808DriverInfo t808DriverInfo) {
        riskAlarm.setBrand(desc.getMonitorName());
        riskAlarm.setVehicleId(desc.getMonitorId());
        riskAlarm.setEventId(event);
        riskAlarm.setDeviceId(desc.getDeviceId());
        riskAlarm.setSpeed(Double.parseDouble(msgBody.getGpsSpeed()));
        riskAlarm.setGrapherSpeed(msgBody.getGrapherSpeed());
        riskAlarm.setDeviceNumber(desc.getDeviceNumber());
        // The address is the latitude and longitude joined by a comma, for example "30.1,104.2".
        riskAlarm.setAddress(msgBody.getLatitude() + "," + msgBody.getLongitude());
        riskAlarm.setLatitude(msgBody.getLatitude());
        riskAlarm.setLongitude(msgBody.getLongitude());
        riskAlarm.setSimCardNumber(msgBody.getMonitorInfo().getSimcardNumber());
        riskAlarm.setPlateColor(msgBody.getMonitorInfo().getPlateColor());
        riskAlarm.setReissue(msgBody.getReissue());
        if (StringUtils.isNotEmpty(msgBody.getAltitude())) {
            riskAlarm.setAltitude(Double.parseDouble(msgBody.getAltitude()));
        }
        riskAlarm.setDirection(msgBody.getDirection());
        if (t808DriverInfo != null) {
            riskAlarm.setDriver(t808DriverInfo.getDriverName());
            riskAlarm.setCertificationID(t808DriverInfo.getCertificationID());
        }
        riskAlarm.setProtocolType(msgBody.getProtocolType());
        // Copies whatever ID this RiskAlarm already holds into its risk event ID; nothing else in
        // this method sets the ID.
        riskAlarm.setRiskEventId(riskAlarm.getId());
        list.add(riskAlarm);
    }

    /**
     * 处理通用协议报警
     *
     * @param warningInfo
     * @param list
     * @param desc
     * @param msgBody
     */
    private void generateCommonRiskAlarm(WarningInfo warningInfo, List<RiskAlarm> list, String[] eventArray, LocationMessageDescription desc, LocationMessageBody msgBody, StringBuilder t809PlatId, StringBuilder t809ProtocolType, StringBuilder t809MsN, T808DriverInfo t808DriverInfo) {
        // 按报警类型(从1开始)取事件id
        Integer type = warningInfo.getType();
        // The type is 1-based: type 3 reads eventArray[2]. A null or zero type adds no alarm, and
        // a type larger than the array length throws ArrayIndexOutOfBoundsException.
        if (type != null && type > 0) {
            String eventId = eventArray[type - 1];
            if (eventId == null) {
                return;
            }
            generateCommonRiskAlarm(warningInfo, list, eventId, desc, msgBody, t809PlatId, t809ProtocolType, t809MsN, t808DriverInfo);
        }
    }


    /**
     * Builds one alarm from a single warning. It takes the warning's own time and details plus the
     * shared forwarding strings, then hands the alarm to commonParameters with the event ID, which
     * may have been adjusted.
     */
    private void generateCommonRiskAlarm(WarningInfo warningInfo, List<RiskAlarm> list, String eventId, LocationMessageDescription desc, LocationMessageBody msgBody, StringBuilder t809PlatId, StringBuilder t809ProtocolType, StringBuilder t809MsN, T808DriverInfo t808DriverInfo) {
        RiskAlarm riskAlarm = new RiskAlarm();
        long time = DateUtils.getDeviceEpoch(warningInfo.getWarmTime());

        riskAlarm.setWarnId(warningInfo.getWarnId());
        riskAlarm.setFrontVehicleSpeed(warningInfo.getFrontVehicleSpeed());
        riskAlarm.setFrontVehicleDistance(warningInfo.getFrontVehicleDistance());
        riskAlarm.setRoadMarkings(warningInfo.getRoadMarkings());
        riskAlarm.setRoadMarkingsData(warningInfo.getRoadMarkingsData());
        riskAlarm.setLevel(warningInfo.getLevel());
        riskAlarm.setFatigueLevel(warningInfo.getFatigueLevel());
        riskAlarm.setAlarmSign(warningInfo.getAlarmSign());
        riskAlarm.setT809PlatId(t809PlatId.toString());
        riskAlarm.setT809ProtocolType(t809ProtocolType.toString());
        riskAlarm.setMsgSn(t809MsN.toString());
        // The original event ID is recorded here, before the lane-deviation step can add a suffix,
        // so it always holds the unadjusted value.
        riskAlarm.setOriginalEventId(eventId);
        riskAlarm.setAlarmIndex(warningInfo.getType());

        // adas车辆状态位
        riskAlarm.setVehicleStatus(warningInfo.getVehicleStatus());
        riskAlarm.setWarmTime(time);
        riskAlarm.setEventTime(new Date(time));
        riskAlarm.setAlarmStatus(warningInfo.getStatus());
        riskAlarm.setGpsMileage(msgBody.getGpsMileage());
        riskAlarm.setRoadType(msgBody.getRoadType());
        riskAlarm.setRoadLimitSpeed(msgBody.getRoadLimitSpeed());
        //处理偏移类型,变更事件id
        if (RiskType.deviationTypeSet.contains(eventId)) {
            if (warningInfo.getDeviationType() == null) {
                logger.info("车道偏移的转向为null,纠正为左偏移");
                warningInfo.setDeviationType(1);
            }
            eventId = eventId + warningInfo.getDeviationType();
        }
        riskAlarm.setDeviationType(warningInfo.getDeviationType());

        riskAlarm.setOriginalLatitude(warningInfo.getOriginalLatitude());
        riskAlarm.setOriginalLongitude(warningInfo.getOriginalLongitude());

        commonParameters(list, eventId, desc, msgBody, riskAlarm, t808DriverInfo);
    }

}
