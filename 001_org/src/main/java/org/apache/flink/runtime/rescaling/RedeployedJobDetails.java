/*
 * Serializable snapshot of a RedeployableJob for JSON output, holding the id of the running graph,
 * the ids of the graphs in its history and its redeploy state. createFrom fills it from the job's
 * getters, and the Jackson annotations name the JSON fields and send each JobID through
 * JobIDSerializer.
 */
package org.apache.flink.runtime.rescaling;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.flink.api.common.JobID;
import org.apache.flink.runtime.jobgraph.JobGraph;
import org.apache.flink.runtime.rest.messages.json.JobIDSerializer;
import org.apache.flink.shaded.jackson2.com.fasterxml.jackson.annotation.JsonProperty;
import org.apache.flink.shaded.jackson2.com.fasterxml.jackson.databind.annotation.JsonSerialize;

/**
 * This class provides short details about {@link RedeployableJob} instance that keeps information about
 * history of the job and its current redeployment status.
 */
public class RedeployedJobDetails implements Serializable {

    private static final long serialVersionUID = 7231383910023654022L;

    @JsonProperty("running-jid")
    @JsonSerialize(using = JobIDSerializer.class)
    private final JobID runningJobID;

    /**
     * contentUsing applies JobIDSerializer to each element of the collection rather than to the
     * collection itself.
     */
    @JsonProperty("history-jids")
    @JsonSerialize(contentUsing = JobIDSerializer.class)
    private final Collection<JobID> jobHistory;

    @JsonProperty("redeploy-status")
    private final RedeployableJob.JobState redeployStatus;

    public RedeployedJobDetails(JobID runningJobID, Collection<JobID> jobHistory,
            RedeployableJob.JobState redeployStatus) {
        this.runningJobID = runningJobID;
        this.jobHistory = jobHistory;
        this.redeployStatus = redeployStatus;
    }

    //getters

    public JobID getRunningJobID() {
        return runningJobID;
    }

    public Collection<JobID> getJobHistory() {
        return jobHistory;
    }

    public RedeployableJob.JobState getRedeployStatus() {
        return redeployStatus;
    }

    //factory method
    public static RedeployedJobDetails createFrom(RedeployableJob redeployableJob) {
        // The ids are collected into a new list when the snapshot is made, so later additions to
        // or removals from the job's history do not show up here.
        List<JobID> jobHistory = redeployableJob.getJobHistory()
                .stream()
                .map(JobGraph::getJobID)
                .collect(Collectors.toList());
        return new RedeployedJobDetails(redeployableJob.getRunningJob().getJobID(),
                jobHistory, redeployableJob.getJobState());
    }

}
