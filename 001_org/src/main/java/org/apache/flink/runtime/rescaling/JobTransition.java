/*
 * Drives the rescaling of a job as a blocking state machine. It stops the running job with a
 * savepoint, submits the rescaled graph restored from that savepoint and watches it. On failure it
 * cancels the rescaled job and resubmits the original graph from the same savepoint. start()
 * repeatedly picks a Decision from the current State, runs the matching action, records both in
 * parallel logs and updates the State from the ActionResult, until a cancel or finish action marks
 * it terminal. Most dispatcher calls are handed to the dispatcher's main-thread executor, and
 * their futures are awaited on the calling thread; one attempt counter, shared by all phases,
 * bounds the retries of stopping and redeploying.
 */
package org.apache.flink.runtime.rescaling;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.apache.flink.annotation.VisibleForTesting;
import org.apache.flink.api.common.JobID;
import org.apache.flink.api.common.JobStatus;
import org.apache.flink.api.common.time.Time;
import org.apache.flink.api.java.tuple.Tuple2;
import org.apache.flink.core.execution.SavepointFormatType;
import org.apache.flink.runtime.concurrent.ComponentMainThreadExecutor;
import org.apache.flink.runtime.dispatcher.Dispatcher;
import org.apache.flink.runtime.dispatcher.DispatcherGateway;
import org.apache.flink.runtime.dispatcher.TriggerSavepointMode;
import org.apache.flink.runtime.jobgraph.JobGraph;
import org.apache.flink.runtime.jobgraph.SavepointRestoreSettings;
import org.apache.flink.runtime.messages.FlinkJobNotFoundException;
import org.apache.flink.util.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class manages job transition which is stopping a running Job
 * and redeploying it with new parallelism from taken savepoint.
 */
public class JobTransition {

    protected final Logger log = LoggerFactory.getLogger(getClass());

    /**
     * Graph of the job running before rescaling. Rollback gives it the rescaled graph's restore
     * settings and a newly generated JobID before resubmitting it.
     */
    protected JobGraph from;
    /**
     * Rescaled graph. runRedeployedJob sets its restore settings to the latest savepoint, and its
     * JobID is used for status polling and cancellation.
     */
    protected JobGraph to;
    /**
     * Current machine state, starting at DEFAULT_RUNNING; only handleResults changes it, through
     * mutateState and mutateToFail.
     */
    protected JobTransition.State state;
    /**
     * Savepoint location, recorded only after the stopped job has been awaited to termination. It
     * is null until then, which makes runRedeployedJob fail.
     */
    private String latestSavepoint;
    /**
     * Failure count shared by all phases and never reset, so failed stops also use up redeploy
     * attempts. With maxAttempts 3, two failed stops followed by a successful one leave a single
     * redeploy try before ROLLBACK.
     */
    private int attempt = 0;
    private int maxAttempts = 3;
    /**
     * Set only by cancelTransition and finishTransition; it is the only thing that ends the loop
     * in start().
     */
    private boolean reachedTerminalState = false;
    private final Dispatcher dispatcher;
    /**
     * Dispatcher calls are submitted to this executor so they run on the dispatcher's main thread,
     * while this object blocks on their futures from the caller's thread.
     */
    private final ComponentMainThreadExecutor dispatcherExecutor;

    public JobTransition(JobGraph from, JobGraph to, Dispatcher dispatcher,
                         ComponentMainThreadExecutor dispatcherExecutor) {
        this.from = from;
        this.to = to;
        this.state = State.DEFAULT_RUNNING;
        this.dispatcher = dispatcher;
        this.dispatcherExecutor = dispatcherExecutor;
    }

    /**
     * Replaces the default limit of 3 attempts; with maxAttempts 0 the very first decision is
     * CANCEL_TRANSITION.
     */
    public JobTransition(JobGraph from, JobGraph to, Dispatcher dispatcher,
                         int maxAttempts,
                         ComponentMainThreadExecutor dispatcherExecutor) {
        this(from, to, dispatcher, dispatcherExecutor);
        this.maxAttempts = maxAttempts;
    }

    /**
     * Outcome of one action: a success flag, a readable message and an optional cause. The flag
     * drives state changes in handleResults, and a successful result can still carry exceptions
     * gathered during retries.
     */
    static class ActionResult {

        boolean successful;
        String message;
        Throwable exception;

        private ActionResult(boolean successful, String message, Throwable exception) {
            this.successful = successful;
            this.message = message;
            this.exception = exception;
        }

        public boolean isSuccessful() {
            return successful;
        }

        public String getMessage() {
            return message;
        }

        public Throwable getException() {
            return exception;
        }

        @Override
        public String toString() {
            return "ActionResult{" +
                "successful=" + successful +
                ", message='" + message + '\'' +
                ", exception=" + exception +
                '}';
        }
    }

    /**
     * State of whole job transition process
     */
    public enum State {

        /**
         * Initial state; the machine stays here while stopping fails.
         */
        DEFAULT_RUNNING,
        /**
         * Original job stopped and latestSavepoint set; next comes redeploying, or rollback once
         * attempts are used up.
         */
        DEFAULT_STOPPED,
        /**
         * Rescaled job submitted and seen past INITIALIZING.
         */
        REDEPLOYED_STARTED,
        REDEPLOYED_RUNNING,
        REDEPLOYED_FAILED,
        REDEPLOYED_FINISHED,
        /**
         * Original graph resubmitted after rollback; the loop then finishes, but
         * isTransitionSuccessful reports false.
         */
        DEFAULT_RESTORED
    }

    /**
     * Possible actions(decisions) in job transition process to be performed.
     */
    public enum Decision {

        STOP_DEFAULT,
        RUN_REDEPLOYED,
        WATCH_REDEPLOYED,
        ROLLBACK,
        CANCEL_TRANSITION,
        FINISH_TRANSITION,
        /**
         * Fallback action that waits 5 seconds and reports success without changing state.
         */
        SLEEP
    }

    /**
     * Parallel logs appended in start(): index i of each list holds the i-th decision and its
     * result, read together by toString and the test accessors.
     */
    private List<Decision> decisionList = new ArrayList<>();
    private List<ActionResult> actionList = new ArrayList<>();

    /**
     * Method represents "brain" of this state machine. It will decide what to do
     * base on state we are in.
     *
     * @return decision belonging to current state
     */
    Decision decideNextAction(State state) {

        // Stop and redeploy are retried only while attempts remain. ROLLBACK after a failed watch
        // is chosen regardless of the counter, and a failed rollback leaves the state unchanged,
        // so rollback is chosen again until it succeeds.
        switch (state) {
            case DEFAULT_RUNNING:
                return decideByAttempt(Decision.STOP_DEFAULT,
                    Decision.CANCEL_TRANSITION);
            case DEFAULT_STOPPED:
                return decideByAttempt(Decision.RUN_REDEPLOYED,
                    Decision.ROLLBACK);
            case REDEPLOYED_STARTED:
                return Decision.WATCH_REDEPLOYED;
            case REDEPLOYED_FAILED:
                return Decision.ROLLBACK;
            // Both a running rescaled job and a restored original end the loop; whether that
            // counts as success is decided by isTransitionSuccessful.
            case REDEPLOYED_RUNNING:
            case REDEPLOYED_FINISHED:
            case DEFAULT_RESTORED:
                return Decision.FINISH_TRANSITION;
            default:
                return Decision.SLEEP;
        }
    }

    /**
     * Performs particular decision. Note that execution of particular action is blocking as
     * we used blocking job submitting and JobStatus fetching in actions, while used async
     * calls internally.
     *
     * @return result of action
     */
    ActionResult performAction(Decision decision) {

        // Each action returns only after its blocking waits finish, so one loop iteration can be
        // long, for example a savepoint stop with a 10 minute timeout.
        switch (decision) {
            case STOP_DEFAULT:
                return this.stopDefaultJob();
            case RUN_REDEPLOYED:
                return this.runRedeployedJob();
            case WATCH_REDEPLOYED:
                return this.watchRedeployed();
            case ROLLBACK:
                return this.rollback();
            case CANCEL_TRANSITION:
                return this.cancelTransition();
            case FINISH_TRANSITION:
                return this.finishTransition();
            case SLEEP:
            default:
                return this.sleep(5000);
        }
    }

    /**
     * Starting state machine that is responsible for whole job transition process.
     *
     * @return whether whole process was successful
     */
    public boolean start() {

        // Per iteration: decide from the current state, act, log both, then update state. A
        // failing action is retried simply because the state it leaves behind leads to the same
        // decision.
        while (!isReachedTerminalState()) {
            Decision decision = decideNextAction(this.state);
            ActionResult actionResult = performAction(decision);
            decisionList.add(decision);
            actionList.add(actionResult);

            log.info("Job transformation ActionResult: " + actionResult.toString());

            handleResults(decision, actionResult);
        }

        // The outcome depends only on the final state, not on the recorded actions.
        return isTransitionSuccessful();
    }

    /**
     * This method is responsible for updating state machine base on executed
     * decision and it's result.
     */
    private void handleResults(Decision decision, ActionResult actionResult) {

        // On success, STOP_DEFAULT, RUN_REDEPLOYED and ROLLBACK move to their next state; on
        // failure they keep the state, so the same decision comes again. A failed watch instead
        // moves to REDEPLOYED_FAILED. Terminal and sleep actions change nothing.
        switch (decision) {

            case STOP_DEFAULT:
                mutateState(actionResult, State.DEFAULT_STOPPED);
                break;
            case RUN_REDEPLOYED:
                mutateState(actionResult, State.REDEPLOYED_STARTED);
                break;
            case WATCH_REDEPLOYED:
                mutateToFail(actionResult, State.REDEPLOYED_RUNNING,
                    State.REDEPLOYED_FAILED);
                break;
            case ROLLBACK:
                mutateState(actionResult, State.DEFAULT_RESTORED);
                break;
            case FINISH_TRANSITION:
            case CANCEL_TRANSITION:
            case SLEEP:
            default:
        }
    }

    /**
     * Returns ok while fewer than maxAttempts failures have been counted. With 3 attempts, counts
     * 0, 1 and 2 pick ok, and count 3 picks failed.
     */
    private Decision decideByAttempt(Decision ok, Decision failed) {

        if (attempt < maxAttempts) {
            return ok;
        } else {
            return failed;
        }
    }

    /**
     * Used for states where we do have state AFTER some failure operation (e.g. Running and Finished states).
     *
     * @param successful state that machine gets after successful action
     * @param failed     state that machine has after failure action
     */
    private void mutateToFail(ActionResult result, State successful, State failed) {
        // Unlike mutateState, a failure here both counts an attempt and changes the state, so the
        // next decision comes from the failed state rather than repeating the watch.
        if (result.successful) {
            this.state = successful;
        } else {
            attempt++;
            this.state = failed;
        }

        if (result.exception != null)
            result.exception.printStackTrace();
    }

    /**
     * Changes state of state machine on DEFAULT path (means no failed states and no autorecovery handling)
     */
    private void mutateState(ActionResult result, State successful) {

        // On failure the state is kept, and the loop waits 5 seconds before the same decision is
        // taken again, counted against maxAttempts.
        if (result.successful) {
            this.state = successful;
        } else {
            attempt++;
            silentSleep(5000);
        }

        if (result.exception != null)
            result.exception.printStackTrace();
    }

    @Override
    public String toString() {

        StringBuilder sb = new StringBuilder();
        sb.append("JobTransition(").append(from.getJobID()).append(" -> ").append(to.getJobID()).append(") log: \n");

        // Rows pair each decision with its result by index, since both lists grow together in
        // start().
        for (int i = 0; i < decisionList.size(); i++) {
            ActionResult action = actionList.get(i);
            sb.append(decisionList.get(i).name()).append(" | ").append(action.successful).append(" | ").append(action.message);
            sb.append(action.exception != null ? " | " + action.exception.getMessage() : "").append("\n");
        }

        sb.append("Current state is ").append(state.name()).append(" and it is ").append(reachedTerminalState ?
            "terminal" : "not terminal").append("\n");

        return sb.toString();
    }

    public boolean isReachedTerminalState() {
        return reachedTerminalState;
    }

    public boolean isTransitionSuccessful() {

        // Only the two REDEPLOYED outcomes count as success; every other state, including
        // DEFAULT_RESTORED after a completed rollback, yields false.
        if (this.state == State.REDEPLOYED_RUNNING ||
                this.state == State.REDEPLOYED_FINISHED) {
            return true;
        } else if (this.state == State.DEFAULT_RUNNING || this.state == State.DEFAULT_STOPPED ||
                this.state == State.REDEPLOYED_STARTED) {
            return false;
        }
        return false;
    }

    /**
     * Stops "default" Job with savepoint, that represents job before rescaling request.
     *
     * @return result of action
     */
    private ActionResult stopDefaultJob() {

        // The savepoint stop may take up to 10 minutes. The later wait for the job's final result
        // is capped at 60 seconds, both as the RPC timeout and as the bound on get().
        Time stopTimeout = Time.of(10, TimeUnit.MINUTES);
        long timeoutDeadline = 60;

        try {
            JobID jobID = from.getJobID();

            // Blocks until the dispatcher reports where the savepoint was written; failures
            // surface from get() as an ExecutionException and land in the generic catch.
            String savepointPath = this.stopWithSavepointOnMainThreadExecutor(jobID, stopTimeout).get();

            // wait for termination
            dispatcher.getSelfGateway(DispatcherGateway.class).requestJobResult(jobID, Time.seconds(timeoutDeadline))
                .get(timeoutDeadline, TimeUnit.SECONDS);

            log.info("Job {} was successfully terminated", jobID);

            // Recorded only after termination was observed, so a timeout in the wait above keeps
            // the previous value, and the state stays DEFAULT_RUNNING for a retry.
            this.latestSavepoint = savepointPath;

            return new ActionResult(true, String.format("Job %1$s was stopped with savepoint saved in %2$s",
                jobID, savepointPath), null);
        } catch (CancellationException e) {
            return new ActionResult(false, "Process of stopping job with savepoint was interrupted or cancelled.", e);
        } catch (Exception ie) {
            // Any other failure, including a TimeoutException from awaiting the job result, is
            // reported as a failed stop.
            return new ActionResult(false, "Exception during stopping with savepoint.", ie);
        }
    }

    /**
     * Call to runJobOnMainThreadExecutor must be always followed by fetching it's status in order to have get better
     * visibility of rescaled job, as status of not initialized job is usually misleading.
     *
     * @return result of action
     */
    private ActionResult runRedeployedJob() {

        // timeout is the per-request RPC timeout; timeoutDeadline, in milliseconds, bounds the
        // whole status polling loop below.
        Time timeout = Time.of(60, TimeUnit.SECONDS);
        long timeoutDeadline = 60000;

        try {
            String savepointPath = latestSavepoint;
            // Happens only if no stop has succeeded yet. The final Throwable handler catches it,
            // and its message becomes the result message.
            if (savepointPath == null) {
                throw new IllegalStateException("Rescaled job cannot be run if savepoint is null!");
            }

            // The second argument is allowNonRestoredState, set to false: every state in the
            // savepoint must map onto the rescaled graph.
            // going to restore rescaled job from savepoint
            to.setSavepointRestoreSettings(SavepointRestoreSettings.forPath(savepointPath, false));

            // Blocks until the submission is acknowledged, so status polling starts only for an
            // accepted job.
            this.runJobOnMainThreadExecutor(to, timeout).get();

            ActionResult result = null;
            // A null result means no verdict yet; polling continues until a verdict arrives or 60
            // 000 ms have passed since the submission was acknowledged.
            long startTime = System.currentTimeMillis();
            /*
            At this point Job is likely to be in INITIALIZING state.
             */
            while (result == null && (System.currentTimeMillis() - startTime) < timeoutDeadline) {

                // The callback returns null to request another poll. FAILED or FAILING fail the
                // action, and any other status, such as CREATED or RUNNING, counts as a successful
                // start. If the status request itself fails, its cause is reported.
                CompletableFuture<ActionResult> response = requestJobStatusOnMainThreadExecutor(to.getJobID(), timeout).handle((status, exc) -> {
                    if (exc != null) {
                        return new ActionResult(false, "Could not submit rescaled job.", exc.getCause());
                    } else {
                        switch (status) {
                            case FAILED:
                            case FAILING:
                                return new ActionResult(false,
                                    String.format("Failed to start rescaled job with id %s", to.getJobID()), null);
                            case INITIALIZING:
                                // still initializing, poll again after a short pause
                                silentSleep(100);
                                return null;
                            default:
                                return new ActionResult(true,
                                    String.format("Rescaled job with id %s submitted successfully", to.getJobID()), null);
                        }
                    }
                });

                result = response.get();
            }

            if (result != null) {
                return result;
            }

            // Reached only when the job stayed INITIALIZING for the whole deadline. The
            // cancellation is requested but not awaited before the action fails.
            cancelJobOnMainThreadExecutor(to.getJobID(), timeout);
            return new ActionResult(false, "Rescaled job stuck at initialization", null);

        } catch (CancellationException | InterruptedException e) {
            return new ActionResult(false, "Process of submitting rescaled job from savepoint" +
                " was interrupted or cancelled.", e);
        } catch (ExecutionException ie) {
            // The cause is unwrapped so the result carries the underlying error rather than the
            // future's wrapper.
            return new ActionResult(false, "Exception during submitting rescaled job from savepoint.", ie.getCause());
        } catch (Throwable ise) {
            // Covers the missing-savepoint IllegalStateException and any other error, reported
            // with its own message.
            return new ActionResult(false, ise.getMessage(), ise);
        }
    }

    /**
     * This method is responsible for watching status of rescaled job if it "survived" it's kinda initial anxiety.
     *
     * @return result of action
     */
    private ActionResult watchRedeployed() {

        // Each status request times out after 10 seconds, and polling stops after 30 000 ms. Since
        // every undecided answer sleeps 3 seconds, that allows at most about ten polls.
        Time timeout = Time.of(10, TimeUnit.SECONDS);
        long transitionDeadline = 30000;
        JobID jobID = to.getJobID();
        long startTime = System.currentTimeMillis();
        State jobState = State.REDEPLOYED_STARTED;

        Throwable ex = null;

        // Polling runs until RUNNING, FINISHED or FAILED is seen. Interrupted or cancelled polls
        // are retried after 3 seconds. Failed polls also add their cause to ex, where the first
        // error stays primary and later ones are attached as suppressed.
        while (jobState == State.REDEPLOYED_STARTED &&
                (System.currentTimeMillis() - startTime < transitionDeadline)) {

            try {

                // Any status other than RUNNING, FINISHED or FAILED, such as CREATED or
                // RESTARTING, sleeps 3 seconds and keeps the loop waiting.
                CompletableFuture<State> response = requestJobStatusOnMainThreadExecutor(jobID, timeout).thenApply(jobStatus -> {
                    switch (jobStatus) {
                        case RUNNING:
                            return State.REDEPLOYED_RUNNING;
                        case FINISHED:
                            return State.REDEPLOYED_FINISHED;
                        case FAILED:
                            return State.REDEPLOYED_FAILED;
                        default:
                            silentSleep(3000);
                            return State.REDEPLOYED_STARTED;
                    }
                });
                jobState = response.get();
            } catch (CancellationException | InterruptedException ignored) {
                silentSleep(3000);
            } catch (ExecutionException ie) {
                ex = ExceptionUtils.firstOrSuppressed(ie.getCause(), ex);
                silentSleep(3000);
            }
        }

        // The deadline passed without a decisive status; one more request is made only to put the
        // current status into the failure message.
        if (jobState == State.REDEPLOYED_STARTED) {
            try {
                CompletableFuture<JobStatus> jobStatusFuture = requestJobStatusOnMainThreadExecutor(jobID, timeout);
                JobStatus jobStatus = jobStatusFuture.get();
                return new ActionResult(false, String.format("Rescaled job did not start running after %1$s ms. Current status is %2$s.",
                    transitionDeadline, jobStatus), ex);

            } catch (Exception e) {
                return new ActionResult(false, String.format("Rescaled job did not start running after %1$s ms." +
                    "Can't retrieve current status.", transitionDeadline), ex);
            }
        }

        // A FAILED report ends the watch at once. handleResults then moves to REDEPLOYED_FAILED,
        // and the next decision is ROLLBACK.
        if (jobState == State.REDEPLOYED_FAILED) {
            return new ActionResult(false, String.format("Rescaled job %s reported FAILED status.", jobID), ex);
        }

        // Reached for RUNNING or FINISHED. Errors from earlier failed polls stay attached, and
        // mutateToFail prints them.
        return new ActionResult(true, String.format("Rescaled job %1$s successfully changed it state. It's %2$s now.",
            to.getJobID(), jobState), ex);
    }

    /**
     * This method should restore job to "previous" (default) state, before transition started.
     *
     * @return result of action
     */
    private ActionResult rollback() {

        // statusTimeout bounds each status request, timeout bounds the resubmission and bigTimeout
        // each cancel request; the stop check as a whole is limited to 60 000 ms.
        Time statusTimeout = Time.of(10, TimeUnit.SECONDS);
        Time timeout = Time.of(60, TimeUnit.SECONDS);
        Time bigTimeout = Time.of(120, TimeUnit.SECONDS);
        long rescaledJobStoppedDeadline = 60000;
        JobID rescaledJobID = to.getJobID();
        Throwable ex = null;

        long startTime = System.currentTimeMillis();
        // cancel and make sure rescaled job was cancelled before starting new one
        boolean rescaledJobStopped = false;

        // First phase: the original job is resubmitted only once the rescaled job is confirmed
        // stopped within the deadline.
        while (!rescaledJobStopped && (System.currentTimeMillis() - startTime) < rescaledJobStoppedDeadline) {
            try {
                System.out.println("JobID: " + rescaledJobID);
                rescaledJobStopped = requestJobStatusOnMainThreadExecutor(rescaledJobID, statusTimeout)
                    .handle((jobStatus, exc) -> {
                        // The job counts as stopped when it reports FAILED, or when the status
                        // error has FlinkJobNotFoundException among its causes.
                        if (jobStatus == JobStatus.FAILED ||
                            (exc != null && ExceptionUtils.findThrowable(exc, FlinkJobNotFoundException.class).isPresent())) {
                            return true;
                        }
                        // Any other status error is rethrown so that get() raises an
                        // ExecutionException. The catch below collects its cause into ex and waits
                        // 3 seconds before the next poll.
                        if (exc != null) {
                            throw new CompletionException(exc);
                        }
                        switch (jobStatus) {
                            case RUNNING:
                            case RESTARTING:
                            case CREATED:
                            case INITIALIZING:
                                // The cancel request is fired without waiting for it. The next
                                // poll follows without pause, and the cancel is sent again while
                                // the job stays in one of these statuses.
                                cancelJobOnMainThreadExecutor(rescaledJobID, bigTimeout);
                                return false;
                            // Cancellation is still in progress, so the status is polled again.
                            case CANCELLING:
                                return false;
                            // Any remaining status, such as CANCELED or FINISHED, counts as
                            // stopped.
                            default:
                                return true;
                        }
                    }).get();
            } catch (CancellationException | InterruptedException ignored) {
                silentSleep(3000);
            } catch (ExecutionException ie) {
                ex = ExceptionUtils.firstOrSuppressed(ie.getCause(), ex);
                silentSleep(3000);
            }
        }

        // The rescaled job still seems active after the deadline, so the original is not
        // resubmitted. One extra status request only enriches the message, and the unchanged state
        // leads to another rollback attempt.
        if (!rescaledJobStopped) {
            try {
                CompletableFuture<JobStatus> jobStatusFuture = requestJobStatusOnMainThreadExecutor(rescaledJobID, statusTimeout);
                JobStatus jobStatus = jobStatusFuture.get();
                return new ActionResult(false, String.format("Rescaled job failed to stop after %1$s ms." +
                    " Current status is %2$s.", rescaledJobStoppedDeadline, jobStatus), ex);
            } catch (Exception e) {
                return new ActionResult(false, String.format("Rescaled job failed to stop after %1$s ms." +
                    " Can't retrieve current status.", rescaledJobStoppedDeadline), ex);
            }
        }

        try {
            // resubmit the original job, under a fresh JobID: the dispatcher refuses the ID of a finished job
            from.setSavepointRestoreSettings(to.getSavepointRestoreSettings());
            // Second phase: the original graph restores from whatever restore settings the
            // rescaled graph holds, which runRedeployedJob set to the latest savepoint. The new
            // JobID replaces from's ID, so toString and later calls refer to the new job.
            from.setJobID(JobID.generate());
            this.runJobOnMainThreadExecutor(from, timeout).get();
            // Errors collected while stopping the rescaled job stay attached even to a successful
            // restore.
            return new ActionResult(true, String.format("Restored job with id %s submitted successfully",
                from.getJobID()), ex);
        } catch (CancellationException | InterruptedException e) {
            ex = ExceptionUtils.firstOrSuppressed(e, ex);
            return new ActionResult(false, "Process of restoring job with savepoint" +
                " was interrupted or cancelled.", ex);
        } catch (ExecutionException ie) {
            ex = ExceptionUtils.firstOrSuppressed(ie.getCause(), ex);
            return new ActionResult(false, "Exception during submitting restored job from savepoint.", ex);
        }
    }

    /**
     * Exit from not-successfully ended transition.
     *
     * @return result of action
     */
    private ActionResult cancelTransition() {

        // Ends the loop without touching state, which is still DEFAULT_RUNNING here, so
        // isTransitionSuccessful reports false.
        reachedTerminalState = true;
        return new ActionResult(true, "Job transition(rescaling) cancelled because of errors.", null);
    }

    /**
     * Exit from successfully ended transition.
     *
     * @return result of action
     */
    private ActionResult finishTransition() {

        // Ends the loop; success is judged separately from the state reached, so this action also
        // finishes a rollback that counts as unsuccessful.
        reachedTerminalState = true;
        return new ActionResult(true, "Job transition(rescaling) was SUCCESSFUL!", null);
    }

    /**
     * An interruption only ends the pause early; no exception reaches the caller.
     */
    private void silentSleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException ignored) {
        }
    }

    private ActionResult sleep(long ms) {
        this.silentSleep(ms);
        return new ActionResult(true, String.format("Slept for %s milliseconds.", ms), null);
    }

    /**
     * Equal slot requirements count as a scale-down: 4 slots before and 4 after returns true,
     * while 4 before and 6 after returns false.
     */
    public boolean isScaleDown() {

        return RedeploymentUtils.calculateSlotRequirements(to) <= RedeploymentUtils.calculateSlotRequirements(from);
    }

    @VisibleForTesting
    protected Tuple2<List<Decision>, List<ActionResult>> getDecisionActionList() {

        // Returns the live lists rather than copies, so the tuple reflects entries added later.
        return new Tuple2<>(decisionList, actionList);
    }

    @VisibleForTesting
    protected Map<Decision, ActionResult> getDecisionActionMap() {

        // Decisions are the keys, so Collectors.toMap throws IllegalStateException as soon as any
        // decision was recorded twice, such as a retried STOP_DEFAULT. It suits only runs where
        // each decision occurs once.
        return IntStream.range(0, decisionList.size()).boxed()
            .collect(Collectors.toMap(decisionList::get, actionList::get));
    }

    private CompletableFuture<String> stopWithSavepointOnMainThreadExecutor(JobID jobID, Time stopTimeout) {

        // Invokes the stop on the dispatcher executor and waits for its future inside that task.
        // Checked exceptions are wrapped, so the returned future fails with the original cause,
        // which get() raises as ExecutionException.
        return CompletableFuture.supplyAsync(() -> {
            try {
                return this.dispatcher.stopWithSavepointAndGetLocation(jobID, null,
                    SavepointFormatType.DEFAULT, TriggerSavepointMode.TERMINATE_WITH_SAVEPOINT, stopTimeout).get();
            } catch (InterruptedException | ExecutionException e) {
                throw new CompletionException(e);
            }
        }, this.dispatcherExecutor);
    }

    private CompletableFuture<Void> runJobOnMainThreadExecutor(JobGraph job, Time timeout) {

        // The future completes once the submission made on the executor has been acknowledged,
        // and fails when the dispatcher rejects it. Callers poll the job status afterwards.
        return CompletableFuture.supplyAsync(() -> this.dispatcher.submitJob(job, timeout),
            this.dispatcherExecutor).thenCompose(ack -> ack).thenAccept(ack -> { });
    }

    /**
     * Same pattern as the stop helper: the request and its wait run on the dispatcher executor,
     * and failures reach the caller as an exceptional future.
     */
    private CompletableFuture<JobStatus> requestJobStatusOnMainThreadExecutor(JobID jobId, Time timeout) {

        return CompletableFuture.supplyAsync(() -> {
            try {
                return this.dispatcher.requestJobStatus(jobId, timeout).get();
            } catch (InterruptedException | ExecutionException e) {
                throw new CompletionException(e);
            }
        }, this.dispatcherExecutor);
    }

    /**
     * Errors thrown by the cancel call itself fail the returned future, which neither caller in
     * this class waits on.
     */
    private CompletableFuture<Void> cancelJobOnMainThreadExecutor(JobID jobId, Time timeout) {

        // Unlike submission, only the call is awaited here, not the outcome of the cancellation.
        return CompletableFuture.runAsync(() -> this.dispatcher.cancelJob(jobId, timeout),
            this.dispatcherExecutor);
    }
}
