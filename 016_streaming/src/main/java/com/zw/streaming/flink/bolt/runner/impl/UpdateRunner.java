/*
 * Collects risk-update tuples and, in each overBatch, turns them into bulk updates for the risk,
 * risk-event and risk-media Elasticsearch indices and for HBase. For each tuple it reads the
 * stored RiskInfo from HBase and decides whether the risk needs immediate oversight. It then looks
 * up the event and media documents that carry the same risk_id and builds one bean per document.
 * prepare must run before emitEs or overBatch, because it creates the buffers and mappers. The
 * five lists are shared between calls, and clear empties them together.
 */
package com.zw.streaming.flink.bolt.runner.impl;

import com.google.common.collect.Lists;
import com.zw.streaming.entity.adas.RiskCampaign;
import com.zw.streaming.entity.adas.RiskEsBean;
import com.zw.streaming.entity.adas.RiskInfo;
import com.zw.streaming.flink.bolt.runner.AbstractRunner;
import com.zw.streaming.flink.mapper.adas.RiskEventHbaseMapper;
import com.zw.streaming.flink.mapper.adas.RiskHbaseMapper;
import com.zw.streaming.flink.mapper.adas.RiskMediaHbaseMapper;
import com.zw.streaming.utils.adas.CommonUtil;
import com.zw.streaming.utils.adas.Constants;
import com.zw.streaming.utils.adas.ElasticSearchUtil;
import com.zw.util.HbaseHelper;
import com.zw.util.StaticFunc;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.flink.api.java.tuple.Tuple;
import org.apache.flink.api.java.utils.ParameterTool;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 风险更新
 *
 */
public class UpdateRunner extends AbstractRunner {
    /**
     * Tuples buffered by emitEs until the next overBatch. Field 2 of each tuple must hold a
     * RiskCampaign.
     */
    private List<Tuple> tupleBatch;
    private int tupleNumber = 500;
    private int flushIntervalSecs = 20;

    private List<RiskEsBean> riskEsList;
    /**
     * Oversee keys from CommonUtil.getOverseeKey, handed as one list to
     * CommonUtil.overseeRiskImmediate at the end of the batch.
     */
    private List<String> overseeRiskImmediateList;
    private List<RiskEsBean> riskEventEsBeanList;
    private List<RiskEsBean> riskMediaBeanList;
    private RiskEventHbaseMapper riskEventHbaseMapper;
    private RiskMediaHbaseMapper riskMediaHbaseMapper;
    private RiskHbaseMapper riskHbaseMapper;
    private static Logger log = LoggerFactory.getLogger(UpdateRunner.class);

    public UpdateRunner(String tableName) {
        super(tableName);
    }


    @Override
    public void prepare(ParameterTool params) {
        this.tupleBatch = Lists.newLinkedList();
        this.riskEsList = Lists.newLinkedList();
        this.riskEventEsBeanList = Lists.newLinkedList();
        this.overseeRiskImmediateList = Lists.newLinkedList();
        this.riskMediaBeanList = Lists.newLinkedList();
        // Each mapper is bound to its own HBase table name.
        riskHbaseMapper = new RiskHbaseMapper("RISK");
        riskEventHbaseMapper = new RiskEventHbaseMapper("RISK_EVENT");
        riskMediaHbaseMapper = new RiskMediaHbaseMapper("RISK_MEDIA");
    }

    /**
     * Nothing is written per tuple here. All HBase updates happen in overBatch.
     */
    @Override
    public void emitHbase(Tuple tuple) {

    }

    @Override
    public void emitEs(Tuple tuple) {
        tupleBatch.add(tuple);
    }

    @Override
    public void overBatch(HbaseHelper hbaseHelper) {
        // Start time used only to log batches that run long.
        long start = System.nanoTime();
        try {
            if (!tupleBatch.isEmpty()) {
                for (Tuple batch : tupleBatch) {
                    // If field 2 is not a RiskCampaign, the ClassCastException is caught below and
                    // the whole batch is dropped. In the risk bean, an oversee status of 0 becomes
                    // null.
                    RiskCampaign riskCampaign =
                            (RiskCampaign) batch.getField(2);
                    //原始更新
                    riskEsList.add(new RiskEsBean(riskCampaign.getRiskId(),
                            Byte.valueOf(riskCampaign.getRiskLevel()),
                            riskCampaign.getGyRiskLevel(),
                            riskCampaign.getRiskType(),
                            riskCampaign.getDriver(),
                            riskCampaign.getOverseeStatus() == 0 ? null : Byte.valueOf(riskCampaign.getOverseeStatus()),
                            ElasticSearchUtil.RISK_INDEX));
                    // The stored row supplies status, deal time, file time, result, visit count,
                    // dealer and driver names for the event and media beans.
                    RiskInfo riskInfo = riskHbaseMapper.getRiskInfoById(riskCampaign.getRiskId(), hbaseHelper);
                    // This must run before generateUpdateInfo. add2List may set riskInfo's oversee
                    // status to 1, which would then hide the risk from this "not yet overseen"
                    // check.
                    overSeeRiskInfo(riskInfo, riskCampaign);
                    generateUpdateInfo(riskCampaign, riskInfo, riskEventEsBeanList, ElasticSearchUtil.RISK_EVENT_INDEX);
                    generateUpdateInfo(riskCampaign, riskInfo, riskMediaBeanList, ElasticSearchUtil.RISK_MEDIA);
                }
                // Only the risk and event lists are written to HBase. The media list goes to
                // Elasticsearch only.
                riskHbaseMapper.updateRisk(riskEsList, hbaseHelper);
                riskEventHbaseMapper.updateRiskEvent(riskEventEsBeanList, hbaseHelper);
                //批量更新es中的风险、多媒体及风险事件信息
                ElasticSearchUtil.updateRiskBatch(riskEsList);
                ElasticSearchUtil.updateRiskMediaBatch(riskMediaBeanList);
                ElasticSearchUtil.updateRiskEventBatch(riskEventEsBeanList);
                //监管与督办对接
                CommonUtil.overseeRiskImmediate(overseeRiskImmediateList);
                long end = System.nanoTime();
                // The nanosecond difference is divided by 1,000,000 to get milliseconds. A batch
                // taking 1,500,000,000 ns is 1500 ms, so it is logged, while 900 ms is not.
                if ((end - start) / 1000000.0 > 1000) {
                    log.info("Risk es insert time: " + (System.nanoTime() - start) / 1000000.0);
                }
                // Clearing happens only after a non-empty batch, so an empty one leaves the
                // buffers untouched.
                clear();
            }
        } catch (Exception e) {
            // Any failure discards every buffered tuple and update list. Nothing is retried.
            log.error("更新风险,风险事件失败!", e);
            clear();
        }
    }

    /**
     * A risk is queued for oversight when three things hold: its level reaches the
     * immediate-oversee threshold, its stored oversee status is not 1, and an oversee form is
     * configured.
     */
    private void overSeeRiskInfo(RiskInfo riskInfo, RiskCampaign riskCampaign) {
        //达到立即督办级别且尚未督办的风险加入督办列表
        if (riskCampaign.getRiskLevel() >= Constants.OVERSEE_RISK_IMMEDIATE_LEVEL.shortValue() &&
                (riskInfo.getOverseeStatus() == null || riskInfo.getOverseeStatus() != 1) &&
                StaticFunc.getOverseeForm() != null) {
            overseeRiskImmediateList.add(CommonUtil.getOverseeKey(riskCampaign, false));
        }
    }

    /**
     * 清空批量数据
     */
    private void clear() {
        riskEsList.clear();
        tupleBatch.clear();
        riskEventEsBeanList.clear();
        riskMediaBeanList.clear();
        overseeRiskImmediateList.clear();
    }

    /**
     * 根据风险生成指定索引的更新信息
     * 
     * @param riskCampaign  风险
     * @param riskInfo      HBase中的风险信息
     * @param list          更新信息列表
     * @param indexName     索引名
     */
    private void generateUpdateInfo(RiskCampaign riskCampaign, RiskInfo riskInfo, List<RiskEsBean> list, String indexName) {
        //根据risk_id获取索引中的文档ID
        Map<String, List<String>> map = ElasticSearchUtil.getIndexIdsByRiskIds(Collections.singletonList(
                "risk_id"), indexName, "risk_id", riskCampaign.getRiskId());
        // The map is keyed by risk id. If it has no entry for this risk, nothing is added for this
        // index.
        if (map.size() > 0 && map.get(riskCampaign.getRiskId()) != null) add2List(map.get(riskCampaign.getRiskId()), riskInfo, list, riskCampaign, indexName);

    }

    /**
     * Appends one update bean per document id to the given list.
     */
    private void add2List(List<String> ids, RiskInfo riskInfo,
                          List<RiskEsBean> list,
                          RiskCampaign riskCampaign,
                          String indexName) {
        // One bean is made per matching document. Two event documents for one risk give two beans.
        for (String id : ids) {
            // Stored driver names take priority, and the campaign's driver is the fallback.
            String driverName = riskInfo.getDriverNames();
            if (driverName == null) {
                driverName = riskCampaign.getDriver();
            }
            //满足自动督办条件的风险直接置督办状态为1
            if (Constants.autoOverseeRisk(riskCampaign.getRiskLevel())) riskInfo.setOverseeStatus((byte) 1);
            // The bean is keyed by the document id, whereas the risk-index bean is keyed by the
            // risk id. riskInfo is the same object in the event call and the media call, so an
            // oversee status set above carries into both lists.
            RiskEsBean riskEsBean = new RiskEsBean(id,
                    Byte.valueOf(riskCampaign.getRiskLevel()),
                    riskInfo.getStatus(),
                    riskInfo.getDealTime(),
                    riskInfo.getFileTime(),
                    riskInfo.getResult(),
                    riskInfo.getVisitTimes(),
                    riskInfo.getDealer(),
                    driverName,
                    riskInfo.getOverseeStatus(),
                    riskCampaign.getRiskType(),
                    indexName);
            list.add(riskEsBean);
        }
    }

    /**
     * Only stores the value.
     */
    public void setTupleNumber(int tupleNumber) {
        this.tupleNumber = tupleNumber;
    }

    /**
     * Only stores the value.
     */
    public void setFlushIntervalSecs(int flushIntervalSecs) {
        this.flushIntervalSecs = flushIntervalSecs;
    }
}
