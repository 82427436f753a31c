/*
 * Turns Redis key-expiry events into offline alarms with alarm type 82. Incoming Flink records
 * only trigger one-time setup: the first record builds the position service, the Redis
 * environment, a ZeroMQ DEALER socket and a daemon thread that pattern-subscribes to expired-key
 * events in Redis database 15. For each expired key, the last cached location of the monitored
 * object is reloaded from database 7, stamped with the current time and checked against the push
 * setting in database 13. A masked setting drops the event. Otherwise the alarm is stored, and
 * when a setting exists the rewritten message also goes to ZeroMQ and a forwarding record to
 * Kafka.
 */
package com.zw.streaming.flink.sink.redis;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zaxxer.hikari.HikariDataSource;
import com.zw.entity.t809.T809AlarmForwardInfo;
import com.zw.streaming.entity.AlarmHandle;
import com.zw.streaming.entity.F3.message.MonitorInfo;
import com.zw.streaming.entity.Message;
import com.zw.streaming.entity.T808Message;
import com.zw.streaming.entity.locationmsg.LocationMessageBody;
import com.zw.streaming.entity.locationmsg.LocationMessageDescription;
import com.zw.streaming.redis.RedisClient;
import com.zw.streaming.service.PositionInfoService;
import com.zw.streaming.service.impl.PositionInfoServiceImpl;
import com.zw.streaming.utils.AddressUtil;
import com.zw.streaming.utils.CacheDataUtil;
import com.zw.streaming.utils.UuidUtils;
import com.zw.streaming.worker.env.AlarmEnv;
import com.zw.util.KafkaProducerHelper;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.lang.StringUtils;
import org.apache.flink.api.java.utils.ParameterTool;
import org.apache.flink.configuration.Configuration;
import org.apache.flink.streaming.api.functions.sink.RichSinkFunction;
import org.apache.flink.streaming.api.functions.sink.SinkFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.zeromq.SocketType;
import org.zeromq.ZContext;
import org.zeromq.ZMQ;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPubSub;

/**
 * Each parallel sink instance owns its own worker thread, ZeroMQ context and subscription, so
 * expired-key events are handled once per instance.
 */
public class LongOffLineSink extends RichSinkFunction<String> {

    /**
     * Set only after the first invoke has finished the setup, so later records do nothing.
     */
    private boolean isInit = false;

    private ParameterTool params;

    /**
     * Background subscriber created on the first record; close stops it only if it was started.
     */
    private LongOffLine worker;

    private String zmqConnect;

    private ZContext ctx;

    /**
     * DEALER socket created in zmqClient and used by the listener to send the rewritten location
     * messages.
     */
    private ZMQ.Socket socket;

    /**
     * Built lazily in invoke from the HBase and MySQL data sources; addAlarm needs it, so events
     * can only be handled after the first record.
     */
    private PositionInfoService positionInfoService;

    private static Logger logger = LoggerFactory.getLogger(LongOffLineSink.class);

    /**
     * Shared producer from KafkaProducerHelper, initialized in open before any record arrives.
     */
    private KafkaProducerHelper kafkaProducerHelper;

    /**
     * 输出主题
     */
    private String outPutTopic = "alarm_full";

    public LongOffLineSink(ParameterTool params) {
        this.params = params;
    }

    @Override
    public void open(Configuration parameters) throws Exception {
        // The key from params is passed to AddressUtil, which the reverse-address lookup in
        // makeOffLineInfo uses.
        AddressUtil.init(params.get("gaode.key"));

        String brokerList = params.getRequired("bootstrap.servers");
        kafkaProducerHelper = KafkaProducerHelper.getInstance();
        kafkaProducerHelper.init(brokerList);
        // Replaces the default topic, so the configured value is the one the listener publishes
        // to.
        outPutTopic = params.getRequired("kafka.alarm.full.topic");
    }

    @Override
    public void close() {
        logger.info("close LongOffLine.");
        if (worker != null) {
            worker.close();
        }

        // Destroying the context also tears down the socket it created; skipped when no record
        // ever arrived.
        if (ctx != null) {
            ctx.destroy();
        }
    }

    /**
     * The record content is ignored; the sink only uses the first call to start the expired-key
     * listener.
     */
    @Override
    public void invoke(String out, SinkFunction.Context context) throws IOException {

        if (!isInit) {
            logger.info("init LongOffLine.");
            // The services are built on the first record rather than in open, so a sink that never
            // receives data opens no database or ZeroMQ connections.
            HikariDataSource hbaseDataSource = AlarmEnv.getHbaseDataSource(params);
            DriverManagerDataSource mysqlDataSource = AlarmEnv.getMysqlDataSource(params);

            positionInfoService = new PositionInfoServiceImpl(hbaseDataSource, mysqlDataSource);

            AlarmEnv.initRedisEnv(params);

            zmqConnect = params.getRequired("zmqConfig.connect");

            // The socket must exist before the worker starts, because the first expiry event may
            // send on it at once.
            zmqClient();

            worker = new LongOffLine();
            Thread thread = new Thread(worker);
            // Daemon, so the blocking subscription does not keep the JVM alive after the job
            // stops.
            thread.setDaemon(true);
            thread.start();
            isInit = true;
        }
    }

    /**
     * zmq客户端初始化
     */
    private void zmqClient() {
        ctx = new ZContext();
        socket = ctx.createSocket(SocketType.DEALER);
        // A random UUID identity lets the peer tell the instances apart.
        socket.setIdentity(UUID.randomUUID().toString().getBytes(ZMQ.CHARSET));
        socket.connect(zmqConnect);
        logger.info("MQ客户端启动成功:{}", zmqConnect);
    }

    /**
     * Runs the Redis subscription on its own thread because psubscribe blocks until the listener
     * unsubscribes.
     */
    private class LongOffLine implements Runnable {

        private Jedis jedis;

        private JedisPubSub listener = new RedisOffLineServer();

        @Override
        public void run() {

            // 选择一下，和过期键相同的库
            jedis = RedisClient.getJedis(15);
            // 设置config
            config(jedis);
            // The pattern matches expired-key notifications for database 15, and the config step
            // above turns them on if none are enabled.
            jedis.psubscribe(listener, "__key*@15__:expired");
        }


        /**
         * 开启redis过期key事件
         * @param jedis
         */
        private void config(Jedis jedis) {
            String parameter = "notify-keyspace-events";
            // CONFIG GET returns a name/value pair, so index 1 holds the current setting.
            List<String> notify = jedis.configGet(parameter);
            // An empty value means no notifications are enabled; "Ex" then enables key-event
            // notifications for expired keys. A non-empty setting is left unchanged.
            if (notify.get(1).equals("")) {
                jedis.configSet(parameter, "Ex");
            }
        }

        /**
         * Safe to call before run has fetched a connection; the null check makes it a no-op then.
         */
        public void close() {
            if (jedis == null) {
                return;
            }
            listener.unsubscribe();
            jedis.close();
        }

    }

    /**
     * Receives each expired-key event and turns it into an offline alarm for the monitored object.
     */
    class RedisOffLineServer extends JedisPubSub {

        @Override
        public void onPSubscribe(String pattern, int subscribedChannels) {
            System.out.println("onPSubscribe " + pattern + " " + subscribedChannels);
        }

        @Override
        public void onPMessage(String pattern, String channel,
                               String message) {
            System.out.println(
                    "onPMessage pattern " + pattern + " " + channel + " " + message);
            // For key-event notifications the message is the expired key name, and its first 36
            // characters, the length of a UUID string, are taken as the vehicle id.
            makeOffLineInfo(message.substring(0, 36));
        }

        private void makeOffLineInfo(String vid) {

            // The "-location" cache in database 7 holds the last full message; without it, the
            // event is ignored.
            String cacheLocationInfo = RedisClient.get(vid + "-location", 7);
            Message message = JSON.parseObject(cacheLocationInfo, Message.class);
            if (message == null) {
                return;
            }
            // The message is unwrapped in two stages, data then msgBody, so fields can be changed
            // and written back in the same nesting.
            T808Message t808Message = JSON.parseObject(message.getData().toString(), T808Message.class);
            LocationMessageBody info = JSON.parseObject(JSON.toJSONString(t808Message.getMsgBody()),
                    LocationMessageBody.class);

            info.setDeviceType(info.getMonitorInfo().getDeviceType());

            // The alarm-set flags of the cached location are cleared so only the flag chosen below
            // is present.
            info.setGlobalAlarmSet(null);
            info.setPushAlarmSet(null);

            String pushType = RedisClient.get("3_" + info.getMonitorInfo().getDeviceId(), 13);
            // An object-specific push setting in database 13 takes precedence; default_push is
            // used only when that entry is blank.
            if (!StringUtils.isNotBlank(pushType)) {
                pushType = RedisClient.get("default_push", 13);
            }

            // Only the first key of the push setting object is read; the "82" entry is looked up
            // under that key. "NO", or no setting at all, carries no "82" entry.
            JSONObject value = StringUtils.isBlank(pushType) || Objects.equals(pushType, "NO")
                    ? new JSONObject() : JSON.parseObject(pushType);
            Set<String> keyset = value.keySet();
            String key = keyset.isEmpty() ? null : String.valueOf(keyset.toArray()[0]);
            String ctime = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
            // Stores the current time as a 12-digit yyMMddHHmmss number: the 14-digit
            // yyyyMMddHHmmss string loses its first two digits, and addAlarm adds "20" back before
            // parsing.
            info.setGpsTime(Long.parseLong(ctime.substring(2)));
            AlarmHandle alarmHandle = null;
            if (key != null && value.getJSONObject(key).containsKey("82")) {
                // The first element of the "82" array picks the handling: 1 marks a pushed alarm,
                // 2 a global one, and any other value masks the alarm so nothing is stored or
                // sent.
                int i = Integer.parseInt(String.valueOf(value.getJSONObject(key).getJSONArray("82").get(0)));
                info.setAlarmSource(1);
                if (i == 1) {
                    //推送
                    info.setPushAlarmSet("82");
                } else if (i == 2) {
                    //全局
                    info.setGlobalAlarmSet("82");
                } else {
                    //屏蔽
                    return;
                }
                // pushAlarmSet is non-empty only in the push case, so 1 is passed for pushed
                // alarms and 2 for global ones.
                if (!(info.getPushAlarmSet() == null || "".equals(info.getPushAlarmSet()))) {
                    alarmHandle = addAlarm(message, info, 1);
                } else {
                    alarmHandle = addAlarm(message, info, 2);
                }
                // addAlarm returns null when the time cannot be parsed; the start-time list is
                // then left unset.
                if (alarmHandle != null) {
                    info.setAlarmStartTimeList(new ArrayList<String>(Collections.singletonList("82_" + alarmHandle.getAlarmStartTime())));
                }
                t808Message.setMsgBody(JSON.toJSONString(info));
                message.setData(JSON.toJSONString(t808Message));
                // The cached message is reused as the outgoing one, with its description rewritten
                // to type "0", message id 3088 and the monitor id.
                message.getDesc().setType("0");
                message.getDesc().setMsgID(3088);
                message.getDesc().setMonitorId(info.getMonitorInfo().getMonitorId());

                socket.send(JSON.toJSONString(message));

                // The ZeroMQ message is sent even without a stored alarm, but the Kafka record
                // needs one.
                if (alarmHandle == null) {
                    return;
                }
                // 入Kafka
                JSONObject jsonObject = new JSONObject();
                JSONObject data = new JSONObject();
                T809AlarmForwardInfo forwardInfo = getForwardInfo(info.getMonitorInfo(), alarmHandle);
                data.put("msgBody", forwardInfo);
                jsonObject.put("data", data);
                LocationMessageDescription desc = new LocationMessageDescription();
                desc.setMsgID(3088);
                desc.setPushTime(System.currentTimeMillis());
                jsonObject.put("desc", desc);
                // Keyed by monitor id, so records for one object are sent with the same Kafka key.
                kafkaProducerHelper.sendKafkaMessage(outPutTopic, message.getDesc().getMonitorId(),
                        jsonObject.toJSONString().getBytes());

            } else {
                // With no setting for "82" the alarm is treated as global, stored with a resolved
                // address and not sent to ZeroMQ or Kafka.
                info.setGlobalAlarmSet("82");
                // 逆地址
                try {
                    String addr = AddressUtil.getFormattedAddress(String.valueOf(info.getLongitude()), String.valueOf(info.getLatitude()));
                    info.setFormattedAddress(addr);
                } catch (Exception e) {
                    // A failed address lookup is only logged; the alarm is still stored without a
                    // formatted address.
                    logger.error("逆地址转换异常", e);
                }
                alarmHandle = addAlarm(message, info, null);
            }

        }

        /**
         * 入二级平台
         * @param monitorInfo 监控对象
         * @param alarmHandle 报警参数
         * @return T809AlarmForwardInfo
         */
        private T809AlarmForwardInfo getForwardInfo(MonitorInfo monitorInfo, AlarmHandle alarmHandle) {

            T809AlarmForwardInfo forwardInfo = new T809AlarmForwardInfo();
            forwardInfo.setMonitorId(monitorInfo.getMonitorId());
            forwardInfo.setMonitorName(monitorInfo.getMonitorName());
            // A blank plate colour becomes null instead of failing in Integer.parseInt.
            forwardInfo.setPlateColor(StringUtils.isBlank(monitorInfo.getPlateColor()) ? null : Integer.parseInt(monitorInfo.getPlateColor()));
            forwardInfo.setGroupId(monitorInfo.getGroupId());
            forwardInfo.setGroupName(monitorInfo.getGroupName());
            forwardInfo.setSim(monitorInfo.getSimcardNumber());
            forwardInfo.setAlarmType(alarmHandle.getAlarmType());
            forwardInfo.setStartTime(alarmHandle.getAlarmStartTime());
            forwardInfo.setTime(alarmHandle.getAlarmEndTime());
            forwardInfo.setFenceId(alarmHandle.getFenceId());
            forwardInfo.setFenceName(alarmHandle.getFenceName());
            forwardInfo.setAlarmSource(1);
            forwardInfo.setDriverName(alarmHandle.getDriverName());
            forwardInfo.setDriverIdentity(alarmHandle.getDriverIdentity());
            forwardInfo.setCertificationID(alarmHandle.getCertificationID());
            forwardInfo.setDeviceType(alarmHandle.getProtocolType());
            return forwardInfo;
        }

        /**
         * Builds the type-82 alarm from the cached location, stores it through positionInfoService
         * and returns it; the pushType argument is not read here.
         */
        private AlarmHandle addAlarm(Message message, LocationMessageBody info, Integer pushType) {
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
            Date date = new Date();
            try {
                // Rebuilds the full year from the 12-digit gpsTime set earlier; on a parse error
                // nothing is stored and null is returned.
                date = format.parse("20" + info.getGpsTime());
            } catch (ParseException e) {
                e.printStackTrace();
                return null;
            }

            // start == end == time
            AlarmHandle alarmHandle = new AlarmHandle();
            long time = date.getTime();
            alarmHandle.setPlateNumber(info.getMonitorInfo().getMonitorName());
            alarmHandle.setAssignmentName(info.getMonitorInfo().getAssignmentName());
            alarmHandle.setSpeed("0");
            alarmHandle.setCalStandard(2);
            alarmHandle.setAlarmStartTime(time);
            alarmHandle.setAlarmEndTime(time);
            // Start and end share one "longitude,latitude" location, matching the single point in
            // time.
            alarmHandle.setAlarmStartLocation(info.getLongitude() + "," + info.getLatitude());
            alarmHandle.setAlarmEndLocation(info.getLongitude() + "," + info.getLatitude());
            alarmHandle.setAlarmSource(1);
            alarmHandle.setStatus(0);
            alarmHandle.setMonitorType(0);
            alarmHandle.setAlarmType(82);
            alarmHandle.setDescription(CacheDataUtil.getAlarmTypeName(alarmHandle.getAlarmType()));
            alarmHandle.setVehicleId(info.getMonitorInfo().getMonitorId());
            alarmHandle.setVid(info.getMonitorInfo().getMonitorId());
            alarmHandle.setGroupIdStr(info.getMonitorInfo().getGroupId());
            alarmHandle.setGroupName(info.getMonitorInfo().getGroupName());
            // The monitor id must be a UUID string; UUID.fromString throws otherwise, before
            // anything is stored.
            alarmHandle.setVehicleIdHbase(UuidUtils.getBytesFromUUID(UUID.fromString(info.getMonitorInfo().getMonitorId())));
            alarmHandle.setSwiftNumber(info.getSwiftNumber());
            // Integer.valueOf throws if the protocol type is not numeric, and the alarm is then
            // not stored.
            alarmHandle.setProtocolType(Integer.valueOf(info.getProtocolType()));

            positionInfoService.addAlarmHandle(alarmHandle);

            return alarmHandle;
        }


    }


}
