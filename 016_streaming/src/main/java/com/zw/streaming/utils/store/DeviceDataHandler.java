/*
 * Turns decoded location reports into a flat Positional record and derives alarm records from it.
 * getT808Positional copies identity, position, times and every optional sensor block onto a new
 * Positional. getT808Alarms and the protocol-specific alarm methods then read that Positional
 * together with the raw report. For each alarm type they compare the new on/off condition with the
 * state kept in a caller-supplied map keyed by alarm type, and append insert or update Alarm
 * records to a caller list. Shielded types are forced off before state is saved, and a family
 * whose data is absent writes 0 for all its types.
 */
package com.zw.streaming.utils.store;

import static com.zw.streaming.utils.AlarmStateUtil.saveAlarmState;
import static com.zw.streaming.utils.alarm.AlarmHandlePutUtil.checkLongStatus;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zw.streaming.entity.ContinuousAlarmInfo;
import com.zw.streaming.entity.F3.BaseSensor;
import com.zw.streaming.entity.F3.CirIoCheckSensor;
import com.zw.streaming.entity.F3.ElectricityCheck;
import com.zw.streaming.entity.F3.Hodometer;
import com.zw.streaming.entity.F3.IoSignalData;
import com.zw.streaming.entity.F3.LbsData;
import com.zw.streaming.entity.F3.LiquidMass;
import com.zw.streaming.entity.F3.MileageSeneor;
import com.zw.streaming.entity.F3.OilExpend;
import com.zw.streaming.entity.F3.OilMass;
import com.zw.streaming.entity.F3.PositiveNegative;
import com.zw.streaming.entity.F3.Rfid;
import com.zw.streaming.entity.F3.TemperaureSensor;
import com.zw.streaming.entity.F3.TemphumiditySensor;
import com.zw.streaming.entity.F3.Terminalcheck;
import com.zw.streaming.entity.F3.WorkHourSensor;
import com.zw.streaming.entity.F3.message.LoadInfo;
import com.zw.streaming.entity.F3.message.LocationStromInfo;
import com.zw.streaming.entity.F3.message.MonitorInfo;
import com.zw.streaming.entity.F3.message.MsgDesc;
import com.zw.streaming.entity.ObdStatusInfo;
import com.zw.streaming.entity.VehicleDeviceRunningData;
import com.zw.streaming.entity.provinceStandard.Passengercar;
import com.zw.streaming.entity.store.Alarm;
import com.zw.streaming.entity.store.Device;
import com.zw.streaming.entity.store.Positional;
import com.zw.streaming.entity.store.T808GpsInfo;
import com.zw.streaming.entity.store.WarningInfo;
import com.zw.streaming.utils.AlarmStateUtil;
import com.zw.streaming.utils.CacheDataUtil;
import com.zw.streaming.utils.alarm.AlarmHandlePutUtil;
import com.zw.streaming.utils.continuealarmenum.HumidityEnum;
import com.zw.streaming.utils.continuealarmenum.OilLevelEnum;
import com.zw.streaming.utils.continuealarmenum.ReversalEnum;
import com.zw.streaming.utils.continuealarmenum.TemperatureEnum;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.apache.commons.lang3.time.DateUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds no per-vehicle fields; all alarm memory lives in the alarmState map each caller passes in,
 * so one instance can serve many vehicles as long as every call gets that vehicle's own map.
 */
public class DeviceDataHandler implements Serializable {

	private static final Logger logger = LoggerFactory.getLogger(DeviceDataHandler.class);
	/**
	 * Bit count scanned in the 32-bit alarm word and the status word, and the channel count
	 * scanned for video signal loss and video blocking.
	 */
	private static final int MAX_SITE = 32;

	/**
	 * The terminal alarm sign is scanned over bits 0 to 8; getTerminalAlarm produces nothing for
	 * bit 0, so only bits 1 to 8 can raise alarms.
	 */
	private static final int TERMINAL_ALARM_MAX_SITE = 9;
	/**
	 * The electricity alarm sign is scanned over bits 0 to 2, each mapped to a type by
	 * getElectricityAlarm.
	 */
	private static final int ELECTRICITY_ALARM_MAX_SITE = 3;

	/**
	 * Shared empty attribute object handed to getT1078Alarm when a report has no video alarm word;
	 * every lookup on it yields null, which sends each per-channel video case into its clearing
	 * branch.
	 */
	private static final JSONObject NULL_OBJECTS = new JSONObject();

	private static DeviceDataHandler instance;

	/**
	 * Synchronized so that concurrent first calls create a single instance; later calls return
	 * that same object.
	 */
	public synchronized static DeviceDataHandler getInstance() {
		if (instance == null) {
			instance = new DeviceDataHandler();
		}
		return instance;
	}

	private static final List<Integer> ALARM_TYPE = Arrays.asList(67,124,12411,7021,14311,14411);

	/**
	 * Protocol type codes treated as the 2019 edition: they enable status-word alarms, remap alarm
	 * bits 3 and 29 to types 157 and 158, allow bits 15 to 17 and suppress bit 31.
	 */
	private static final List<String> T808_2019_PROTOCOL = Arrays.asList("11","20","21","24","25","26","28");



	/**
	 * 报警日期格式
	 */
	private static final String DATE_FORMAT_ALL = "yyyyMMddHHmmss";


	/**
	 * Builds the Positional for one report: identity first, then scalar fields, then each optional
	 * sensor block only when it is present and non-empty. vtime is set before setT808Attrs runs
	 * because CAN running data copies it. Throws ParseException when the GPS or upload time does
	 * not fit the pattern after the century prefix.
	 */
	public Positional getT808Positional(LocationStromInfo gpsInfo, MsgDesc device) throws ParseException  {
		Positional positional = getPositionByDevice(gpsInfo);
		positional.setLatitude(String.valueOf(gpsInfo.getLatitude()));
		positional.setLongtitude(String.valueOf(gpsInfo.getLongitude()));
		MileageSeneor mileageSensor = gpsInfo.getMileageSensor();
		// Mileage speed and total are copied only when the mileage sensor reports unusual == 0;
		// otherwise those fields keep their defaults.
		if (mileageSensor != null && mileageSensor.getUnusual() == 0) {
			positional.setMileageSpeed(mileageSensor.getSpeed());
			positional.setMileageTotal(mileageSensor.getMileage());
		}
		positional.setAngle(gpsInfo.getDirection().toString());
		// The report time is yyMMddHHmmss, so prefixing 20 yields the 14-digit yyyyMMddHHmmss
		// pattern; the millisecond result is divided by 1000 to store epoch seconds.
		positional.setVtime(DateUtils.parseDate("20"+gpsInfo.getGpsTime(), DATE_FORMAT_ALL).getTime()/1000);
		positional.setAlarm(gpsInfo.getAlarm().toString());
		positional.setHeight(gpsInfo.getAltitude().toString());
		// Speeds below 1 are stored as the text 0, so a reading of 0.6 becomes 0 while 1.0 keeps
		// its own text.
		positional.setSpeed(gpsInfo.getGpsSpeed().doubleValue() < 1 ? "0" : gpsInfo.getGpsSpeed().toString());
		positional.setStatus(gpsInfo.getStatus().toString());
		positional.setAirCompStatus(gpsInfo.getAirCompStatus());
		positional.setSwiftNumber(String.valueOf(gpsInfo.getSwiftNumber()));
		positional.setObdObj(gpsInfo.getObd() != null ? JSON.toJSONString(gpsInfo.getObd()) : null);
		positional.setTyreInfos(gpsInfo.getTyreInfos() != null ? gpsInfo.getTyreInfos().toString() : null);
		positional.setLocationStatus(gpsInfo.getLocationStatus());
		Double gpsMileage = gpsInfo.getGpsMileage();
		// An absent GPS mileage is stored as the text 0.0 rather than left null.
		String gpsMile = String.valueOf(gpsMileage != null ? gpsMileage : 0.0);
		positional.setGpsMile(gpsMile);
		JSONArray gpsAttachInfoList = gpsInfo.getGpsAttachInfoList();
		// Attachments are applied to the Positional before being stored as JSON text; setT808Attrs
		// may fill CAN running data, fence direction, signal, satellite and road fields.
		if (CollectionUtils.isNotEmpty(gpsAttachInfoList)) {
			setT808Attrs(gpsAttachInfoList,positional, gpsInfo.getMonitorInfo());
			positional.setGpsAttachInfoList(gpsAttachInfoList.toJSONString());
		}
		List<OilMass> oilMass = gpsInfo.getOilMass();
		// An empty oil list is still passed on and simply leaves the tank fields untouched.
		if (oilMass != null) {
			setT808OilMass(oilMass,positional);
		}
		List<OilExpend> oilExpend = gpsInfo.getOilExpend();
		if (oilExpend != null && !oilExpend.isEmpty()) {
			setT808OilExpend(oilExpend,positional);
		}
		List<TemperaureSensor> temperatureSensor = gpsInfo.getTemperatureSensor();
		if (temperatureSensor != null && !temperatureSensor.isEmpty()) {
			setT808TemperatureSensor(temperatureSensor,positional);
		}

		List<TemphumiditySensor> temphumiditySensor = gpsInfo.getTemphumiditySensor();
		if (temphumiditySensor != null && !temphumiditySensor.isEmpty()) {
			setT808TtemphumiditySensor(temphumiditySensor,positional);
		}

		List<IoSignalData> ioSignalSensor = gpsInfo.getIoSignalData();
		if (ioSignalSensor != null && !ioSignalSensor.isEmpty()) {
			setT808IoSignalSensorSensor(ioSignalSensor,positional);
		}

		List<PositiveNegative> positiveNegative = gpsInfo.getPositiveNegative();
		if (positiveNegative != null && !positiveNegative.isEmpty()) {
			setT808PositiveNegativeSensor(positiveNegative,positional);
		}


		List<WorkHourSensor> workHourSensor = gpsInfo.getWorkHourSensor();
		if (workHourSensor != null && !workHourSensor.isEmpty()) {
			setF3WorkExpend(workHourSensor,positional);
		}

		Terminalcheck terminalcheck = gpsInfo.getTerminalcheck();

		if(terminalcheck !=null){
			setTerminalCheckData(terminalcheck,positional);
		}

		ElectricityCheck electricityCheck = gpsInfo.getElecData();
		if(electricityCheck !=null){
			setElectricityCheckData(electricityCheck,positional);
		}

		// Driver-warning fields are copied only when unusual is present and not 1; a null unusual
		// skips the block just like an abnormal reading.
		if(gpsInfo.getDriveWarning() != null){
			WarningInfo wi = gpsInfo.getDriveWarning();
			Integer unusual = wi.getUnusual();
			if(Objects.nonNull(unusual) && unusual != 1){
				positional.setDriverStatus(wi.getStatus());
				positional.setDriverLevel(wi.getLevel());
				positional.setDriverMediaInfo(wi.getMediaInfo());
				positional.setDriverMediaTotal(wi.getMediaTotal());
				positional.setDriverReserveValue(wi.getReserveValue());
				positional.setDriverType(wi.getType());
				positional.setRoadMarkings(wi.getRoadMarkings());
				positional.setRoadMarkingsData(wi.getRoadMarkingsData());
			}
		}

		// Same rule as the driver warning: the abnormal-driving fields are copied only for a
		// present unusual value other than 1.
		if(gpsInfo.getUnusualDriveWarning() != null){
			WarningInfo wi = gpsInfo.getUnusualDriveWarning();
			Integer unusual = wi.getUnusual();
			if(Objects.nonNull(unusual) && unusual != 1){
				positional.setAbnormityStatus(wi.getStatus());
				positional.setAbnormityLevel(wi.getLevel());
				positional.setAbnormityFatigueTime(wi.getFatigueLevel());
				positional.setAbnormityMediaInfo(wi.getMediaInfo());
				positional.setAbnormityMediaTotal(wi.getMediaTotal());
				positional.setAbnormityType(wi.getType());
			}
		}

		List<CirIoCheckSensor> cirIoCheckData = gpsInfo.getCirIoCheckData();
		if(CollectionUtils.isNotEmpty(cirIoCheckData)){
			setT808IO(cirIoCheckData, positional);
		}

		List<LoadInfo> loadInfos = gpsInfo.getLoadInfos();
		if (CollectionUtils.isNotEmpty(loadInfos)) {
			setLoadInfo(loadInfos,positional);
		}

		// Trip data is stored as JSON only when the odometer carries a phase value.
		Hodometer hodometer = gpsInfo.getHodometer();
		if (hodometer != null) {
			Integer hodometerphase = hodometer.getHodometerphase();
			if (hodometerphase!= null) {
				positional.setObdTripData(JSON.toJSONString(hodometer));
			}
		}

		List<Rfid> rfidList = gpsInfo.getRfidList();
		if (CollectionUtils.isNotEmpty(rfidList)) {
			setRfidData(rfidList,positional);
		}

		// 上报时间
		long uploadTime = DateUtils.parseDate("20"+gpsInfo.getUploadtime(), DATE_FORMAT_ALL).getTime()/1000;
		// Upload time gets the same century prefix and second conversion as the GPS time.
		positional.setUploadtime(uploadTime);

		// 电池百分比
		positional.setBatteryElectricity(gpsInfo.getBatteryElec());
		// Battery voltage is truncated to an int, with 0 when absent.
		positional.setBatteryVoltage( gpsInfo.getBatteryVoltage() == null ? 0 :gpsInfo.getBatteryVoltage().intValue());
		// 设备状态
		positional.setSignalStrength(gpsInfo.getSignalStrength());
		positional.setTerminalVersion(gpsInfo.getTerminalVersion());

		// Original coordinates stay null when absent instead of becoming the text null.
		positional.setLocationType(gpsInfo.getLocationPattern());
		positional.setOriginalLatitude(gpsInfo.getOriginalLatitude() == null ? null :gpsInfo.getOriginalLatitude().toString());
		positional.setOriginalLongitude(gpsInfo.getOriginalLongitude() == null ? null :gpsInfo.getOriginalLongitude().toString());
		positional.setInvalid(gpsInfo.getInvalid());
		return positional;
	}

	private void setLoadInfo(List<LoadInfo> loadInfos,Positional positional) {
		// Only loads with unusual == 0 are kept; getUnusual is unboxed, so each LoadInfo needs
		// that value. Id 0x70 fills the first slot and 0x71 the second, other ids are ignored, and
		// a later entry with the same id overwrites an earlier one.
		List<LoadInfo> loadObj = loadInfos.stream().filter(load -> load.getUnusual().intValue() == 0).collect(Collectors.toList());
		if (CollectionUtils.isNotEmpty(loadObj)) {
			for (LoadInfo loadInfo:loadObj) {
				switch (loadInfo.getId()) {
					case 0x70:
						positional.setLoadObjOne(JSON.toJSONString(loadInfo));
						break;
					case 0x71:
						positional.setLoadObjTwo(JSON.toJSONString(loadInfo));
						break;
				}
			}
		}
	}

	/**
	 * Each RFID record is stored as JSON in the slot for its id 0x1D, 0x1E or 0x1F; unknown ids
	 * are dropped and a repeated id keeps the last record.
	 */
	private void setRfidData(List<Rfid> rfidList, Positional positional) {
		for (Rfid rfid:rfidList) {
			switch (rfid.getId()) {
				case 0x1D:
					positional.setRfid1D(JSONObject.toJSONString(rfid));
					break;
				case 0x1E:
					positional.setRfid1E(JSONObject.toJSONString(rfid));
					break;
				case 0x1F:
					positional.setRfid1F(JSONObject.toJSONString(rfid));
					break;
			}
		}
	}

	/**
	 * 获取当前最新的的定位数据
	 *
	 * @param gpsInfo
	 * @return
	 */
	private Positional getPositionByDevice(LocationStromInfo gpsInfo) {
		// Copies monitor identity from the report's MonitorInfo, which must be non-null; the plate
		// number field takes the monitor name.
		Positional positional = new Positional();
		MonitorInfo monitorInfo = gpsInfo.getMonitorInfo();
		positional.setVehicleId(monitorInfo.getMonitorId());
		positional.setVehicleType(monitorInfo.getVehicleType());
		positional.setDeviceNumber(monitorInfo.getDeviceNumber());
		positional.setPlateNumber(monitorInfo.getMonitorName());
		positional.setAssignmentName(monitorInfo.getAssignmentName());
		positional.setSimCard(monitorInfo.getSimcardNumber());
		positional.setMonitorType(monitorInfo.getMonitorType());
		positional.setGroupId(monitorInfo.getGroupId());
		positional.setGroupName(monitorInfo.getGroupName());
		positional.setProfessionalsName(monitorInfo.getProfessionalsName());
		positional.setPlateColor(monitorInfo.getPlateColor());
		return positional;
	}

	/**
	 * t808附加信息
	 */
	private void setT808Attrs(JSONArray gpsAttachInfoList,Positional positional, MonitorInfo monitorInfo) {
		// Walks the attachment array, skipping entries with no id or with unusual == 1, and
		// dispatches on the attachment id; ids without a case are ignored.
		int n = gpsAttachInfoList.size();
		for (int i = 0; i < n; i++) {
			JSONObject gpsAttr = gpsAttachInfoList.getJSONObject(i);
			Integer attrId = gpsAttr.getInteger("gpsAttachInfoID");
			if (attrId != null && !Objects.equals(gpsAttr.getInteger("unusual"), 1)) {
				switch (attrId) {
					case 0x01:
						// Mileage from the 0x01 attachment is taken only while gpsMile is still
						// blank and the text is numeric; recorder speed below likewise keeps the
						// first value written.
						if (StringUtils.isBlank(positional.getGpsMile()) && NumberUtils.isNumber(gpsAttr.getString("mileage"))) {
							positional.setGpsMile(gpsAttr.getString("mileage"));
						}
						break;
					case 0x03:
						if (StringUtils.isBlank(positional.getRecorderSpeed())) {
							positional.setRecorderSpeed(gpsAttr.getString("speed"));
						}
						break;
					case 0x12:
						if (gpsAttr.getJSONObject("lineOutAlarm") != null) {
							positional.setDeviceFenceDirection(gpsAttr.getJSONObject("lineOutAlarm").getInteger("direction"));
							positional.setDeviceLineId(gpsAttr.getJSONObject("lineOutAlarm").getString("lineID"));
						}
						break;
					case 0x25:
						// Air-condition status is the value ConverUtil.binaryWithOne extracts at
						// position 9 of the signal-state word, stored as text, while the whole
						// word is kept as well.
						if (gpsAttr.getLong("signalState") != null) {
							Long state = gpsAttr.getLong("signalState");
							positional.setAirConditionStatus(ConverUtil.binaryWithOne(state, 9) + "");
							positional.setSignalState(state);
						}
						break;
					case 0x30:
						positional.setSignalStrength(gpsAttr.getInteger("signalIntensity"));
						break;
					case 0x31:
						if (gpsAttr.getInteger("GNSSNumber") != null) {
							positional.setSatelliteNumber(gpsAttr.getInteger("GNSSNumber") + "");
						}
						break;
					case 0x33:
						positional.setRoadType(gpsAttr.getInteger("roadType"));
						positional.setRoadLimitSpeed(gpsAttr.getInteger("roadLimitSpeed"));
						break;
					// Both CAN attachments feed the same runningData object: type 0 merges vehicle
					// fields and type 1 merges device fields.
					case 0x42://车辆CAN
						handleRunningData(positional, gpsAttr.getString("info"), monitorInfo, 0);
						break;
					case 0x43://外围设备CAN
						handleRunningData(positional, gpsAttr.getString("info"), monitorInfo, 1);
						break;
					case 0xE5:
						JSONObject obdData = gpsAttr.getJSONObject("obdData");
						if (obdData != null) {
							positional.setObdOriginalVehicleData(obdData.toJSONString());
						}
						break;
				}
			}
		}
	}

	/**
	 * Blank info text is ignored. Otherwise identity is filled once, the info JSON is parsed into
	 * VehicleDeviceRunningData, and only the fields for the given type are copied onto the
	 * Positional's running data.
	 */
	private void handleRunningData(Positional positional, String infoStr, MonitorInfo monitorInfo, int type) {
		if (StringUtils.isNotBlank(infoStr)) {
			VehicleDeviceRunningData runningData = positional.getRunningData();
			handleRunningBasicData(runningData, positional.getVtime(), monitorInfo);
			VehicleDeviceRunningData info = JSONObject.parseObject(infoStr, VehicleDeviceRunningData.class);
			if (type == 0) {
				handleVehicleRunningData(runningData, info);
			} else {
				handleDeviceRunningData(runningData, info);
			}
		}
	}

	/**
	 * Fills identity only while time is still null, so when 0x42 and 0x43 both appear in one
	 * report the second call keeps the first call's identity and time. Data source is fixed at 0;
	 * plate color is copied only when its text is numeric, so a blank color stays unset.
	 */
	public static void handleRunningBasicData(VehicleDeviceRunningData runningData, Long vtime, MonitorInfo monitorInfo) {
		if (runningData.getTime() == null) {
			runningData.setGroupId(monitorInfo.getGroupId());
			runningData.setTime(vtime);
			runningData.setDataSource(0);
			runningData.setMonitorId(monitorInfo.getMonitorId());
			runningData.setMonitorName(monitorInfo.getMonitorName());
			runningData.setAssignmentName(monitorInfo.getAssignmentName());
			runningData.setGroupName(monitorInfo.getGroupName());
			if (NumberUtils.isNumber(monitorInfo.getPlateColor())) {
				runningData.setPlateColor(Integer.parseInt(monitorInfo.getPlateColor()));
			}
			runningData.setVehicleType(monitorInfo.getVehicleType());
		}
	}

	/**
	 * Copies position, motion, three-axis acceleration and angular rate and lamp states, then the
	 * OBD status block when present.
	 */
	private void handleVehicleRunningData(VehicleDeviceRunningData runningData, VehicleDeviceRunningData info) {
		runningData.setOriginalLongitude(info.getOriginalLongitude());
		runningData.setOriginalLatitude(info.getOriginalLatitude());
		runningData.setAltitude(info.getAltitude());
		runningData.setSpeed(info.getSpeed());
		runningData.setDirection(info.getDirection());
		runningData.setVehicleSpeed(info.getVehicleSpeed());
		runningData.setAxisAccelerationX(info.getAxisAccelerationX());
		runningData.setAxisAccelerationY(info.getAxisAccelerationY());
		runningData.setAxisAccelerationZ(info.getAxisAccelerationZ());
		runningData.setAxisAngularX(info.getAxisAngularX());
		runningData.setAxisAngularY(info.getAxisAngularY());
		runningData.setAxisAngularZ(info.getAxisAngularZ());
		runningData.setBrakingStatus(info.getBrakingStatus());
		runningData.setTurnSignalStatus(info.getTurnSignalStatus());
		runningData.setHighBeamStatus(info.getHighBeamStatus());
		runningData.setLowBeamStatus(info.getLowBeamStatus());
		setObdStatusData(runningData, info);
	}

	/**
	 * Does nothing when the parsed info has no OBD status, leaving any earlier OBD values in
	 * place.
	 */
	public static void setObdStatusData(VehicleDeviceRunningData runningData, VehicleDeviceRunningData info) {
		if (info.getObdStatus() != null) {
			ObdStatusInfo statusInfo = info.getObdStatus();
			runningData.setObdSpeed(statusInfo.getObdSpeed());
			runningData.setGearStatus(statusInfo.getGearStatus());
			runningData.setAcceleratorPedalValue(statusInfo.getAcceleratorPedalValue());
			runningData.setBrakePedalValue(statusInfo.getBrakePedalValue());
			runningData.setEngineSpeed(statusInfo.getEngineSpeed());
			runningData.setSteeringWheelAngle(statusInfo.getSteeringWheelAngle());
			runningData.setAirStatus(statusInfo.getAirStatus());
			runningData.setHeaterStatus(statusInfo.getHeaterStatus());
			runningData.setClutchStatus(statusInfo.getClutchStatus());
			runningData.setAbsStatus(statusInfo.getAbsStatus());
			runningData.setClearanceLampStatus(statusInfo.getClearanceLampStatus());
		}
	}

	private void handleDeviceRunningData(VehicleDeviceRunningData runningData, VehicleDeviceRunningData info) {
		runningData.setPowerStatus(info.getPowerStatus());
		runningData.setSpareBatteryStatus(info.getSpareBatteryStatus());
		runningData.setGpsStatus(info.getGpsStatus());
		runningData.setTtsStatus(info.getTtsStatus());
		runningData.setMemoryStatus(info.getMemoryStatus());
		runningData.setSpareMemoryStatus(info.getSpareMemoryStatus());
	}

	/**
	 * 开关量,接点类型信号设置
	 * @param ioSignalSensors
	 * @param positional
	 */
	private void setT808IoSignalSensorSensor(List<IoSignalData> ioSignalSensors,Positional positional) {
		// The last sensor in the list decides the four IO values; an abnormal entry writes -1 to
		// all four instead of reading its signals.
		for (IoSignalData ioSignalData : ioSignalSensors) {
			if(1 == ioSignalData.getUnusual()){
				positional.setIoOne(-1);
				positional.setIoTwo(-1);
				positional.setIoThree(-1);
				positional.setIoFour(-1);
			}else{
				positional.setIoOne(ioSignalData.getSignal0());
				positional.setIoTwo(ioSignalData.getSignal1());
				positional.setIoThree(ioSignalData.getSignal2());
				positional.setIoFour(ioSignalData.getSignal3());
			}
		}
	}

	/**
	 * 电子腾空
	 * @param cirIoCheckData
	 * @param positional
	 */
	private void setT808IO(List<CirIoCheckSensor> cirIoCheckData, Positional positional) {
		// Ids 0x91 and 0x92 fill the first and second IO object as JSON; null and other ids are
		// skipped.
		for (CirIoCheckSensor cirIoCheckSensor : cirIoCheckData) {
			Integer id = cirIoCheckSensor.getId();
			if (id != null) {
				if (id == 0x91) {
					positional.setIoObjOne(JSON.toJSONString(cirIoCheckSensor));
				} else if (id == 0x92) {
					positional.setIoObjTwo(JSON.toJSONString(cirIoCheckSensor));
				}
			}
		}
	}


	/**
	 * 正反转传感器
	 * @param positiveNegativeSensors
	 * @param positional
	 */
	private void setT808PositiveNegativeSensor(List<PositiveNegative> positiveNegativeSensors,Positional positional) {
		// Abnormal entries are skipped; each remaining entry overwrites all winch fields, so the
		// last valid one wins.
		for (PositiveNegative positiveNegative : positiveNegativeSensors) {
			if(1 == positiveNegative.getUnusual()){
				continue;
			}
			positional.setWinchStatus(positiveNegative.getSpinState());
			positional.setWinchOrientation(positiveNegative.getSpinDirection());
			positional.setWinchSpeed(positiveNegative.getSpinSpeed());
			positional.setWinchTime(positiveNegative.getWinchTime());
			positional.setWinchCounter(positiveNegative.getWinchCounter());
			positional.setWinchRotateTime(positiveNegative.getWinchRotateTime());
		}
	}

	/**
	 * 温湿度传感器
	 * @param temphumiditySensors
	 * @param positional
	 */
	private void setT808TtemphumiditySensor(List<TemphumiditySensor> temphumiditySensors,Positional positional) {

		// Readings with unusual == 1 are skipped; ids 0x26 to 0x29 fill humidity slots one to
		// four, with the value read through getTemperature. The getters are unboxed into int, so a
		// normal reading needs all four values.
		for (TemphumiditySensor temphumiditySensor : temphumiditySensors) {
			if(1 == temphumiditySensor.getUnusual()){
				continue;
			}
			int sensorId = temphumiditySensor.getId();
			int temperature = temphumiditySensor.getTemperature();
			int outTime = temphumiditySensor.getOutTime();
			int highLow = temphumiditySensor.getHighLow();

			switch (sensorId) {
				case 0x26:
					positional.setWetnessValueOne(temperature);
					positional.setWetnessTimeOne(outTime);
					positional.setWetnessHighLowOne(highLow);
					break;
				case 0x27:
					positional.setWetnessValueTwo(temperature);
					positional.setWetnessTimeTwo(outTime);
					positional.setWetnessHighLowTwo(highLow);
					break;
				case 0x28:
					positional.setWetnessValueThree(temperature);
					positional.setWetnessTimeThree(outTime);
					positional.setWetnessHighLowThree(highLow);
					break;
				case 0x29:
					positional.setWetnessValueFour(temperature);
					positional.setWetnessTimeFour(outTime);
					positional.setWetnessHighLowFour(highLow);
					break;
			}
		}
	}

	/**
	 * 温感传感器
	 * @param temperatureSensors
	 * @param positional
	 */
	private void setT808TemperatureSensor(List<TemperaureSensor> temperatureSensors,Positional positional) {
		// Ids 0x21 to 0x25 fill temperature slots one to five; abnormal readings and other ids
		// leave the slots unchanged.
		for (TemperaureSensor temperaureSensor : temperatureSensors) {
			if(1 == temperaureSensor.getUnusual()){
				continue;
			}
			int sensorId = temperaureSensor.getId();
			int temperature = temperaureSensor.getTemperature();
			int outTime = temperaureSensor.getOutTime();
			int highLow = temperaureSensor.getHighLow();

			switch (sensorId) {
				case 0x21:
					positional.setTempValueOne(temperature);
					positional.setTempTimeOne(outTime);
					positional.setTempHighLowOne(highLow);
					break;
				case 0x22:
					positional.setTempValueTwo(temperature);
					positional.setTempTimeTwo(outTime);
					positional.setTempHighLowTwo(highLow);
					break;
				case 0x23:
					positional.setTempValueThree(temperature);
					positional.setTempTimeThree(outTime);
					positional.setTempHighLowThree(highLow);
					break;
				case 0x24:
					positional.setTempValueFour(temperature);
					positional.setTempTimeFour(outTime);
					positional.setTempHighLowFour(highLow);
					break;
				case 0x25:
					positional.setTempValueFive(temperature);
					positional.setTempTimeFive(outTime);
					positional.setTempHighLowFive(highLow);
					break;
			}
		}
	}

	/**
	 * 液位传感器
	 * @param oilMass
	 * @param positional
	 */
	private void setT808OilMass(List<OilMass> oilMass,Positional positional) {
		// Ids 0x41 and 0x42 fill the first and second tank; values become text by concatenation,
		// so a null getter result is stored as the text null.
		for (OilMass oilMass1 : oilMass) {
			int oilId = oilMass1.getId();
			if(1 == oilMass1.getUnusual()){
				continue;
			}
			switch (oilId) {
				case 0x41:
					positional.setAdHeightOne(oilMass1.getADHeight()+ "");
					positional.setFuelTemOne(oilMass1.getOilTem()+ "");
					positional.setEnvironmentTemOne(oilMass1.getEnvTem() + "");
					positional.setFuelAmountOne(oilMass1.getAdd() + "");
					positional.setFuelSpillOne(oilMass1.getDel() + "");
					positional.setOilTankOne(oilMass1.getOilMass() + "");
					positional.setOilHeightOne(oilMass1.getOilHeight() + "");
					break;
				case 0x42:
					positional.setAdHeightTwo(oilMass1.getADHeight()+ "");
					positional.setFuelTemTwo(oilMass1.getOilTem()+ "");
					positional.setEnvironmentTemTwo(oilMass1.getEnvTem() + "");
					positional.setFuelAmountTwo(oilMass1.getAdd() + "");
					positional.setFuelSpillTwo(oilMass1.getDel() + "");
					positional.setOilTankTwo(oilMass1.getOilMass() + "");
					positional.setOilHeightTwo(oilMass1.getOilHeight() + "");
					break;
			}
		}
	}

	/**
	 * 油耗传感器
	 * @param oilExpend
	 * @param positional
	 */
	private void setT808OilExpend(List<OilExpend> oilExpend,Positional positional) {

		// Ids 0x45 and 0x46 fill fuel-consumption slots one and two once abnormal entries are
		// skipped.
		for (OilExpend oilExpend1 : oilExpend) {
			if(1 == oilExpend1.getUnusual()){
				continue;
			}
			int oilId = oilExpend1.getId();
			switch (oilId) {
				case 0x45:
					positional.setTotalOilwearOne(oilExpend1.getAllExpend() + "");
					positional.setOiltankTemperatureOne(oilExpend1.getOilTem()+ "");
					positional.setTransientOilwearOne(oilExpend1.getMomentExpend() + "");
					positional.setTotalTimeOne(oilExpend1.getDeltaTime() + "");
					break;
				case 0x46:
					positional.setTotalOilwearTwo(oilExpend1.getAllExpend() + "");
					positional.setOiltankTemperatureTwo(oilExpend1.getOilTem()+ "");
					positional.setTransientOilwearTwo(oilExpend1.getMomentExpend() + "");
					positional.setTotalTimeTwo(oilExpend1.getDeltaTime() + "");
					break;
			}
		}
	}

	/**
	 * 工时传感器
	 * @param workHourSensor
	 * @param positional
	 */
	private void setF3WorkExpend(List<WorkHourSensor> workHourSensor,Positional positional) {

		// Ids 0x80 and 0x81 fill work-hour slots one and two; the continue time is narrowed to int
		// before being widened to long.
		for (WorkHourSensor workHourSensor1 : workHourSensor) {
			if(1 == workHourSensor1.getUnusual()){
				continue;
			}
			int workId = workHourSensor1.getId();
			switch (workId) {
				case 0x80:
					positional.setWorkInspectionMethodOne(workHourSensor1.getWorkInspectionMethod());
					positional.setWorkingPositionOne(workHourSensor1.getWorkingPosition());
					positional.setContinueTimeOne((long) workHourSensor1.getContinueTime().intValue());
					positional.setCheckDataOne(workHourSensor1.getCheckData());
					positional.setFluctuateValueOne(workHourSensor1.getWaveValue());
					break;
				case 0x81:
					positional.setWorkInspectionMethodTwo(workHourSensor1.getWorkInspectionMethod());
					positional.setWorkingPositionTwo(workHourSensor1.getWorkingPosition());
					positional.setContinueTimeTwo((long) workHourSensor1.getContinueTime().intValue());
					positional.setCheckDataTwo(workHourSensor1.getCheckData());
					positional.setFluctuateValueTwo(workHourSensor1.getWaveValue());
					break;
			}
		}
	}
	
	/**
	 * 	终端检测信息
	 * @param positional
	 */
	private void setTerminalCheckData(Terminalcheck terminalcheck,Positional positional) {
		// Copies the terminal check block as is; getT808Alarms later reads the alarm sign and
		// unusual flag written here.
		positional.setTerminalAlarmSign(terminalcheck.getAlarmSign());
        positional.setAirPressure(terminalcheck.getAirPressure());
        positional.setVoltageValid(terminalcheck.getVoltageValid());
        positional.setAccValid(terminalcheck.getAccValid());
        positional.setTerminalState(terminalcheck.getState());
        positional.setLocationPrecision(terminalcheck.getLocationPrecision());
        positional.setTerminalUnusual(terminalcheck.getUnusual());
        positional.setVh(terminalcheck.getVh());
        positional.setVl(terminalcheck.getVl());
        positional.setStartValue(terminalcheck.getStartValue());
        positional.setStopValue(terminalcheck.getStopValue());
	}

	/**
	 * 	用电检测信息
	 * @param electricityCheck
	 */
	private void setElectricityCheckData(ElectricityCheck electricityCheck,Positional positional){
		// The electricity type, refrigeration type and alarm sign written here select alarm types
		// in getElectricityAlarm.
		positional.setDeviceElectric(electricityCheck.getDeviceElectricity());
		positional.setDrivingElectric(electricityCheck.getDrivingElectricity());
        positional.setColdStorage(electricityCheck.getColdStorageElectricity());
        positional.setKeep1(electricityCheck.getKeep());
        positional.setElectricityType(electricityCheck.getType());
        positional.setElectricityUnusual(electricityCheck.getUnusual());
        positional.setCommunicationType(electricityCheck.getCommunicationType());
        positional.setOperator(electricityCheck.getOperator());
        positional.setRefrigerationType(electricityCheck.getRefrigeration());
        positional.setElectricityAlarmSign(electricityCheck.getAlarmSign());
	}

	/**
	 * Every entry of the comma-separated push set becomes a short alarm starting and ending at
	 * vtime, with a push type looked up by device id; entries are not filtered, and non-numeric
	 * text throws NumberFormatException.
	 */
	public void getSetAlarms(List<Alarm> alarms,Positional positional,LocationStromInfo locationStromInfo){
		if (StringUtils.isNotBlank(locationStromInfo.getAllPushAlarmSet())) {
			String[] strs = locationStromInfo.getAllPushAlarmSet().split(",");
			for (String str : strs) {
				Alarm alarm = getShortAlarm(positional, checkShortStatus(1, Integer.parseInt(str),"", positional));
				if (alarm != null) {
					alarm.setPushType(AlarmTypeUtil.getPushTypeByAlarmType(locationStromInfo.getMonitorInfo().getDeviceId(),alarm.getAlarmType()));
					alarms.add(alarm);
				}
			}
		}
	}

	/**
	 * Builds short alarms from the global set with push type 2 and from the push-all set with push
	 * type 1. A type present in both sets yields two alarms.
	 */
	public List<Alarm> getT808SetAlarms(Positional positional, MsgDesc device, LocationStromInfo gpsInfo,List<Integer> storedAlarmTypes) {
		List<Alarm> alarms = new ArrayList<>();
		if (StringUtils.isNotBlank(gpsInfo.getGlobalAlarmSet())) {
			String[] strs = gpsInfo.getGlobalAlarmSet().split(",");
			for (String str : strs) {
				// Types already in storedAlarmTypes, audio-video types and tire-pressure codes are
				// skipped; tire codes are matched as text, the other checks on the parsed number.
				if (storedAlarmTypes.contains(Integer.parseInt(str)) || AlarmTypeUtil.checkAudioVideoAlarmTypes(Integer.parseInt(str)) || AlarmTypeUtil.TIRE_PRESSURE_ALARM.contains(str)) {
					continue;
				}
				Alarm alarm = getShortAlarm(positional, checkShortStatus(1, Integer.parseInt(str),
						"", positional));
				if (alarm != null) {
					alarm.setPushType(2);
					alarms.add(alarm);
				}
			}
		}

		if (StringUtils.isNotBlank(gpsInfo.getAllPushAlarmSet())) {
			String[] strs = gpsInfo.getAllPushAlarmSet().split(",");
			for (String str : strs) {
				if (storedAlarmTypes.contains(Integer.parseInt(str)) || AlarmTypeUtil.checkAudioVideoAlarmTypes(Integer.parseInt(str)) || AlarmTypeUtil.TIRE_PRESSURE_ALARM.contains(str)) {
					continue;
				}
				Alarm alarm = getShortAlarm(positional, checkShortStatus(1, Integer.parseInt(str),
						"", positional));
				if (alarm != null) {
					alarm.setPushType(1);
					alarms.add(alarm);
				}
			}
		}
		return alarms;
	}


	//获取报警信息
	public void getT808Alarms(List<Alarm> alarms, Positional positional, LocationStromInfo gpsInfo,Map<Integer,ContinuousAlarmInfo> alarmState,List<Integer> deviceShieldAlarmList) {
		// Runs every alarm family over one report in a fixed order, appending new or updated
		// alarms and updating alarmState. A family with data evaluates it; a family without data
		// writes 0 for all its types so running alarms end. The Positional must already be built
		// by getT808Positional, since the alarm word, status word, road limit and terminal and
		// electricity fields come from it.
		JSONObject attrs = new JSONObject();
		JSONArray gpsAttachInfoList = gpsInfo.getGpsAttachInfoList();
		// -1 means no video alarm word; install808AttachInfo replaces it with the 0x14 value and
		// fills attrs with speed, fence, timeout and video details read by later steps.
		Long videoAlarm = -1L;
		String monitorId = positional.getVehicleId();
		if (gpsAttachInfoList != null) {
			videoAlarm = install808AttachInfo(attrs, gpsAttachInfoList, videoAlarm);
		}
		// The Positional's alarm text must be numeric, as written by getT808Positional.
		Long alarmStatus = Long.valueOf(positional.getAlarm());
		int status = 0;
		// Bound logical channel numbers start at 1; getT1078Alarm checks channel j against j + 1.
		List<Integer> monitorBandLogicChannels = CacheDataUtil.getMonitorBandLogicChannels(monitorId);
		if (videoAlarm > -1L) {
			for (int i = 0; i < 7; ++i) {
				// Bit test on the video word: for word 9 (binary 1001), i = 0 and i = 3 give
				// status 1 and the other five bits give 0.
				status = (int) (videoAlarm & (long) Math.pow(2.0D, i));
				List<Alarm> videoAlarms = getT1078Alarm(i, status == 0 ? 0 : 1, gpsInfo, positional, attrs,alarmState,monitorBandLogicChannels,deviceShieldAlarmList);
				if (videoAlarms.size() > 0) {
					for (Alarm tempAlarm : videoAlarms) {
							addAlarms(gpsInfo, alarms, tempAlarm);
					}
				}
			}
		}else{
			// Without a video word each of the seven video cases still runs with status 0 and
			// empty attributes so their states end or are removed; the returned alarms are
			// discarded.
			for (int i = 0; i < 7; ++i) {
				getT1078Alarm(i, 0, gpsInfo, positional, NULL_OBJECTS,alarmState,null,null);
			}
		}

		for (int i = 0; i < MAX_SITE; ++i) {
			// Each of the 32 alarm-word bits goes through getT808Alarm; for bit 31 the masked
			// value turns negative after the int cast but stays non-zero, so it still counts as
			// set.
			status = (int) (alarmStatus & (long) Math.pow(2.0D, i));
			Alarm alarm = getT808Alarm(i, status == 0 ? 0 : 1, gpsInfo, positional, attrs,alarmState,deviceShieldAlarmList);
				addAlarms(gpsInfo, alarms, alarm);
		}

		// Status-word alarms run only for 2019-edition protocols, and only status bits 6 and 7
		// produce alarms.
		if (T808_2019_PROTOCOL.contains(gpsInfo.getProtocolType())) {
			Long statusSite = Long.valueOf(positional.getStatus());

			for (int i = 0; i < MAX_SITE; ++i) {
				status = (int) (statusSite & (long) Math.pow(2.0D, i));
				Alarm alarm = getStatusSiteAlarm(i, status == 0 ? 0 : 1, gpsInfo, positional,alarmState,deviceShieldAlarmList);
					addAlarms(gpsInfo, alarms, alarm);
			}
		}

		List<WorkHourSensor> workHourSensors = gpsInfo.getWorkHourSensor();
		if (CollectionUtils.isNotEmpty(workHourSensors)) {
			for (WorkHourSensor workHourSensor : workHourSensors) {
				Alarm alarm = null;
				int workId = workHourSensor.getId();
				Integer unusual = workHourSensor.getUnusual();
				Integer alarmType;
				String alarmStr ;
				// Work-hour sensor 0x80 maps to type 13213 and 0x81 to 13214; other ids are
				// skipped. The old state is read before saving, and an alarm record is built only
				// when the shielded status is 1.
				if (workId == 0x80) {
					alarmType = 13213;
					alarmStr = "1#工时传感器异常报警";

				} else if (workId == 0x81)  {
					alarmType = 13214;
					alarmStr = "2#工时传感器异常报警";
				} else {
					continue;
				}
				ContinuousAlarmInfo continuousAlarmInfo = alarmState.getOrDefault(alarmType,new ContinuousAlarmInfo());
				Integer oldStatus = continuousAlarmInfo.getIsAlarm();
				unusual = judgeAlarmIsShield(alarmType, deviceShieldAlarmList, unusual);
				AlarmStateUtil.saveAlarmState(alarmState, continuousAlarmInfo, alarmType, unusual);
				if(unusual == 1){
					alarm = getLongSensorAlarm(checkLongStatus(oldStatus, unusual), positional, alarmType, alarmStr, alarmState);
				}

				if (alarm != null) {
					addAlarms(gpsInfo, alarms, alarm);
				}

			}
		}else{
			// No work-hour data ends both work-hour types.
			AlarmStateUtil.saveAlarmState(alarmState, 13213, 0);
			AlarmStateUtil.saveAlarmState(alarmState, 13214, 0);
		}

		Integer airCompStatus = positional.getAirCompStatus();
		if(airCompStatus!=null){
			// Air compressor type 110 is shielded here and reset to 0 when the report has no
			// compressor status.
			airCompStatus = judgeAlarmIsShield(110, deviceShieldAlarmList, airCompStatus);
			Alarm alarm = getAirCompAlarm(airCompStatus, positional,alarmState);
			if(alarm != null){
				alarms.add(alarm);
			}
		}else{
			AlarmStateUtil.saveAlarmState(alarmState, 110, 0);
		}

		List<TemperaureSensor> temperatureSensor = gpsInfo.getTemperatureSensor();
		if (CollectionUtils.isNotEmpty(temperatureSensor)) {
			getCommonAlarm(positional, gpsInfo, alarms, temperatureSensor, 0,alarmState,deviceShieldAlarmList);
		}else{
			// Without temperature readings peripheral ids 33 to 37 are reset, which zeroes types
			// 6511 to 6513 through 6551 to 6553.
			Integer[] peripheralIds1 = {33,34,35,36,37};
			setTemperatureStatus(alarmState, new HashSet<>(Arrays.asList(peripheralIds1)));
		}

		List<TemphumiditySensor> humiditySensor = gpsInfo.getTemphumiditySensor();
		if (CollectionUtils.isNotEmpty(humiditySensor)) {
			getCommonAlarm(positional, gpsInfo, alarms, humiditySensor, 1,alarmState,deviceShieldAlarmList);
		}else{
			// Without humidity readings peripheral ids 38 to 42 are reset, zeroing types 6611 to
			// 6613 through 6651 to 6653.
			Integer[] peripheralIds1 = {38,39,40,41,42};
			setHumidityStatus(alarmState, new HashSet<>(Arrays.asList(peripheralIds1)));
		}

		List<PositiveNegative> positiveNegative = gpsInfo.getPositiveNegative();
		if (CollectionUtils.isNotEmpty(positiveNegative)) {
			getPositiveNegative(positional, gpsInfo, alarms, positiveNegative,alarmState,deviceShieldAlarmList);
		}else{
			// No rotation data ends both the reversal type 124 and the rotation-sensor-abnormal
			// type 12411.
			clearReversalSensorStatus(alarmState, 1, 1);
		}

		MileageSeneor mileageSensor = gpsInfo.getMileageSensor();
		if(Objects.nonNull(mileageSensor)){
			// The mileage sensor uses type 14411; when the sensor block is absent both 14411 and
			// 67 are reset.
			getAbnormalAlarms(positional, gpsInfo, alarms, mileageSensor, 14411, alarmState, deviceShieldAlarmList);
		}else {
			AlarmStateUtil.saveAlarmState(alarmState, 14411, 0);
			AlarmStateUtil.saveAlarmState(alarmState, 67, 0);
		}

		List<OilMass> oilMass = gpsInfo.getOilMass();
		if (CollectionUtils.isNotEmpty(oilMass)) {

			// Derives each tank's direction from its fill and drain amounts before evaluation: add
			// 5.0 with del 0.0 sets highLow 1, add 0 with del 3.5 sets 2, and equal amounts leave
			// the decoded highLow. Both texts must parse as doubles.
			oilMass.forEach(v->{
				Double add1 = Double.parseDouble(v.getAdd());
				Double del = Double.parseDouble(v.getDel());
				if(add1 - del >0){
					v.setHighLow(1);
				}else if(del - add1 >0){
					v.setHighLow(2);
				}
			});
			// mark 3 routes oil readings through the oil-level mapping in getCommonAlarm.
			getCommonAlarm(positional, gpsInfo, alarms, oilMass, 3,alarmState,deviceShieldAlarmList);
		}else{
			// No oil data resets all twelve types 6811 to 6843, three for each of four tanks.
			AlarmStateUtil.saveAlarmState(alarmState, 6811, 0);
			AlarmStateUtil.saveAlarmState(alarmState, 6812, 0);
			AlarmStateUtil.saveAlarmState(alarmState, 6813, 0);
			AlarmStateUtil.saveAlarmState(alarmState, 6821, 0);
			AlarmStateUtil.saveAlarmState(alarmState, 6822, 0);
			AlarmStateUtil.saveAlarmState(alarmState, 6823, 0);
			AlarmStateUtil.saveAlarmState(alarmState, 6831, 0);
			AlarmStateUtil.saveAlarmState(alarmState, 6832, 0);
			AlarmStateUtil.saveAlarmState(alarmState, 6833, 0);
			AlarmStateUtil.saveAlarmState(alarmState, 6841, 0);
			AlarmStateUtil.saveAlarmState(alarmState, 6842, 0);
			AlarmStateUtil.saveAlarmState(alarmState, 6843, 0);
		}

		List<LiquidMass> liquidMass = gpsInfo.getLiquidMass();
		if (CollectionUtils.isNotEmpty(liquidMass)) {
			// 液位报警
			analysislevelAlarm(positional, gpsInfo, alarms, liquidMass,alarmState,deviceShieldAlarmList);
		}else{
			// Resets the three liquid-level types of sensors 71 to 78; each sensor's block is 256
			// apart, so i = 72 clears 18433, 18434 and 18435.
			for (int i = 71; i < 79; i++) {
				AlarmStateUtil.saveAlarmState(alarmState, 18177 + 256 * (i - 71), 0);
				AlarmStateUtil.saveAlarmState(alarmState, 18178 + 256 * (i - 71), 0);
				AlarmStateUtil.saveAlarmState(alarmState, 18179 + 256 * (i - 71), 0);
			}
		}

		List<LoadInfo> loadInfos = gpsInfo.getLoadInfos();
		if (CollectionUtils.isNotEmpty(loadInfos)) {
			// Load sensors use types 7011 and 7012 for 0x70 and 7021 and 7022 for 0x71; all four
			// are reset when the block is absent.
			getLoadAbnormalAlarms(positional, gpsInfo, alarms, loadInfos, alarmState, deviceShieldAlarmList);
		}else{
			AlarmStateUtil.saveAlarmState(alarmState, 7011, 0);
			AlarmStateUtil.saveAlarmState(alarmState, 7012, 0);
			AlarmStateUtil.saveAlarmState(alarmState, 7021, 0);
			AlarmStateUtil.saveAlarmState(alarmState, 7022, 0);
		}

		JSONObject tyreInfos = gpsInfo.getTyreInfos();
		if(tyreInfos != null){
			//轮胎数量
			Integer tyreNumber = CacheDataUtil.getMonitorBandTyreNumber(monitorId);
			getTirePressureAlarm(positional, gpsInfo, alarms, tyreInfos,alarmState,tyreNumber,deviceShieldAlarmList);
		}else{
			// No tyre data ends the module type 14399 and the seven codes of tyre numbers 0 to 19.
			AlarmStateUtil.saveAlarmState(alarmState, 14399, 0);
			for (int i = 0; i < 20; i++) {
				endAllTirePressureAlarm(alarmState,i);
			}
		}

		Integer terminalAlarmSign = positional.getTerminalAlarmSign();
		if(terminalAlarmSign != null){
			for (int i = 0; i < TERMINAL_ALARM_MAX_SITE; ++i) {
				// Bits 0 to 8 of the terminal alarm sign are tested the same way as the alarm
				// word.
				status = (int) ((long) terminalAlarmSign & (long) Math.pow(2.0D, i));
				Alarm alarm = getTerminalAlarm(i, status == 0 ? 0 : 1, positional,alarmState,deviceShieldAlarmList);
				addAlarms(gpsInfo, alarms, alarm);
			}
		}else{
			// An absent sign resets types 18711 to 18717 and 18719; 18718 is driven separately by
			// the terminal unusual flag below.
			AlarmStateUtil.saveAlarmState(alarmState, 18711, 0);
			AlarmStateUtil.saveAlarmState(alarmState, 18712, 0);
			AlarmStateUtil.saveAlarmState(alarmState, 18713, 0);
			AlarmStateUtil.saveAlarmState(alarmState, 18714, 0);
			AlarmStateUtil.saveAlarmState(alarmState, 18715, 0);
			AlarmStateUtil.saveAlarmState(alarmState, 18716, 0);
			AlarmStateUtil.saveAlarmState(alarmState, 18717, 0);
			AlarmStateUtil.saveAlarmState(alarmState, 18719, 0);
		}

		// Terminal unusual equal to 1 keeps type 18718 active through handleLongAlarm; any other
		// value, including null, resets it.
		if(Objects.equals(positional.getTerminalUnusual(), 0x01)){
			Alarm alarm = handleLongAlarm(alarmState, 18718, deviceShieldAlarmList, 1,positional);
			if(alarm != null){
				alarms.add(alarm);
			}
		}else{
			AlarmStateUtil.saveAlarmState(alarmState, 18718, 0);
		}

		// Bits 0 to 2 of the electricity alarm sign are evaluated with the electricity and
		// refrigeration types; an absent sign resets types 18811 to 18815.
		Integer electricityAlarmSign = positional.getElectricityAlarmSign();
		if(electricityAlarmSign != null){
			for (int i = 0; i < ELECTRICITY_ALARM_MAX_SITE; ++i) {
				status = (int) ((long) electricityAlarmSign & (long) Math.pow(2.0D, i));
				Alarm alarm = getElectricityAlarm(i, status == 0 ? 0 : 1, positional, positional.getElectricityType(),positional.getRefrigerationType(),alarmState,deviceShieldAlarmList);
				addAlarms(gpsInfo, alarms, alarm);
			}
		}else{
			AlarmStateUtil.saveAlarmState(alarmState, 18811, 0);
			AlarmStateUtil.saveAlarmState(alarmState, 18812, 0);
			AlarmStateUtil.saveAlarmState(alarmState, 18813, 0);
			AlarmStateUtil.saveAlarmState(alarmState, 18814, 0);
			AlarmStateUtil.saveAlarmState(alarmState, 18815, 0);
		}
		// Electricity unusual equal to 1 keeps type 18810 active; any other value, including null,
		// resets it.
		if(Objects.equals(positional.getElectricityUnusual(), 0x01)){
			Alarm alarm = handleLongAlarm(alarmState, 18810, deviceShieldAlarmList, 1,positional);
			if(alarm != null){
				alarms.add(alarm);
			}
		}else{
			AlarmStateUtil.saveAlarmState(alarmState, 18810, 0);
		}
	}

	/**
	 * 开卡钥匙,时间,状态
	 * @param alarms
	 * @param positional
	 * @param gpsInfo
	 * @param alarmState
	 * @param deviceShieldAlarmList
	 */
	public void getKKSAlarms(List<Alarm> alarms, Positional positional, LocationStromInfo gpsInfo, Map<Integer,ContinuousAlarmInfo> alarmState, List<Integer> deviceShieldAlarmList){
		// Type 19711 is active only when the whole alarm value equals 0x2C, not when some bit is
		// set.
		int status = 0;
		if (Objects.equals(gpsInfo.getAlarm().intValue(), 0x2C)){
			status = 1;
		}
		Alarm alarm = handleLongAlarm(alarmState, 19711, deviceShieldAlarmList, status,positional);
		if (alarm != null) {
			addAlarms(gpsInfo, alarms, alarm);
		}

	}

	/**
	 * 出车班次,燃油,车速
	 * @param alarms
	 * @param positional
	 * @param gpsInfo
	 * @param alarmState
	 * @param deviceShieldAlarmList
	 */
	public void getASOAlarms(List<Alarm> alarms, Positional positional, LocationStromInfo gpsInfo, Map<Integer,ContinuousAlarmInfo> alarmState, List<Integer> deviceShieldAlarmList){
		//出车班次
		Integer alarmValue=gpsInfo.getAlarm().intValue();
		// Each flag is what ConverUtil.binaryIntegerWithOne returns at the given position: 15
		// drives type 123, 16 drives 1111 and 26 drives 1112.
		int bit0 = ConverUtil.binaryIntegerWithOne(alarmValue, 15);
		Alarm alarm1 = handleLongAlarm(alarmState, 123, deviceShieldAlarmList, bit0, positional);
		if (alarm1 != null) {
			addAlarms(gpsInfo, alarms, alarm1);
		}
		//燃油
		int bit1 = ConverUtil.binaryIntegerWithOne(alarmValue, 16);
		Alarm alarm2 = handleLongAlarm(alarmState, 1111, deviceShieldAlarmList, bit1, positional);
		if (alarm2 != null) {
			addAlarms(gpsInfo, alarms, alarm2);
		}
		//车速
		int bit2 = 0;
		// Position 26 is ignored while position 16 is set, so 1112 is forced to 0 whenever the
		// 1111 flag is on.
		if (bit1!=1){
			bit2 = ConverUtil.binaryIntegerWithOne(alarmValue, 26);
		}
		Alarm alarm3 = handleLongAlarm(alarmState, 1112, deviceShieldAlarmList, bit2, positional);
		if (alarm3 != null) {
			addAlarms(gpsInfo, alarms, alarm3);
		}
	}

	/**
	 * F3长期报警信号获取终端ID,磨合状态,驾驶码,凭证号
	 * @param alarms
	 * @param positional
	 * @param gpsInfo
	 * @param alarmState
	 * @param deviceShieldAlarmList
	 */
	public void getF3LongStandingAlarms(List<Alarm> alarms,Positional positional,LocationStromInfo gpsInfo,Map<Integer,ContinuousAlarmInfo> alarmState,List<Integer> deviceShieldAlarmList){
		//基站等信息组
		if(null==gpsInfo.getLbsData()) return ;
		//磨合信息组
		Integer status = ((LbsData) gpsInfo.getLbsData().get(0)).getStatus();
		// Only the first LBS entry's status is read; positions 1, 6, 3 and 4 drive types 104, 105,
		// 106 and 107. A null LBS list returns before any state changes, so these types keep their
		// previous state.
		int bit1 = ConverUtil.binaryIntegerWithOne(status, 1);
		Alarm alarm1 = handleLongAlarm(alarmState, 104, deviceShieldAlarmList, bit1, positional);
		if (alarm1 != null) {
			addAlarms(gpsInfo, alarms, alarm1);
		}
		int bit2 = ConverUtil.binaryIntegerWithOne(status, 6);
		Alarm alarm2 = handleLongAlarm(alarmState, 105, deviceShieldAlarmList, bit2, positional);
		if (alarm2 != null) {
			addAlarms(gpsInfo, alarms, alarm2);
		}
		//驾驶信息组
		int bit3 = ConverUtil.binaryIntegerWithOne(status, 3);
		Alarm alarm3 = handleLongAlarm(alarmState, 106, deviceShieldAlarmList, bit3, positional);
		if (alarm3 != null) {
			addAlarms(gpsInfo, alarms, alarm3);
		}
		//本次凭证信息组
		int bit4 = ConverUtil.binaryIntegerWithOne(status, 4);
		Alarm alarm4 = handleLongAlarm(alarmState, 107, deviceShieldAlarmList, bit4, positional);
		if (alarm4 != null) {
			addAlarms(gpsInfo, alarms, alarm4);
		}
	}

	/**
	 * 增加新的报警
	 * @param alarms
	 * @param alarm
	 */
	private void addAlarms(LocationStromInfo gpsInfo, List<Alarm> alarms, Alarm alarm) {
		// Null alarms are dropped; the rest get a push type from the device id before being
		// appended.
		if(Objects.nonNull(alarm)){
			setPushType(gpsInfo,alarm);
			alarms.add(alarm);
		}
	}

	//卫星相关 基站相关的
	private Alarm getStatusSiteAlarm(int index, int status, LocationStromInfo gpsInfo, Positional positional,Map<Integer,ContinuousAlarmInfo> alarmState,List<Integer> deviceShieldAlarmList) {
		// Only bits 6 and 7 of the status word produce alarms, as types 148 and 149; every other
		// bit returns null without touching state.
		switch (index) {
			case 0x06:
				int alarmType = 148;
				return getOtherAlarm(status, positional, alarmState, deviceShieldAlarmList, alarmType);
			case 0x07:
				alarmType = 149;
				return getOtherAlarm(status, positional, alarmState, deviceShieldAlarmList, alarmType);
			default:
				break;
		}
		return null;
	}

	/**
	 * Reads the stored state, applies shielding, saves the new status, then builds an insert or
	 * update alarm named from the cached alarm type name.
	 */
	private Alarm getOtherAlarm(int status, Positional positional, Map<Integer, ContinuousAlarmInfo> alarmState, List<Integer> deviceShieldAlarmList, int alarmType) {
		ContinuousAlarmInfo continuousAlarmInfo = alarmState.getOrDefault(alarmType,new ContinuousAlarmInfo());
		int oldStatus = continuousAlarmInfo.getIsAlarm();
		status = judgeAlarmIsShield(alarmType, deviceShieldAlarmList, status);
		saveAlarmState(alarmState, continuousAlarmInfo, alarmType, status);
		Alarm longAlarm = getLongAlarm(checkLongStatus(oldStatus, status), positional, alarmType, CacheDataUtil.getAlarmTypeName(alarmType), continuousAlarmInfo);
		return longAlarm;
	}

	/**
	 * 报警类型加轮胎号和报警位
	 * @param alarmState
	 * @param tyreNumber
	 * @param tirePressureAlarmCode
	 */
	private void endTirePressureAlarm(Map<Integer, ContinuousAlarmInfo> alarmState, Integer tyreNumber, String tirePressureAlarmCode) {
		// Tire-pressure types are built by text: 143, then the tyre number, then the code, so tyre
		// 4 with code 6 gives 14346 and tyre 12 with code 0 gives 143120.
		String tirePressureAlarmAlarmType = "143";
		saveAlarmState(alarmState, Integer.valueOf(tirePressureAlarmAlarmType + tyreNumber + tirePressureAlarmCode), 0);
	}

	private void setPushType(LocationStromInfo gpsInfo,Alarm alarm){
		alarm.setPushType(AlarmTypeUtil.getPushTypeByAlarmType(gpsInfo.getMonitorInfo().getDeviceId(),alarm.getAlarmType()));
	}

	/**
	 * 解析视频报警
	 * @param attrs
	 * @param gpsAttachInfoList
	 * @param videoAlarm
	 * @return
	 */
	public Long install808AttachInfo(JSONObject attrs, JSONArray gpsAttachInfoList, Long videoAlarm) {
		// Collects alarm attributes into attrs and returns the 0x14 video word, or the passed
		// default when none appears. Entries with no id or with unusual == 1 are skipped, and a
		// later entry with the same id overwrites the earlier attrs values.
		Long videoAlarm1 = videoAlarm;
		int n = gpsAttachInfoList.size();
		for (int i = 0; i < n; i++) {
			JSONObject gpsAttachInfo = gpsAttachInfoList.getJSONObject(i);
			Integer gpsAttachInfoID = gpsAttachInfo.getInteger("gpsAttachInfoID");
			if (gpsAttachInfoID != null && !Objects.equals(gpsAttachInfo.getInteger("unusual"), 1)) {
				switch (gpsAttachInfoID) {
					case 0x11:
						if (gpsAttachInfo.getJSONObject("speedAlarm") != null) {
							attrs.put("speedType", gpsAttachInfo.getJSONObject("speedAlarm").getInteger("type"));
							attrs.put("speedLineID", gpsAttachInfo.getJSONObject("speedAlarm").getInteger("lineID"));
						}
						break;
					case 0x12:
						if (gpsAttachInfo.getJSONObject("lineOutAlarm") != null) {
							attrs.put("direction", gpsAttachInfo.getJSONObject("lineOutAlarm").getInteger("direction"));
							attrs.put("lineID", gpsAttachInfo.getJSONObject("lineOutAlarm").getInteger("lineID"));
						}
						break;
					case 0x13:
						if (gpsAttachInfo.getJSONObject("timeOutAlarm") != null) {
							attrs.put("timeOutRe", gpsAttachInfo.getJSONObject("timeOutAlarm").getInteger("result"));
							attrs.put("timeOutReLineID",gpsAttachInfo.getJSONObject("timeOutAlarm").getInteger("lineID"));
						}
						break;
					case 0x14:
						// Only a non-null video word replaces the default, so a 0x14 entry without
						// the field keeps -1.
						if (gpsAttachInfo.getLong("videoAlarm") != null) {
							videoAlarm1 = gpsAttachInfo.getLong("videoAlarm");
						}
						break;
					case 0x15:
						attrs.put("videoDropoutAlarm", gpsAttachInfo.getLong("videoDropoutAlarm"));
						break;
					case 0x16:
						attrs.put("videoShelterAlarm", gpsAttachInfo.getLong("videoShelterAlarm"));
						break;
					case 0x17:
						attrs.put("memoryFaultAlarm", gpsAttachInfo.getLong("memoryFaultAlarm"));
						break;
					case 0x18:
						if (gpsAttachInfo.getJSONObject("unusualDrive") != null) {
							JSONObject unusualDrive = gpsAttachInfo.getJSONObject("unusualDrive");
							attrs.put("videoTiredAlarmType", unusualDrive.getLong("type"));
							attrs.put("videoTiredAlarmLevel", unusualDrive.getLong("level"));
						}
						break;
				}
			}
		}
		return videoAlarm1;
	}

	private boolean isContinueAlarm(List<Integer> temperatureAlarmTypes,
									List<Integer> reversalAlarmTypes,
									List<Integer> humidityAlarmTypes,
									List<Integer> oilLevelAlarmTypes,
									List<Integer> alarmTypes,
									List<Integer> commonAlarmType,String str) {
		int alarmType = Integer.parseInt(str);
		if (alarmType < 6000 && "131".equals(str)) {
			return true;
		}

		if (temperatureAlarmTypes.contains(alarmType) || reversalAlarmTypes.contains(alarmType)
				|| humidityAlarmTypes.contains(alarmType) || ALARM_TYPE.contains(alarmType)|| oilLevelAlarmTypes.contains(alarmType)) {
			return true;
		}

		if (alarmTypes.contains(alarmType)) {
			return true;
		}

		if (commonAlarmType.contains(alarmType)) {
			return true;
		}
		boolean flag = (alarmType >= 14100 && alarmType <= 14131) || (alarmType >= 14200 && alarmType <= 14231) || (alarmType >=14000 && alarmType <=14004)
				|| alarmType == 141000 || alarmType == 142000;
		if (flag) {
			return true;
		}

		if( alarmType == 13211 || alarmType == 13212){
			return true;
		}

		if((alarmType >= 12511 && alarmType <=12542) || (alarmType >= 12611 && alarmType <=12642)
				|| (alarmType >= 12711 && alarmType <=12726)||(alarmType >= 13011 && alarmType <=13013)){
			return true;
		}

		return false;
	}

	private void getLoadAbnormalAlarms(Positional positional, LocationStromInfo info, List<Alarm> alarms, List<LoadInfo> loadInfos,Map<Integer,ContinuousAlarmInfo> alarmState,List<Integer> deviceShieldAlarmList) {
		// The base type 7011 or 7021 tracks the unusual flag and base + 1 tracks load status 3. A
		// normal reading ends the base and tests base + 1, so id 0x71 with status 3 ends 7021 and
		// raises 7022; an abnormal reading ends base + 1 and sets the base to the unusual value.
		for (LoadInfo loadInfo: loadInfos) {
			Integer id = loadInfo.getId();
			Integer alarmType = id != null ? (id == 0x70 ? Integer.valueOf(7011) : (id == 0x71 ? Integer.valueOf(7021) : null)) : null;
			Integer unusual = loadInfo.getUnusual();
			if (alarmType != null) {
				Integer nowStatus;
				if (unusual == 0) {
					AlarmStateUtil.saveAlarmState(alarmState, alarmType, 0);
					alarmType = alarmType + 1;
					Integer status = loadInfo.getStatus();
					nowStatus = status == 3? 1 : 0;
				} else {
					AlarmStateUtil.saveAlarmState(alarmState, alarmType + 1, 0);
					nowStatus = unusual;
				}

				nowStatus = judgeAlarmIsShield(alarmType, deviceShieldAlarmList, nowStatus);
				ContinuousAlarmInfo continuousAlarmInfo = alarmState.getOrDefault(alarmType,new ContinuousAlarmInfo());
				Integer oldStatus = continuousAlarmInfo.getIsAlarm();
				saveAlarmState(alarmState, continuousAlarmInfo, alarmType, nowStatus);
				Alarm alarm = getLongSensorAlarm(checkLongStatus(oldStatus, nowStatus), positional, alarmType, "", alarmState);
				if (alarm != null) {
					addAlarms(info, alarms, alarm);
				}
			}
		}
	}

	private void getAbnormalAlarms(Positional positional, LocationStromInfo info, List<Alarm> alarms, MileageSeneor mileageSensor,int alarmType,Map<Integer,ContinuousAlarmInfo> alarmState,List<Integer> deviceShieldAlarmList) {
		// Shielding is applied before any state is read. For 14411 the old state is compared with
		// the new one, and while the sensor is abnormal the state for type 67 is set to not
		// alarming; any other type compares against old status 0 with an empty description.
		int unusual = mileageSensor.getUnusual();
		unusual =  judgeAlarmIsShield(alarmType, deviceShieldAlarmList, unusual);
		String alarmStr = "";
		int oldStatus = 0;
		switch (alarmType) {
			case 14411:
				ContinuousAlarmInfo continuousAlarmInfo = alarmState.getOrDefault(14411,new ContinuousAlarmInfo());
				oldStatus = continuousAlarmInfo.getIsAlarm();
				saveAlarmState(alarmState,continuousAlarmInfo,14411,unusual);
				alarmStr = "里程传感器异常";
				if(unusual == 1){
					ContinuousAlarmInfo speedAlarmInfo = alarmState.getOrDefault(67,new ContinuousAlarmInfo());
					speedAlarmInfo.setIsAlarm(0);
					alarmState.put(67,speedAlarmInfo);
				}
			default:
				break;
		}
		Alarm alarm = getLongSensorAlarm(checkLongStatus(oldStatus, unusual), positional, alarmType, alarmStr, alarmState);
		if (Objects.nonNull(alarm)) {
			addAlarms(info, alarms, alarm);
		}

	}

	//正反转报警处理
	private void getPositiveNegative(Positional positional, LocationStromInfo info, List<Alarm> alarms, List<PositiveNegative> baseSensors,Map<Integer,ContinuousAlarmInfo> alarmState,List<Integer> deviceShieldAlarmList) {
		Alarm alarm = null;
		// A reading counts as reversal only when it is normal and both spin state and spin
		// direction equal 2.
		for (PositiveNegative positiveNegative : baseSensors) {
			int id = positiveNegative.getId();
			int unusual = positiveNegative.getUnusual();
			boolean flag = false;
			if(unusual == 0){
				Integer spinState = positiveNegative.getSpinState();
				Integer spinDirection = positiveNegative.getSpinDirection();
				if(spinState == 2 && spinDirection == 2){
					flag = true;
				}

			}
			alarm = getSwitchReversalAlarm(positional, info, id, unusual, alarm, flag, alarmState,deviceShieldAlarmList);
			if (Objects.nonNull(alarm)) {
				addAlarms(info, alarms, alarm);
			}
		}
	}
	

	//液位传感器装料分析
	private void analysislevelAlarm(Positional positional, LocationStromInfo info, List<Alarm> alarms, List<LiquidMass> liquidMassArr,Map<Integer,ContinuousAlarmInfo> alarmState,List<Integer> deviceShieldAlarmList) {
		// The sensor number is id - 70 and each id owns three types from 18177 + 256 * (id - 71):
		// loading, unloading and abnormal. For id 72 with add 4.0 and del 1.0, type 18433 is
		// raised and 18434 and 18435 are ended; equal amounts end all three.
		for (LiquidMass liquidMassObj : liquidMassArr) {
			Integer id = liquidMassObj.getId();
			int senSorNo = id - 70;
			Integer unusual = liquidMassObj.getUnusual();
			if (unusual == 0) {
				Double add = liquidMassObj.getAdd();
				Double del = liquidMassObj.getDel();
				if ((add - del) > 0) {
					String alarmStr = "液位传感器"+senSorNo+"装料报警";
					Integer alarmType = 18177 + 256 * (id - 71);
					getLevelAlarm(positional, alarms,alarmState,alarmType, info, alarmStr,deviceShieldAlarmList);
					//清除卸料,装料异常
					AlarmStateUtil.saveAlarmState(alarmState,alarmType + 1, 0);
					AlarmStateUtil.saveAlarmState(alarmState,alarmType  + 2, 0);
				} else if ((del - add) > 0) {
					String alarmStr = "液位传感器"+senSorNo+"卸料报警";
					Integer alarmType = 18178 + 256 *(id - 71);
					getLevelAlarm(positional, alarms, alarmState,alarmType, info, alarmStr,deviceShieldAlarmList);
					//清除 装料,异常
					AlarmStateUtil.saveAlarmState(alarmState,alarmType - 1, 0);
					AlarmStateUtil.saveAlarmState(alarmState,alarmType  + 1, 0);
				}else if((add - del) == 0){
					//清除全部
					Integer alarmType = 18177 + 256 *(id - 71);
					AlarmStateUtil.saveAlarmState(alarmState,alarmType, 0);
					AlarmStateUtil.saveAlarmState(alarmState,alarmType  + 1, 0);
					AlarmStateUtil.saveAlarmState(alarmState,alarmType  + 2, 0);
				}
			}else{
				// An abnormal reading raises the third type of the block and ends the loading and
				// unloading types.
				String alarmStr = "液位传感器"+senSorNo+"异常报警";
				Integer alarmType = 18179 + 256 *(id - 71);
				getLevelAlarm(positional, alarms, alarmState,alarmType, info, alarmStr,deviceShieldAlarmList);
				AlarmStateUtil.saveAlarmState(alarmState,alarmType - 2, 0);
				AlarmStateUtil.saveAlarmState(alarmState,alarmType - 1, 0);
			}
		}
	}

	private void getLevelAlarm(Positional positional, List<Alarm> alarms, Map<Integer, ContinuousAlarmInfo> alarmState,Integer alarmType, LocationStromInfo info, String alarmStr,List<Integer> deviceShieldAlarmList) {
		// The condition starts as active; shielding may force 0 before the state is saved and
		// compared with the old one.
		Integer nowStatus = 1;
		ContinuousAlarmInfo continuousAlarmInfo = alarmState.getOrDefault(alarmType,new ContinuousAlarmInfo());
		Integer oldStatus = continuousAlarmInfo.getIsAlarm();
		nowStatus =  judgeAlarmIsShield(alarmType, deviceShieldAlarmList, nowStatus);
		saveAlarmState(alarmState,continuousAlarmInfo,alarmType,nowStatus);
		Alarm alarm = getLongSensorAlarm(checkLongStatus(oldStatus, nowStatus), positional, alarmType, alarmStr, alarmState);
		if (alarm != null) {
			addAlarms(info, alarms, alarm);
		}

	}
	/**
	 * 判断
	 *
	 * @param positional
	 * @param info
	 * @param alarms 报警列表
	 * @param mark   0 温度  1 湿度  3 液位
	 */
	private void getCommonAlarm(Positional positional, LocationStromInfo info, List<Alarm> alarms, List<? extends BaseSensor> baseSensors, int mark, Map<Integer, ContinuousAlarmInfo> alarmState, List<Integer> deviceShieldAlarmList) {
		// Turns each reading into heightLow: 3 when abnormal, otherwise its decoded highLow or 0.
		// mark picks the temperature, humidity or oil mapping, which adds every sensor whose alarm
		// is active to peripheralIdSet; after the loop every known sensor outside that set has its
		// states reset.
		Set<Integer> peripheralIdSet = new HashSet<>();
		Alarm alarm = null;
		for (int i = 0; i < baseSensors.size(); i++) {
			BaseSensor baseSensor = baseSensors.get(i);
			int id = baseSensor.getId();
			int unusual = baseSensor.getUnusual();
			// 传感器异常时按3处理
			int heightLow = 0;
			if(unusual == 1 ){
				heightLow = 3;
			}else{
				if (Objects.nonNull(baseSensor.getHighLow())) {
					heightLow = baseSensor.getHighLow();
				}
			}

			switch (mark) {
				case 0:
					alarm = getSwitchTemperatureAlarm(positional, info, id, heightLow, alarm,peripheralIdSet, alarmState, deviceShieldAlarmList);
					break;
				case 1:
					alarm = getSwitchHumidityAlarm(positional, info, id, heightLow, alarm,peripheralIdSet, alarmState, deviceShieldAlarmList);
					break;
				case 3:
					alarm = getSwitchOilLevelAlarm(positional, info, id, heightLow, alarm,peripheralIdSet, alarmState, deviceShieldAlarmList);
				default:
					break;
			}
			// Temperature and humidity alarms also record the triggering value on the Positional;
			// both lists read getTemperature, which carries the humidity value for humidity
			// readings.
			if (Objects.nonNull(alarm)) {
				switch (mark) {
					case 0:
						positional.getAlarmTempList().add(baseSensor.getTemperature());
						break;
					case 1:
						positional.getAlarmWetnessList().add(baseSensor.getTemperature());
						break;
					default:
				}
				addAlarms(info, alarms, alarm);
			}
		}
		switch (mark) {
			case 0:
				clearTemperatureAlarmStatus(peripheralIdSet,info,alarmState);
				break;
			case 1:
				clearHumidityAlarmStatus(peripheralIdSet,info,alarmState);
				break;
			case 3:
				clearOilLevelAlarmStatus(peripheralIdSet,info,alarmState);
				break;
			default:
				break;
		}
	}
	/**
	 * 如果温度没有报警,那么对应的状态都得重置
	 *
	 */
	private void clearTemperatureAlarmStatus(Set<Integer> peripheralIds, LocationStromInfo info, Map<Integer, ContinuousAlarmInfo> alarmState) {
		// Starts from all temperature peripheral ids given by TemperatureEnum, removes those that
		// alarmed in this report, and resets the rest; removeAll works directly on the set the
		// enum helper returns.
		Set<Integer> allPeripheralIds = TemperatureEnum.getAlarmTypesByperipheralId();
		if(CollectionUtils.isNotEmpty(peripheralIds)){
			allPeripheralIds.removeAll(peripheralIds);
		}
		setTemperatureStatus(alarmState, allPeripheralIds);
	}

	/**
	 * Peripheral ids 33 to 37 map to base types 6511 to 6551 in steps of 10, and each call zeroes
	 * that sensor's high, low and abnormal types; unknown ids are ignored.
	 */
	public void setTemperatureStatus(Map<Integer, ContinuousAlarmInfo> alarmState, Set<Integer> allPeripheralIds) {
		for (Integer allPeripheralId : allPeripheralIds) {
			switch (allPeripheralId) {
				case 33:
					setAllTempHumidityStatus(alarmState,1,1,1, 6511);
					break;
				case 34:
					setAllTempHumidityStatus(alarmState,1,1,1, 6521);
					break;
				case 35:
					setAllTempHumidityStatus(alarmState,1,1,1, 6531);
					break;
				case 36:
					setAllTempHumidityStatus(alarmState,1,1,1, 6541);
					break;
				case 37:
					setAllTempHumidityStatus(alarmState,1,1,1, 6551);
					break;
			}
		}
	}

	private void clearHumidityAlarmStatus(Set<Integer> peripheralIds, LocationStromInfo info, Map<Integer, ContinuousAlarmInfo> alarmState) {
		Set<Integer> allPeripheralIds = HumidityEnum.getAlarmTypesByPeripheralId();
		if(CollectionUtils.isNotEmpty(peripheralIds)){
			allPeripheralIds.removeAll(peripheralIds);
		}
		setHumidityStatus(alarmState, allPeripheralIds);
	}

	/**
	 * Peripheral ids 38 to 42 map to base types 6611 to 6651, each reset across all three humidity
	 * types; unknown ids are ignored.
	 */
	public void setHumidityStatus(Map<Integer, ContinuousAlarmInfo> alarmState, Set<Integer> allPeripheralIds) {
		for (Integer allPeripheralId : allPeripheralIds) {
			switch (allPeripheralId) {
				case 38:
					setAllTempHumidityStatus(alarmState,1,1,1, 6611);
					break;
				case 39:
					setAllTempHumidityStatus(alarmState,1,1,1, 6621);
					break;
				case 40:
					setAllTempHumidityStatus(alarmState,1,1,1, 6631);
					break;
				case 41:
					setAllTempHumidityStatus(alarmState,1,1,1, 6641);
					break;
				case 42:
					setAllTempHumidityStatus(alarmState,1,1,1, 6651);
					break;
			}
		}
	}

	/**
	 * Each remaining oil peripheral id is reset through the single type
	 * AlarmTypeUtil.getOilAlarmType gives for it.
	 */
	private void clearOilLevelAlarmStatus(Set<Integer> peripheralIdSet, LocationStromInfo info, Map<Integer, ContinuousAlarmInfo> alarmState) {
		Set<Integer> allPeripheralIds = OilLevelEnum.getAlarmTypesByPeripheralId();
		if(CollectionUtils.isNotEmpty(peripheralIdSet)){
			allPeripheralIds.removeAll(peripheralIdSet);
		}
		for (Integer allPeripheralId : allPeripheralIds) {
			AlarmStateUtil.saveAlarmState(alarmState,AlarmTypeUtil.getOilAlarmType(allPeripheralId),0);
		}
	}

	/**
	 * 液位传感器
	 *
	 * @param positional
	 * @param info
	 * @param id
	 * @param heightLow 0 正常 其他为报警状态
	 * @param alarm
	 * @return
	 */
	private Alarm getSwitchOilLevelAlarm(Positional positional, LocationStromInfo info, int id, int heightLow, Alarm alarm,Set<Integer> peripheralIdSet, Map<Integer, ContinuousAlarmInfo> alarmState, List<Integer> deviceShieldAlarmList) {
		// OilLevelEnum returns -1 when the pair has no type; then all three types of tank id 65 to
		// 68 are reset, so id 66 resets 6821, 6822 and 6823, and no alarm is produced.
		Integer alarmType = OilLevelEnum.getAlarmType(heightLow, id);
		if(alarmType ==-1){
			switch (id) {
				case 65:
					AlarmStateUtil.saveAlarmState(alarmState, 6811, 0);
					AlarmStateUtil.saveAlarmState(alarmState, 6812, 0);
					AlarmStateUtil.saveAlarmState(alarmState, 6813, 0);
					break;
				case 66:
					AlarmStateUtil.saveAlarmState(alarmState, 6821, 0);
					AlarmStateUtil.saveAlarmState(alarmState, 6822, 0);
					AlarmStateUtil.saveAlarmState(alarmState, 6823, 0);
					break;
				case 67:
					AlarmStateUtil.saveAlarmState(alarmState, 6831, 0);
					AlarmStateUtil.saveAlarmState(alarmState, 6832, 0);
					AlarmStateUtil.saveAlarmState(alarmState, 6833, 0);
					break;
				case 68:
					AlarmStateUtil.saveAlarmState(alarmState, 6841, 0);
					AlarmStateUtil.saveAlarmState(alarmState, 6842, 0);
					AlarmStateUtil.saveAlarmState(alarmState, 6843, 0);
					break;
			}

			return null;
		}
		return getOilLevelAlarm(positional, info, heightLow, alarmType,peripheralIdSet, alarmState, deviceShieldAlarmList);
	}


	/**
	 * 油位传感器
	 * @param positional
	 * @param info
	 * @param status
	 * @param alarmType
	 * @param peripheralIdSet
	 * @param alarmState
	 * @param deviceShieldAlarmList
	 * @return
	 */
	private Alarm getOilLevelAlarm(Positional positional, LocationStromInfo info, int status, Integer alarmType,Set<Integer> peripheralIdSet, Map<Integer, ContinuousAlarmInfo> alarmState,List<Integer> deviceShieldAlarmList) {
		// Any positive status counts as active before shielding; the old state is read before the
		// save so the change can be classified.
		int alarmCondition = status>0?1:0;
		//屏蔽报警
		alarmCondition =  judgeAlarmIsShield(alarmType, deviceShieldAlarmList, alarmCondition);
		String alarmStr = "";
		ContinuousAlarmInfo continuousAlarmInfo = alarmState.getOrDefault(alarmType,new ContinuousAlarmInfo());
		Integer oldStatus = continuousAlarmInfo.getIsAlarm();
		saveAlarmState(alarmState,alarmType,alarmCondition);
		switch(alarmType){
			case 6811:
				alarmStr = "主油箱加油报警";
				break;
			case 6812:
				alarmStr = "主油箱漏油报警";
				break;
			case 6813:
				alarmStr = "主油箱异常报警";
				break;
			case 6821:
				alarmStr = "副油箱加油报警";
				break;
			case 6822:
				alarmStr = "副油箱漏油报警";
				break;
			case 6823:
				alarmStr = "副油箱异常报警";
				break;
			case 6831:
				alarmStr = "油箱3加油报警";
				break;
			case 6832:
				alarmStr = "油箱3漏油报警";
				break;
			case 6833:
				alarmStr = "油箱3异常报警";
				break;
			case 6841:
				alarmStr = "油箱4加油报警";
				break;
			case 6842:
				alarmStr = "油箱4漏油报警";
				break;
			case 6843:
				alarmStr = "油箱4异常报警";
				break;
			default:
				break;
		}
		// Only an active tank adds its peripheral id, which keeps it out of the reset in
		// clearOilLevelAlarmStatus.
		if(alarmCondition == 1){
			peripheralIdSet.add(AlarmTypeUtil.getOilPeripheralId(alarmType));
		}
		return getLongSensorAlarm(checkLongStatus(oldStatus, alarmCondition), positional, alarmType, alarmStr, alarmState);
	}

	/**
	 * 正反转
	 *
	 * @param positional
	 * @param info
	 * @param id
	 * @param heightLow 1 异常 0 正常
	 * @param alarm
	 * @param flag 是否反转
	 * @return
	 */
	private Alarm getSwitchReversalAlarm(Positional positional, LocationStromInfo info, int id, int heightLow, Alarm alarm, boolean flag,Map<Integer, ContinuousAlarmInfo> alarmState,List<Integer> deviceShieldAlarmList) {
		// The unusual flag is passed as heightLow to choose the type, and only peripheral id 81
		// reaches getReversalAlarm.
		Integer alarmType = ReversalEnum.getAlarmType(heightLow, id);
		if(alarmType == -1){
			return null;
		}
		switch (id) {
			case 81:
				alarm = getReversalAlarm(positional, info, heightLow, alarmType, flag, alarmState,deviceShieldAlarmList);
				break;
			default:
				break;
		}
		return alarm;
	}

	/**
	 * 反转
	 * @param positional 报警信息主要字段
	 * @param info 报警主要信息
	 * @param status 开关量状态
	 * @param alarmType 报警类型
	 * @param flag 是否正反都有进行判断
	 * @param alarmState 报警缓存
	 * @param deviceShieldAlarmList  报警屏蔽列表
	 * @return
	 */
	private Alarm getReversalAlarm(Positional positional,LocationStromInfo info, int status, Integer alarmType,boolean flag,Map<Integer, ContinuousAlarmInfo> alarmState, List<Integer> deviceShieldAlarmList) {

		// For 124 the condition comes from flag: a reversal reading raises 124 and ends 12411,
		// while a non-reversal reading ends both and compares against old status 0. For 12411 the
		// condition is the abnormal flag, and an active abnormal state ends 124.
		Integer oldStatus = 0;
		int alarmCondition = status>0?1:0;
		String alarmStr = "";
		switch (alarmType) {
			case 124:
				if(flag){
					ContinuousAlarmInfo continuousAlarmInfo = alarmState.getOrDefault(alarmType,new ContinuousAlarmInfo());
					oldStatus = continuousAlarmInfo.getIsAlarm();
					alarmCondition = 1;
					alarmCondition = judgeAlarmIsShield(alarmType, deviceShieldAlarmList, alarmCondition);
					saveAlarmState(alarmState,continuousAlarmInfo,alarmType,alarmCondition);
					alarmStr = "反转报警";
					clearReversalSensorStatus(alarmState, 0, 1);
				}else{
					clearReversalSensorStatus(alarmState, 1, 1);
				}
				break;
			case 12411:
				ContinuousAlarmInfo continuousAlarmInfo = alarmState.getOrDefault(alarmType,new ContinuousAlarmInfo());
				oldStatus = continuousAlarmInfo.getIsAlarm();
				alarmCondition = judgeAlarmIsShield(alarmType, deviceShieldAlarmList, alarmCondition);
				AlarmStateUtil.saveAlarmState(alarmState,continuousAlarmInfo,alarmType,alarmCondition);
				if (alarmCondition == 1) {
					clearReversalSensorStatus(alarmState, 1, 0);
				}
				alarmStr = "正反转传感器异常";
				break;
			default:
				break;
		}
		return getLongSensorAlarm(checkLongStatus(oldStatus, alarmCondition), positional, alarmType, alarmStr, alarmState);
	}

	/**
	 * 清除 ,反转,正反转
	 * @param alarmState
	 * @param alarm
	 * @param normal
	 */
	private void clearReversalSensorStatus(Map<Integer, ContinuousAlarmInfo> alarmState,int alarm,int normal){
		// alarm == 1 ends type 124 and normal == 1 ends type 12411; both can be set in one call.
		if(alarm == 1){
			AlarmStateUtil.saveAlarmState(alarmState,124,0);
		}
		if(normal == 1){
			AlarmStateUtil.saveAlarmState(alarmState,12411,0);
		}
	}

	/**
	 * 湿度传感器
	 *
	 * @param positional
	 * @param info
	 * @param id
	 * @param heightLow
	 * @param alarm
	 * @return
	 */
	private Alarm getSwitchHumidityAlarm(Positional positional, LocationStromInfo info, int id, int heightLow, Alarm alarm,Set<Integer> peripheralIdSet, Map<Integer, ContinuousAlarmInfo> alarmState, List<Integer> deviceShieldAlarmList) {
		// HumidityEnum returns -1 when the reading maps to no type, and then nothing is saved or
		// produced.
		Integer alarmType = HumidityEnum.getAlarmType(heightLow, id);
		if(alarmType == -1){
			return null;
		}
		return getHumidityAlarm(positional, info, heightLow, alarmType,peripheralIdSet, alarmState, deviceShieldAlarmList);
	}

	//湿度
	private Alarm getHumidityAlarm(Positional positional, LocationStromInfo info,int heightLow, Integer alarmType,Set<Integer> peripheralIdSet, Map<Integer, ContinuousAlarmInfo> alarmState,List<Integer> deviceShieldAlarmList) {
		// Alarm text follows the last digit of the type: 6621 is high humidity, 6622 low humidity
		// and 6623 sensor abnormal.
		int alarmCondition = heightLow>0?1:0;
		alarmCondition =  judgeAlarmIsShield(alarmType, deviceShieldAlarmList, alarmCondition);
		Integer oldStatus = getHumidityAlarmOldStatus(alarmType, peripheralIdSet, alarmState, alarmCondition);
		String alarmTypeStr = String.valueOf(alarmType);
		String alarmStr;
		if (alarmTypeStr.endsWith("1")) {
			alarmStr = "高湿度报警";
		} else if (alarmTypeStr.endsWith("2")) {
			alarmStr = "低湿度报警";
		} else {
			alarmStr = "湿度传感器异常";
		}

		return getLongSensorAlarm(checkLongStatus(oldStatus, alarmCondition), positional, alarmType, alarmStr, alarmState);
	}

	/**
	 * Returns the state stored before this report, then saves the new condition. When a type turns
	 * active its sensor id joins the set and the other two types of the same sensor are reset, so
	 * active 6632 resets 6631 and 6633.
	 */
	public Integer getHumidityAlarmOldStatus(Integer alarmType, Set<Integer> peripheralIdSet, Map<Integer, ContinuousAlarmInfo> alarmState, int alarmCondition) {
		ContinuousAlarmInfo continuousAlarmInfo = alarmState.getOrDefault(alarmType,new ContinuousAlarmInfo());
		Integer oldStatus = continuousAlarmInfo.getIsAlarm();
		AlarmStateUtil.saveAlarmState(alarmState,alarmType,alarmCondition);
		switch (alarmType) {
			case 6611:
			case 6621:
			case 6631:
			case 6641:
			case 6651:
				if(alarmCondition == 1){
					peripheralIdSet.add(AlarmTypeUtil.getHumidityPeripheralId(alarmType));
					setAllTempHumidityStatus(alarmState, 0, 1, 1, alarmType);
				}
				break;
			case 6612:
			case 6622:
			case 6632:
			case 6642:
			case 6652:
				if(alarmCondition == 1){
					peripheralIdSet.add(AlarmTypeUtil.getHumidityPeripheralId(alarmType));
					setAllTempHumidityStatus(alarmState, 1, 0, 1, alarmType);
				}
				break;
			case 6613:
			case 6623:
			case 6633:
			case 6643:
			case 6653:
				if(alarmCondition == 1){
					peripheralIdSet.add(AlarmTypeUtil.getHumidityPeripheralId(alarmType));
					setAllTempHumidityStatus(alarmState, 1, 1, 0, alarmType);
				}
				break;
			default:
				break;
		}
		return oldStatus;
	}

	/**
	 * 温度传感器
	 *
	 * @param positional
	 * @param locationStromInfo
	 * @param id
	 * @param heightLow
	 * @param alarm
	 * @return
	 */
	private Alarm getSwitchTemperatureAlarm(Positional positional, LocationStromInfo locationStromInfo, int id, int heightLow, Alarm alarm, Set<Integer> peripheralIdList,Map<Integer, ContinuousAlarmInfo> alarmState, List<Integer> deviceShieldAlarmList) {
		// TemperatureEnum returns -1 when the reading maps to no type, and then nothing is saved
		// or produced.
		Integer alarmType = TemperatureEnum.getAlarmType(heightLow, id);
		if(alarmType ==-1){
			return null;
		}
		return getTemperatureAlarm(positional, locationStromInfo, heightLow, alarmType,peripheralIdList, alarmState, deviceShieldAlarmList);
	}

	//温度传感器报警
	private Alarm getTemperatureAlarm(Positional positional, LocationStromInfo locationStromInfo, int heightLow, Integer alarmType,Set<Integer> peripheralIdList, Map<Integer, ContinuousAlarmInfo> alarmState, List<Integer> deviceShieldAlarmList) {
		// Same shape as the humidity path: 6541 is high temperature, 6542 low temperature and 6543
		// sensor abnormal, chosen by the last digit.
		int alarmCondition = heightLow>0?1:0;
		alarmCondition = judgeAlarmIsShield(alarmType, deviceShieldAlarmList, alarmCondition);
		Integer oldStatus = getTemperatureAlarmOldStatus(alarmType, peripheralIdList, alarmState, alarmCondition);
		String alarmTypeStr = String.valueOf(alarmType);
		String alarmStr;
		if (alarmTypeStr.endsWith("1")) {
			alarmStr = "高温报警";
		} else if (alarmTypeStr.endsWith("2")) {
			alarmStr = "低温报警";
		} else {
			alarmStr = "温度传感器异常";
		}

		return getLongSensorAlarm(checkLongStatus(oldStatus, alarmCondition), positional, alarmType, alarmStr, alarmState);
	}

	/**
	 * Returns the previous state and saves the new one; an active type records its sensor id and
	 * resets its two siblings, so active 6512 resets 6511 and 6513.
	 */
	public Integer getTemperatureAlarmOldStatus(Integer alarmType, Set<Integer> peripheralIdList, Map<Integer, ContinuousAlarmInfo> alarmState, int alarmCondition) {
		ContinuousAlarmInfo continuousAlarmInfo = alarmState.getOrDefault(alarmType,new ContinuousAlarmInfo());
		Integer oldStatus = continuousAlarmInfo.getIsAlarm();
		AlarmStateUtil.saveAlarmState(alarmState,alarmType,alarmCondition);
		switch (alarmType) {
			case 6511:
			case 6521:
			case 6531:
			case 6541:
			case 6551:
				if(alarmCondition == 1){
					peripheralIdList.add(AlarmTypeUtil.getTemperaturePeripheralId(alarmType));
					setAllTempHumidityStatus(alarmState,0,1,1,alarmType);
				}
				break;
			case 6512:
			case 6522:
			case 6532:
			case 6542:
			case 6552:
				if(alarmCondition == 1){
					peripheralIdList.add(AlarmTypeUtil.getTemperaturePeripheralId(alarmType));
					setAllTempHumidityStatus(alarmState,1, 0, 1, alarmType);
				}
				break;
			case 6513:
			case 6523:
			case 6533:
			case 6543:
			case 6553:
				if(alarmCondition == 1){
					peripheralIdList.add(AlarmTypeUtil.getTemperaturePeripheralId(alarmType));
					setAllTempHumidityStatus(alarmState,1, 1, 0, alarmType);
				}
				break;
			default:
				break;
		}
		return oldStatus;
	}

	/**
	 * 是否有需要设置为正常的报警编码
	 *
	 * @param alarmState
	 * @param height
	 * @param low
	 * @param abnormal
	 * @param alarmType
	 */
	private void setAllTempHumidityStatus(Map<Integer, ContinuousAlarmInfo> alarmState, int height, int low, int abnormal, Integer alarmType) {
		// Derives sibling types by dropping the last digit and appending 1, 2 or 3: 6543 gives
		// base 654 and siblings 6541, 6542 and 6543. Each flag equal to 1 resets the matching
		// sibling.
		String type = alarmType.toString();
		type = type.substring(0, type.length() - 1);
		if (height == 1) {
			AlarmStateUtil.saveAlarmState(alarmState,Integer.valueOf(type + "1"), 0);
		}
		if (low == 1) {
			AlarmStateUtil.saveAlarmState(alarmState,Integer.valueOf(type + "2"), 0);
		}
		if (abnormal == 1) {
			AlarmStateUtil.saveAlarmState(alarmState,Integer.valueOf(type + "3"), 0);
		}
	}

	/**
	 * Type 110 follows the plain long-alarm path with fixed text; shielding is already applied by
	 * the caller.
	 */
	private Alarm getAirCompAlarm(int status, Positional positional, Map<Integer, ContinuousAlarmInfo> alarmState) {
		ContinuousAlarmInfo continuousAlarmInfo = alarmState.getOrDefault(110,new ContinuousAlarmInfo());
		int oldStatus = continuousAlarmInfo.getIsAlarm();
		saveAlarmState(alarmState,continuousAlarmInfo,110,status);
		return getLongAlarm(checkLongStatus(oldStatus, status), positional, 110, "空压机报警" , continuousAlarmInfo);
	}

	/**
	 * Evaluates bit i of the video word and returns zero or more alarms. Cases 0, 1, 2 and 5 use
	 * per-channel words from attrs, and a missing word removes every per-channel state. Cases 3, 4
	 * and 6 use status directly for types 128, 129 and 131.
	 */
	private List<Alarm> getT1078Alarm(int i, int status, LocationStromInfo device, Positional positional, JSONObject attrs,  Map<Integer, ContinuousAlarmInfo> alarmState, List<Integer> monitorBandLogicChannels, List<Integer> deviceShieldAlarmList) {
		Alarm alarm;
		List<Alarm> videoAlarms = new ArrayList<>();
		switch (i) {
			case 0:
				Long videoDropoutAlarm = attrs.getLong("videoDropoutAlarm");
				// Channels j run 0 to 31 and only those whose number j + 1 is bound are evaluated,
				// so bit 2 of the word is channel 3. Unbound channels have their state removed.
				if (videoDropoutAlarm != null && CollectionUtils.isNotEmpty(monitorBandLogicChannels)) {
					for (int j = 0; j < MAX_SITE; j++) {
						Integer alarmType = AlarmTypeUtil.get1078VideoDropoutAlarm(j);
						ContinuousAlarmInfo continuousAlarmInfo = alarmState.getOrDefault(alarmType,new ContinuousAlarmInfo());
						if (!monitorBandLogicChannels.contains(j+1)) {
							alarmState.remove(alarmType);
						}else {
							int oldStatus = continuousAlarmInfo.getIsAlarm();
							// Shifts the word right by j and keeps the low bit: word 5 gives 1 for
							// j = 0 and j = 2 and 0 for j = 1.
							int channelStatus = (int) ((videoDropoutAlarm >> j) & 1);
							channelStatus =  judgeAlarmIsShield(alarmType, deviceShieldAlarmList, channelStatus);
							saveAlarmState(alarmState,continuousAlarmInfo,alarmType,channelStatus);
							alarm = getLongSensorAlarm(checkLongStatus(oldStatus, channelStatus), positional, 12511 + j, "通道" + (j + 1) + "视频信号丢失", alarmState);
							if (alarm != null) {
								videoAlarms.add(alarm);
							}
						}
					}
				}else{
					for (int j = 0; j < MAX_SITE; j++) {
						alarmState.remove(AlarmTypeUtil.get1078VideoDropoutAlarm(j));
					}
				}
				break;
			case 1:
				Long videoShelterAlarm = attrs.getLong("videoShelterAlarm");
				if (videoShelterAlarm != null  && CollectionUtils.isNotEmpty(monitorBandLogicChannels)) {
					for (int j = 0; j < MAX_SITE; j++) {
						Integer alarmType = AlarmTypeUtil.get1078VideoShelterAlarm(j);
						ContinuousAlarmInfo continuousAlarmInfo = alarmState.getOrDefault(alarmType,new ContinuousAlarmInfo());
						// For video blocking, unbound channels keep a state entry with isAlarm 0
						// instead of being removed.
						if (!monitorBandLogicChannels.contains(j+1)) {
							continuousAlarmInfo.setIsAlarm(0);
							alarmState.put(alarmType,continuousAlarmInfo);
						}else {
							int oldStatus = continuousAlarmInfo.getIsAlarm();
							int channelStatus = (int) ((videoShelterAlarm >> j) & 1);
							channelStatus =  judgeAlarmIsShield(alarmType, deviceShieldAlarmList, channelStatus);
							saveAlarmState(alarmState,continuousAlarmInfo,alarmType,channelStatus);
							alarm = getLongSensorAlarm(checkLongStatus(oldStatus, channelStatus), positional, 12611 + j, "通道" + (j + 1) + "视频信号遮挡", alarmState);
							if (alarm != null) {
								videoAlarms.add(alarm);
							}
						}
					}
				}else{
					for (int j = 0; j < MAX_SITE; j++) {
						alarmState.remove(AlarmTypeUtil.get1078VideoShelterAlarm(j));
					}
				}
				break;
			case 2:
				Long memoryFaultAlarm = attrs.getLong("memoryFaultAlarm");
				// Storage faults cover 16 units with no channel binding check.
				if (memoryFaultAlarm != null) {
					for (int j = 0; j < 16; j++) {
						Integer alarmType = AlarmTypeUtil.get1078MemoryFaultAlarm(j);
						ContinuousAlarmInfo continuousAlarmInfo = alarmState.getOrDefault(alarmType,new ContinuousAlarmInfo());
						int oldStatus = continuousAlarmInfo.getIsAlarm();
						int channelStatus = (int) ((memoryFaultAlarm >> j) & 1);
						channelStatus =  judgeAlarmIsShield(alarmType, deviceShieldAlarmList, channelStatus);
						saveAlarmState(alarmState,continuousAlarmInfo,alarmType,channelStatus);
						alarm = getLongSensorAlarm(checkLongStatus(oldStatus, channelStatus), positional, 12711 + j, "通道" + (j + 1) + "存储单元故障", alarmState);
						if (alarm != null) {
							videoAlarms.add(alarm);
						}
					}
				}else{
					for (int j = 0; j < 16; j++) {
						alarmState.remove(AlarmTypeUtil.get1078MemoryFaultAlarm(j));
					}
				}
				break;
			case 3:
				ContinuousAlarmInfo otherCellFailure = alarmState.getOrDefault(128,new ContinuousAlarmInfo());
				int oldStatus = otherCellFailure.getIsAlarm();
				status =  judgeAlarmIsShield(128, deviceShieldAlarmList, status);
				saveAlarmState(alarmState,otherCellFailure,128,status);
				alarm = getLongSensorAlarm(checkLongStatus(oldStatus, status), positional, 128, "其他视频故障报警", alarmState);
				if (alarm != null) {
					videoAlarms.add(alarm);
				}
				break;
			case 4:
				// When an overload alarm record is produced, the allowed passenger count is taken
				// from the device's passenger-car settings, defaulting to 20, and stored on the
				// type 129 state saved just above; the setting text must parse as an integer.
				ContinuousAlarmInfo passengerCarAlarmInfo = alarmState.getOrDefault(129,new ContinuousAlarmInfo());
				oldStatus = passengerCarAlarmInfo.getIsAlarm();
				status =  judgeAlarmIsShield(129, deviceShieldAlarmList, status);
				saveAlarmState(alarmState,passengerCarAlarmInfo,129,status);
				alarm = getLongSensorAlarm(checkLongStatus(oldStatus, status), positional, 129, "客车超员报警", alarmState);
				if (alarm != null) {
					videoAlarms.add(alarm);
					String allowNumber = "20";
					Passengercar passengercar = CacheDataUtil.getPassengercar(device.getMonitorInfo().getDeviceId());
					if (passengercar != null) {
						allowNumber = passengercar.getPassengercarover();
					}
					alarmState.get(129).setAllowNumber(Integer.valueOf(allowNumber));
				}
				break;
			case 5:
				// Three bits of the tired-alarm type map to alarm types 13011 to 13013. Only 13011
				// gets a description carrying the fatigue level, and the stored abnormal type is
				// 3, 2 and 1 for j = 0, 1 and 2.
				Long videoTiredAlarmType = attrs.getLong("videoTiredAlarmType");
				if (videoTiredAlarmType != null) {
					for (int j = 0; j < 3; j++) {
						Integer alarmType = AlarmTypeUtil.get1078VideoTiredAlarmType(j);
						ContinuousAlarmInfo continuousAlarmInfo = alarmState.getOrDefault(alarmType,new ContinuousAlarmInfo());
						oldStatus =  continuousAlarmInfo.getIsAlarm();
						int channelStatus = (int) ((videoTiredAlarmType >> j) & 1);
						channelStatus =  judgeAlarmIsShield(alarmType, deviceShieldAlarmList, channelStatus);
						saveAlarmState(alarmState,continuousAlarmInfo,alarmType,channelStatus);
						alarm = getLongSensorAlarm(checkLongStatus(oldStatus, channelStatus), positional, 13011 + j, "驾驶员行为异常报警", alarmState);
						if (alarm != null && alarm.getAlarmType() == 13011) {
							alarm.setDescription("异常驾驶行为(疲劳" + attrs.getLong("videoTiredAlarmLevel") + ")");
						}
						if (alarm != null) {
							videoAlarms.add(alarm);
							if(j==0){
								alarmState.get(alarmType).setAbnormalType(3);
							}else if(j==1){
								alarmState.get(alarmType).setAbnormalType(2);
							}else {
								alarmState.get(alarmType).setAbnormalType(1);
							}
						}
					}
				}else{
					for (int j = 0; j < 3; j++) {
						alarmState.remove(AlarmTypeUtil.get1078VideoTiredAlarmType(j));
					}
				}
				break;
			case 6:
				// Type 131 is driven directly by bit 6 of the video word after shielding.
				ContinuousAlarmInfo thresholdAlarmInfo = alarmState.getOrDefault(131,new ContinuousAlarmInfo());
				oldStatus = thresholdAlarmInfo.getIsAlarm();
				status = judgeAlarmIsShield(131, deviceShieldAlarmList, status);
				saveAlarmState(alarmState,thresholdAlarmInfo,131,status);
				alarm = getLongSensorAlarm(checkLongStatus(oldStatus, status), positional, 131, "特殊录像达到存储录像阀值报警", alarmState);
				if (alarm != null) {
					videoAlarms.add(alarm);
				}
				break;
		}
		return videoAlarms;
	}

	/**
	 * Maps bit i of the alarm word to an alarm, mostly using i itself as the type. Bit 1 goes
	 * through overspeed handling, bits 3 and 29 become 157 and 158 for 2019-edition protocols with
	 * monitor info, bits 15 to 17 are evaluated only for those protocols and bit 31 only for
	 * others; bits 19 to 22 add fence details.
	 */
	private Alarm getT808Alarm(int i, int status, LocationStromInfo device, Positional positional, JSONObject attrs, Map<Integer, ContinuousAlarmInfo> alarmState, List<Integer> deviceShieldAlarmList) {
		switch (i) {
			case 0:
			case 2:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
			case 11:
			case 12:
			case 13:
			case 14:
			case 18:
			case 23:
			case 24:
			case 25:
			case 26:
			case 27:
			case 28:
			case 30:
				return handleLongAlarm(alarmState,i,deviceShieldAlarmList,status,positional);
			case 1://超速报警
			return handleOverSpeedAlarm(alarmState,i,deviceShieldAlarmList,status,positional);
			case 3:
				int alarmType3 = i;
				if(device.getMonitorInfo()!=null && T808_2019_PROTOCOL.contains(device.getProtocolType())){
					alarmType3 = 157;
				}
				return handleLongAlarm(alarmState,alarmType3,deviceShieldAlarmList,status,positional);
			case 15:
			case 16:
			case 17:
				if (!T808_2019_PROTOCOL.contains(device.getProtocolType())) {
					return null;
				}
				return handleLongAlarm(alarmState,i,deviceShieldAlarmList,status,positional);
			case 19:
				Alarm alarm = handleLongAlarm(alarmState,i,deviceShieldAlarmList,status,positional);
				// Fence details come from the cache entry keyed fenceSend_ plus vehicle id and
				// line id, whose JSON supplies name and type; a missing or empty entry leaves the
				// alarm without fence data.
				if (alarm != null && attrs.containsKey("speedLineID")) {
					String lineID = attrs.getString("speedLineID");
					String fenceStr = CacheDataUtil.getDataByKey("fenceSend_" + positional.getVehicleId() + "_" + lineID, 12);
					if (fenceStr != null && !"".equals(fenceStr)) {
						JSONObject json = JSONObject.parseObject(fenceStr);
						alarm.setFenceName(json.getString("name"));
						alarm.setFenceType(json.getString("type"));
					}
				}
				return alarm;
			case 20:
				if (attrs.containsKey("direction")) {
					String lineID = attrs.getString("lineID");
					Alarm areaAlarm  = null;
					// Direction 0 uses type 2011 and direction 1 uses 2012. When that call returns
					// null the plain bit type 20 is also evaluated, which saves its state too.
					if (attrs.getInteger("direction") == 0) {
						areaAlarm = handleLongAlarm(alarmState,2011,deviceShieldAlarmList,status,positional);
					}
					if (attrs.getInteger("direction") == 1) {
						areaAlarm = handleLongAlarm(alarmState,2012,deviceShieldAlarmList,status,positional);
					}
					if(areaAlarm == null){
						areaAlarm = handleLongAlarm(alarmState,i,deviceShieldAlarmList,status,positional);
					}
					String fenceStr = CacheDataUtil.getDataByKey("fenceSend_" + positional.getVehicleId() + "_" + lineID, 12);
					if(areaAlarm!=null  && StringUtils.isNotBlank(fenceStr)) {
						JSONObject json = JSONObject.parseObject(fenceStr);
						areaAlarm.setFenceName(json.getString("name"));
						areaAlarm.setFenceType(json.getString("type"));
					}
					return areaAlarm;
				}
				return handleLongAlarm(alarmState,i,deviceShieldAlarmList,status,positional);
			// Bit 21 follows the same scheme with 2111 and 2112 and falls back to 21; it also
			// copies the fence id.
			case 21:
				if (attrs.containsKey("direction")) {
					String lineID = attrs.getString("lineID");
					Alarm lineAlarm  = null;
					if (attrs.getInteger("direction") == 0) {
						lineAlarm = handleLongAlarm(alarmState,2111,deviceShieldAlarmList,status,positional);
					}
					if (attrs.getInteger("direction") == 1) {
						lineAlarm = handleLongAlarm(alarmState,2112,deviceShieldAlarmList,status,positional);
					}
					if (lineAlarm == null) {
						lineAlarm = handleLongAlarm(alarmState,i,deviceShieldAlarmList,status,positional);
					}
					String fenceStr = CacheDataUtil.getDataByKey("fenceSend_" + positional.getVehicleId() + "_" + lineID, 12);
				if(lineAlarm!=null  && StringUtils.isNotBlank(fenceStr)) {
					JSONObject json = JSONObject.parseObject(fenceStr);
					lineAlarm.setFenceName(json.getString("name"));
					lineAlarm.setFenceType(json.getString("type"));
					lineAlarm.setFenceId(json.getString("fence_id"));
				}
				return lineAlarm;
			}
		return handleLongAlarm(alarmState,i,deviceShieldAlarmList,status,positional);
			// Bit 22 reads the timeout result: 0 gives 2211, 1 gives 2212, falling back to 22,
			// with the fence looked up by the timeout line id.
			case 22:
				String lineID = attrs.getString("timeOutReLineID");
				Alarm partAlarm = null;
				if (attrs.containsKey("timeOutRe")) {
					if (attrs.getInteger("timeOutRe") == 0) {
						partAlarm = handleLongAlarm(alarmState,2211,deviceShieldAlarmList,status,positional);
					}
					if (attrs.getInteger("timeOutRe") == 1) {
						partAlarm = handleLongAlarm(alarmState,2212,deviceShieldAlarmList,status,positional);
					}
					if (partAlarm == null) {
						partAlarm = handleLongAlarm(alarmState,i,deviceShieldAlarmList,status,positional);
					}
					String fenceStr = CacheDataUtil.getDataByKey("fenceSend_" + positional.getVehicleId() + "_" + lineID, 12);
					if(partAlarm!=null  && StringUtils.isNotBlank(fenceStr)) {
						JSONObject json = JSONObject.parseObject(fenceStr);
						partAlarm.setFenceName(json.getString("name"));
						partAlarm.setFenceType(json.getString("type"));
					}
					return partAlarm;
				}
				return handleLongAlarm(alarmState,i,deviceShieldAlarmList,status,positional);
			case 29:
				int alarmType29 = i;
				if(device.getMonitorInfo()!=null && T808_2019_PROTOCOL.contains(device.getProtocolType())){
					alarmType29 = 158;
				}
				return handleLongAlarm(alarmState,alarmType29,deviceShieldAlarmList,status,positional);
			case 31:
				if (T808_2019_PROTOCOL.contains(device.getProtocolType())) {
					return null;
				}
				return handleLongAlarm(alarmState,i,deviceShieldAlarmList,status,positional);
		}
		return null;
	}

	/**
	 * Reads the stored state or a fresh one, forces 0 for shielded types, saves the new status,
	 * then lets checkLongStatus classify the change. Flag 2 builds an insert alarm starting at
	 * vtime, flag 1 an update alarm with the stored start time, any other flag null.
	 */
	private Alarm handleLongAlarm(Map<Integer, ContinuousAlarmInfo> alarmState, Integer alarmType, List<Integer> deviceShieldAlarmList, Integer status, Positional positional) {
		ContinuousAlarmInfo continuousAlarmInfo = alarmState.getOrDefault(alarmType,new ContinuousAlarmInfo());
		Integer oldStatus = continuousAlarmInfo.getIsAlarm();
		status = judgeAlarmIsShield(alarmType, deviceShieldAlarmList, status);
		saveAlarmState(alarmState,continuousAlarmInfo,alarmType,status);
		return getLongAlarm(checkLongStatus(oldStatus, status), positional, alarmType, CacheDataUtil.getAlarmTypeName(alarmType), continuousAlarmInfo);
	}

	/**
	 * 超速
	 * @param alarmState
	 * @param alarmType
	 * @param deviceShieldAlarmList
	 * @param status
	 * @param positional
	 * @return
	 */
	private Alarm handleOverSpeedAlarm(Map<Integer, ContinuousAlarmInfo> alarmState, Integer alarmType, List<Integer> deviceShieldAlarmList, Integer status, Positional positional) {
		// With road type and road speed limit both present the alarm uses type 164 and ends type
		// 1; otherwise 164 is ended and the bit type 1 is used.
		if (null != positional.getRoadLimitSpeed() && null != positional.getRoadType()) {
			alarmType = 164;
			AlarmStateUtil.saveAlarmState(alarmState, 1, 0);
		} else {
			AlarmStateUtil.saveAlarmState(alarmState, 164, 0);
		}
		// Extra overspeed data is recorded only while overspeed is reported; the shared long-alarm
		// step below runs in every case.
		if (status == 1) {
			BigDecimal speed = new BigDecimal(positional.getSpeed());
			//超速百分数
			BigDecimal speedLimit = null;
			ContinuousAlarmInfo continuousAlarmInfo;
			if (Objects.equals(alarmType, 164)) {
				continuousAlarmInfo = alarmState.getOrDefault(alarmType,new ContinuousAlarmInfo());
				speedLimit = new BigDecimal(positional.getRoadLimitSpeed().toString());
			} else {
				continuousAlarmInfo = alarmState.getOrDefault(alarmType, new ContinuousAlarmInfo());
				// The configured limit is the first entry of the setting cached under the vehicle
				// id text followed by the alarm type; it is also stored on the state as
				// speedLimit.
				List<String> alarmSetting = CacheDataUtil.getAlarmSetting(positional.getVehicleId() + alarmType);
				if (CollectionUtils.isNotEmpty(alarmSetting)) {
					String maxSpeed = alarmSetting.get(0);
					continuousAlarmInfo.setSpeedLimit(Double.parseDouble(maxSpeed));
					speedLimit = new BigDecimal(maxSpeed);
				}
			}
			if (speedLimit != null && speedLimit.signum() != 0) {
				// Severity is the overspeed ratio rounded half up to three places: speed 66 with
				// limit 60 gives 6 / 60 = 0.100. Only a larger value replaces the stored one, so
				// the state keeps the peak ratio; a missing or zero limit skips this.
				Double severity = speed.subtract(speedLimit).divide(speedLimit, 3, BigDecimal.ROUND_HALF_UP).doubleValue();
				if (continuousAlarmInfo.getSeverity() == null || severity > continuousAlarmInfo.getSeverity()) {
					continuousAlarmInfo.setSeverity(severity);
				}
			}
			// Peak GPS speed is tracked the same way, keeping the largest value seen.
			Double gpsSpeed = Double.parseDouble(positional.getSpeed());
			if (continuousAlarmInfo.getMaxSpeed() == null || gpsSpeed > continuousAlarmInfo.getMaxSpeed()) {
				continuousAlarmInfo.setMaxSpeed(gpsSpeed);
			}
			// The state is put into the map before handleLongAlarm reads it, so limit, severity
			// and peak speed appear on the alarm it builds.
			alarmState.put(alarmType, continuousAlarmInfo);
			// Speed type is chosen from vtime only while the stored state is not yet alarming,
			// that is on the report that starts the alarm.
			if (Objects.equals(continuousAlarmInfo.getIsAlarm(), 0)) {
				continuousAlarmInfo.setSpeedType(AlarmTypeUtil.getSpeedType(positional.getVtime()));
			}
		}

		return handleLongAlarm(alarmState, alarmType, deviceShieldAlarmList, status, positional);

	}


	/**
	 * Completes a short alarm with identity and the current position as both start and end, status
	 * 0 and the current speed; a null input passes through as null.
	 */
	private Alarm getShortAlarm(Positional positional, Alarm alarm) {
		if (alarm == null) {
			return null;
		}
		alarm.setVehicleId(positional.getVehicleId());
		alarm.setPositionalId(positional.getId());
		alarm.setSwiftNumber(positional.getSwiftNumber());
		alarm.setPlateNumber(positional.getPlateNumber());
		alarm.setAssignmentName(positional.getAssignmentName());
		alarm.setProfessionalsName(positional.getProfessionalsName());
		alarm.setAlarmEndTime(positional.getVtime());
		alarm.setAlarmEndLocation(positional.getLongtitude() + "," + positional.getLatitude());
		alarm.setAlarmStartTime(positional.getVtime());
		alarm.setAlarmStartLocation(positional.getLongtitude() + "," + positional.getLatitude());
		alarm.setStatus(0);
		alarm.setSpeed(positional.getSpeed());
		return alarm;
	}

	/**
	 * Insert record for a non-sensor long alarm: start and end use vtime and the current location,
	 * and speed limit, speed type and severity come from the state. speed is parsed for maxSpeed,
	 * so it must be numeric text. AlarmStateUtil then stores the start parameters on the state for
	 * later updates.
	 */
	private Alarm getLongInsertAlarm(Positional positional, String alarmStr, int alarmType, ContinuousAlarmInfo continuousAlarmInfo) {
		Alarm alarm = new Alarm();
		alarm.setVehicleId(positional.getVehicleId());
		alarm.setSwiftNumber(positional.getSwiftNumber());
		alarm.setPositionalId(positional.getId());
		alarm.setPlateNumber(positional.getPlateNumber());
		alarm.setAssignmentName(positional.getAssignmentName());
		alarm.setProfessionalsName(positional.getProfessionalsName());
		alarm.setAlarmType(alarmType);
		alarm.setDescription(alarmStr);
		alarm.setAlarmEndTime(positional.getVtime());
		alarm.setAlarmEndLocation(positional.getLongtitude() + "," + positional.getLatitude());
		alarm.setAlarmStartTime(positional.getVtime());
		alarm.setAlarmStartLocation(positional.getLongtitude() + "," + positional.getLatitude());
		alarm.setStatus(0);
		alarm.setRoadType(positional.getRoadType());
		alarm.setMaxSpeed(Double.parseDouble(positional.getSpeed()));
		if (positional.getRoadLimitSpeed() != null) {
			alarm.setRoadNetSpeedLimit(positional.getRoadLimitSpeed().doubleValue());
		}
		if (StringUtils.isNotBlank(positional.getSpeed())) {
			alarm.setSpeed(positional.getSpeed());
		} else {
			alarm.setSpeed("0");
		}
		alarm.setSpeedLimit(continuousAlarmInfo.getSpeedLimit());
		alarm.setSpeedType(continuousAlarmInfo.getSpeedType());
		alarm.setSeverity(continuousAlarmInfo.getSeverity());
		AlarmStateUtil.saveLongAlarmInitialParam(positional, continuousAlarmInfo);
		return alarm;
	}

	/**
	 * 传感器类长期报警开始时生成的报警
	 *
	 * @param positional
	 * @param alarmStr
	 * @param alarmType
	 * @param continuousAlarmInfo
	 * @return
	 */
	private Alarm getLongInsertSensorAlarm(Positional positional, String alarmStr, int alarmType, ContinuousAlarmInfo continuousAlarmInfo) {
		// Sensor variant of the insert record: it carries no road type, road limit, max speed or
		// speed type, and copies speed as text.
		Alarm alarm = new Alarm();
		long vtime = positional.getVtime();
		String vehicleId = positional.getVehicleId();
		alarm.setVehicleId(vehicleId);
		alarm.setSwiftNumber(positional.getSwiftNumber());
		alarm.setPositionalId(positional.getId());
		alarm.setPlateNumber(positional.getPlateNumber());
		alarm.setAssignmentName(positional.getAssignmentName());
		alarm.setProfessionalsName(positional.getProfessionalsName());
		alarm.setAlarmType(alarmType);
		alarm.setDescription(alarmStr);
		alarm.setAlarmEndTime(vtime);
		alarm.setAlarmEndLocation(positional.getLongtitude() + "," + positional.getLatitude());
		alarm.setAlarmStartTime(vtime);
		alarm.setAlarmStartLocation(positional.getLongtitude() + "," + positional.getLatitude());
		alarm.setStatus(0);
		alarm.setSpeed(positional.getSpeed());
		alarm.setSpeedLimit(continuousAlarmInfo.getSpeedLimit());
		alarm.setSeverity(continuousAlarmInfo.getSeverity());
		AlarmStateUtil.saveLongAlarmInitialParam(positional, continuousAlarmInfo);
		return alarm;
	}

	/**
	 * Update record for a running long alarm: upsert 1, sensor 1, start time from the state, end
	 * time and place from this report. The end coordinates are also written back to the state as
	 * doubles, so both must be numeric text.
	 */
	private Alarm getLongUpdateAlarm(Positional positional, int alarmType, ContinuousAlarmInfo continuousAlarmInfo) {
		Alarm alarm = new Alarm();
		Long alarmStartTime = continuousAlarmInfo.getAlarmStartTime();
		alarm.setAlarmType(alarmType);
		alarm.setVehicleId(positional.getVehicleId());
		alarm.setSwiftNumber(positional.getSwiftNumber());
		alarm.setPlateNumber(positional.getPlateNumber());
		alarm.setUpsert(1);
		alarm.setAlarmEndTime(positional.getVtime());
		alarm.setAlarmEndLocation(positional.getLongtitude() + "," + positional.getLatitude());
		alarm.setSensor(1);
		alarm.setAlarmStartTime(alarmStartTime);
		alarm.setSpeedLimit(continuousAlarmInfo.getSpeedLimit());
		alarm.setSeverity(continuousAlarmInfo.getSeverity());
		alarm.setMaxSpeed(continuousAlarmInfo.getMaxSpeed());
		continuousAlarmInfo.setEndLongtitude(Double.parseDouble(positional.getLongtitude()));
		continuousAlarmInfo.setEndLatitude(Double.parseDouble(positional.getLatitude()));
		return alarm;
	}

	/**
	 * Returns null for status 0; otherwise a bare alarm with upsert 0 that getShortAlarm
	 * completes.
	 */
	private Alarm checkShortStatus(Integer status, int alarmType, String alarmStr, Positional positional) {
		if (status == 0) {
			return null;
		}
		Alarm alarm = new Alarm();
		alarm.setAlarmType(alarmType);
		alarm.setUpsert(0);
		alarm.setDescription(alarmStr);
		alarm.setVehicleId(positional.getVehicleId());
		alarm.setSwiftNumber(positional.getSwiftNumber());
		return alarm;
	}

	/**
	 * Sensor variant of the update record, identical except that it sets no max speed.
	 */
	private Alarm getLongUpdateSensorAlarm(Positional positional, int alarmType, ContinuousAlarmInfo continuousAlarmInfo) {
		Alarm alarm = new Alarm();
		String vehicleId = positional.getVehicleId();
		Long alarmStartTime = continuousAlarmInfo.getAlarmStartTime();
		alarm.setAlarmType(alarmType);
		alarm.setVehicleId(vehicleId);
		alarm.setSwiftNumber(positional.getSwiftNumber());
		alarm.setPlateNumber(positional.getPlateNumber());
		alarm.setUpsert(1);
		alarm.setAlarmEndTime(positional.getVtime());
		alarm.setAlarmEndLocation(positional.getLongtitude() + "," + positional.getLatitude());
		alarm.setSensor(1);
		alarm.setAlarmStartTime(alarmStartTime);
		alarm.setSpeedLimit(continuousAlarmInfo.getSpeedLimit());
		alarm.setSeverity(continuousAlarmInfo.getSeverity());
		continuousAlarmInfo.setEndLongtitude(Double.parseDouble(positional.getLongtitude()));
		continuousAlarmInfo.setEndLatitude(Double.parseDouble(positional.getLatitude()));
		return alarm;
	}

	/**
	 * Flag 1 gives an update record and 2 an insert record; other flags, including 0, give null.
	 */
	private Alarm getLongAlarm(Integer flag, Positional positional, int i, String alarmStr, ContinuousAlarmInfo continuousAlarmInfo) {
		switch (flag) {
			case 1:
				return getLongUpdateAlarm(positional, i, continuousAlarmInfo);
			case 2:
				return getLongInsertAlarm(positional, alarmStr, i, continuousAlarmInfo);
			default:
				return null;
		}
	}

	/**
	 * 累计模式
	 * @param flag
	 * @param positional
	 * @param i
	 * @param alarmStr
	 * @param alarmState
	 * @return
	 */
	private Alarm getLongSensorAlarm(Integer flag, Positional positional, int i, String alarmStr, Map<Integer, ContinuousAlarmInfo> alarmState) {
		// Looks up the state by the alarm type i, so the caller must have saved state under i
		// first; flag 0 and unknown flags return null.
		ContinuousAlarmInfo continuousAlarmInfo = alarmState.get(i);
		switch (flag) {
			case 0:
				return null;
			case 1:
				return getLongUpdateSensorAlarm(positional, i, continuousAlarmInfo);
			case 2:
				return getLongInsertSensorAlarm(positional, alarmStr, i, continuousAlarmInfo);
			default:
				return null;
		}
	}

	/**
	 * Expands every shake-data entry into WorkHour records carrying the device identity and the
	 * report position. Returns null when there is no shake data or the report time does not parse.
	 */
	public List<WorkHour> getWorkHours(T808GpsInfo gpsInfo, Device device) {
		JSONArray shakeDates = gpsInfo.getShakeDates();
		if (shakeDates == null || shakeDates.isEmpty()) {
			return null;
		}
		long gpsTime;
		try {
			gpsTime = ConstantUtil.DATE_FORMAT.parse(gpsInfo.getTime()).getTime() / 1000;
		} catch (ParseException e) {
			return null;
		}

		List<WorkHour> workHours = new ArrayList<>();
		int n = shakeDates.size();
		for (int i = 0; i < n; i++) {
			JSONObject shakeDate = shakeDates.getJSONObject(i);
			JSONArray dataArr = shakeDate.getJSONArray("datas");
			int m = dataArr.size();
			for (int j = 0; j < m; j++) {
				JSONObject data = dataArr.getJSONObject(j);
				WorkHour workHour = new WorkHour();
				workHour.setVehicleId(device.getVehicleId());
				workHour.setTeam(device.getAssignmentName());
				workHour.setBrand(device.getPlateLicense());
				workHour.setLatitude(gpsInfo.getLatitude() + "");
				workHour.setLongtitude(gpsInfo.getLongitude() + "");
				workHour.setRate(data.getInteger("shakeRate") + "");
				workHour.setDuration(data.getInteger("duration") + "");
				workHour.setStatus(data.getInteger("engineState") + "");
				// Samples are 5 seconds apart ending at the report time: with three samples, j =
				// 0, 1 and 2 get gpsTime - 10, gpsTime - 5 and gpsTime.
				workHour.setVtime(gpsTime - (m - j - 1) * 5);
				workHours.add(workHour);
			}
		}
		return workHours;
	}

	private  void getTirePressureAlarm(Positional positional, LocationStromInfo info, List<Alarm> alarms, JSONObject tyreInfos, Map<Integer, ContinuousAlarmInfo> alarmState,Integer tyreNumber,List<Integer> deviceShieldAlarmList) {
		// unusual 0 means the module is normal: type 14399 is ended and each listed tyre is
		// evaluated. Any other value ends all codes of tyres 0 to 19 and raises 14399.
		Integer unusual = tyreInfos.getInteger("unusual");
		JSONArray tyreAlarmInfos = tyreInfos.getJSONArray("list");
		if (unusual == 0) {
			//主模块正常,则关闭主模块异常报警
			AlarmStateUtil.saveAlarmState(alarmState,14399, 0);
			if (CollectionUtils.isNotEmpty(tyreAlarmInfos)) {
				int len = tyreAlarmInfos.size();
				for (int i = 0; i < len; i++) {
					JSONObject jsonObj = tyreAlarmInfos.getJSONObject(i);
					// Tyres numbered at or above the bound count, or every tyre when the count is
					// null, have all seven codes ended.
					Integer number = jsonObj.getInteger("number");
					//关闭轮胎总数量以上的报警
					if ((tyreNumber != null) && (number < tyreNumber)) {
						// 模块传感器异常,后面关闭所有轮胎的报警
						Integer alarm = jsonObj.getInteger("alarm");
						// Position 3 of a tyre's alarm flags marks the sensor abnormal. When
						// clear, positions 0 to 6 except 3 are evaluated as codes and code 3 is
						// ended; when set, code 3 is raised and the other six ended. Tyre 2 with
						// position 5 set raises 14325.
						Integer bit3 = ConverUtil.binaryIntegerWithOne(alarm, 3);
						if (bit3 == 0) {
							//正常,则关闭传感器异常,
							for (int j = 0; j < 7; j++) {
								if(j !=3){
									Integer bit = ConverUtil.binaryIntegerWithOne(alarm, j);
									getAlarm(positional, info, alarms, alarmState, Integer.valueOf("143" + number + j), bit, deviceShieldAlarmList);
								}
							}
							//关闭传感器异常
							endTirePressureAlarm(alarmState , number ,"3");
						}else {
							//传感器异常,则关闭其他所有报警
							getAlarm(positional, info, alarms, alarmState, Integer.valueOf("143" + number + "3"), 1, deviceShieldAlarmList);
							for (int j = 0; j < 7; j++) {
								if(j !=3){
									endTirePressureAlarm(alarmState , number ,String.valueOf(j));
								}
							}
						}
					}else{
						for (int j = 0; j < 7; j++) {
							endTirePressureAlarm(alarmState , number ,String.valueOf(j));
						}
					}
				}
			}else {
				//如果轮胎数据列表为空,则关闭所有
				AlarmStateUtil.saveAlarmState(alarmState,14399, 0);
				// An empty tyre list ends 14399 and the codes of tyre numbers 0 to 19.
				for (int i = 0; i < 20; i++) {
					endAllTirePressureAlarm(alarmState, i );
				}
			}
		}else{
			//异常的情况下,关闭所有
			for (int i = 0; i < 20; i++) {
				endAllTirePressureAlarm(alarmState, i );
			}
			getAlarm(positional, info, alarms, alarmState, 14399, 1, deviceShieldAlarmList);
		}
	}

	/**
	 * Generic sensor step: read old state, shield, save, and append an insert or update alarm with
	 * an empty description when checkLongStatus reports one.
	 */
	private void getAlarm(Positional positional, LocationStromInfo info, List<Alarm> alarms, Map<Integer, ContinuousAlarmInfo> alarmState, Integer alarmType, Integer nowStatus,List<Integer> deviceShieldAlarmList) {
		ContinuousAlarmInfo continuousAlarmInfo = alarmState.getOrDefault(alarmType,new ContinuousAlarmInfo());
		Integer oldStatus = continuousAlarmInfo.getIsAlarm();
		nowStatus =  judgeAlarmIsShield(alarmType, deviceShieldAlarmList, nowStatus);
		saveAlarmState(alarmState,continuousAlarmInfo,alarmType,nowStatus);
		Alarm alarm = getLongSensorAlarm(checkLongStatus(oldStatus, nowStatus), positional, alarmType, "", alarmState);
		if (alarm != null) {
			addAlarms(info, alarms, alarm);
		}
	}

	/**
	 *关闭所有轮胎报警
	 * @param alarmState
	 * @param tyreNumber
	 */
	private void endAllTirePressureAlarm(Map<Integer, ContinuousAlarmInfo> alarmState, Integer tyreNumber) {
		// Ends codes 0 to 6 for one tyre number.
		endTirePressureAlarm(alarmState, tyreNumber, "0");
		endTirePressureAlarm(alarmState, tyreNumber, "1");
		endTirePressureAlarm(alarmState, tyreNumber, "2");
		endTirePressureAlarm(alarmState, tyreNumber, "3");
		endTirePressureAlarm(alarmState, tyreNumber, "4");
		endTirePressureAlarm(alarmState, tyreNumber, "5");
		endTirePressureAlarm(alarmState, tyreNumber, "6");
	}

	/**
	 * 判断报警类型,是否被屏蔽掉(如果被屏蔽掉赋值为0)
	 * @param alarmType
	 * @param deviceShieldAlarmList
	 * @param nowStatus
	 * @return
	 */
	private Integer judgeAlarmIsShield(Integer alarmType, List<Integer> deviceShieldAlarmList, Integer nowStatus) {
		// A null shield list shields nothing; a listed type yields 0 whatever status was reported.
		Integer status = nowStatus;
		if (deviceShieldAlarmList!=null && deviceShieldAlarmList.contains(alarmType)) {
			status = 0;
		}
		return status;
	}

	/**
	 * Bit 0 yields no alarm; bits 1 to 8 map through AlarmTypeUtil.getTerminalAlarmType, and an
	 * unmapped bit returns null without touching state.
	 */
	private Alarm getTerminalAlarm(int i, int status, Positional positional,Map<Integer, ContinuousAlarmInfo> alarmState,List<Integer> deviceShieldAlarmList) {
		Alarm alarm = null;
		switch (i) {
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
				Integer alarmType1 = AlarmTypeUtil.getTerminalAlarmType(i);
				if (alarmType1 == null){
					return null;
				}
				alarm = handleLongAlarm(alarmState, alarmType1, deviceShieldAlarmList, status, positional);
				break;

		}
		return alarm;
	}



	/**
	 * The type depends on the bit plus the electricity and refrigeration types; an unmapped
	 * combination returns null and leaves state unchanged.
	 */
	private Alarm getElectricityAlarm(int i, int status, Positional positional,Integer electricityType,Integer refrigerationType, Map<Integer, ContinuousAlarmInfo> alarmState, List<Integer> deviceShieldAlarmList) {
		Alarm alarm = null;
		switch (i) {
			case 0:
			case 1:
			case 2:
				Integer alarmType = AlarmTypeUtil.getElectricityAlarmType(i,electricityType,refrigerationType);
				if (alarmType == null){
					return null;
				}
				alarm = handleLongAlarm(alarmState, alarmType, deviceShieldAlarmList, status, positional);
				break;



		}
		return alarm;
	}


}
