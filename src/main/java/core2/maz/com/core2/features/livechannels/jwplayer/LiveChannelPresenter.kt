/*
 * Polls a live-stream status URL on a repeating Timer and reports each result to
 * liveChannelInterface as active, with the current event, or inactive. startLiveChannelPolling
 * schedules ticks that post sendLiveChannelPollingRequest back to the starting thread. Each
 * successful response may switch POLLING_PERIOD to the provider's active or idle refresh time, and
 * a switch restarts the timer through cancelLiveChannelTimer. isPollingRunning tracks whether a
 * schedule is live.
 */
package core2.maz.com.core2.features.livechannels.jwplayer

import android.os.Handler
import android.util.Log
import core2.maz.com.core2.data.api.mazapiclient.MazConnectAPICallback
import core2.maz.com.core2.data.api.mazapiclient.MazConnectAPIClient
import core2.maz.com.core2.data.api.responsemodel.LiveStreamProvider
import core2.maz.com.core2.utills.AppUtils
import java.util.Timer
import java.util.TimerTask

class LiveChannelPresenter(val liveChannelInterface: LiveChannelInterface) {
    lateinit var liveChannelTimer: Timer
    lateinit var doAsynchronousTask: TimerTask
    private var DELAY= 0
    /**
     * Milliseconds; the provider's refresh times are in minutes and are multiplied by 60000.
     */
    private var POLLING_PERIOD = 60000
    private var isPollingRunning=false
    internal fun sendLiveChannelPollingRequest(liveStreamProvider: LiveStreamProvider){
        Log.d("JWPlayer","JWPlayerPollingRequest: ")
        MazConnectAPIClient.getRequest().sendLiveChannelPollingRequest(liveStreamProvider.url)
            .enqueue(object : MazConnectAPICallback<LiveChannelResponse>(){
                override fun onSuccess(response: LiveChannelResponse) {
                    response.let { data ->
                        if(!AppUtils.isEmpty(data)) {
                            val status = data.status == "active"
                            // Restart the timer whenever the refresh period for the current state changes
                            if (status) {
                                liveChannelInterface.liveStreamActive(data.current_event)
                                // Example: an activeRefreshTime of 2 gives 120000. The timer is
                                // rebuilt only when that value differs from the current period,
                                // and because DELAY is zero a rebuild polls again at once.
                                if (POLLING_PERIOD != liveStreamProvider.activeRefreshTime!! * 60000) {
                                    POLLING_PERIOD = liveStreamProvider.activeRefreshTime!! * 60000
                                    cancelLiveChannelTimer()
                                    startLiveChannelPolling(liveStreamProvider, POLLING_PERIOD)
                                }
                            } else {
                                liveChannelInterface.liveStreamInActive()
                                if (POLLING_PERIOD != liveStreamProvider.idleRefreshTime!! * 60000) {
                                    POLLING_PERIOD = liveStreamProvider.idleRefreshTime!! * 60000
                                    cancelLiveChannelTimer()
                                    startLiveChannelPolling(liveStreamProvider, POLLING_PERIOD)
                                }
                            }
                        }
                    }
                }

                // A failure keeps the current schedule, and the next tick retries.
                override fun onError(error: String) {

                }
            })
    }
    fun startLiveChannelPolling(liveStreamProvider: LiveStreamProvider, pollingTime: Int) {
        // Zero picks the idle refresh time; otherwise the period already held in POLLING_PERIOD is
        // scheduled.
        if(pollingTime==0){
            POLLING_PERIOD = liveStreamProvider.idleRefreshTime!!*60000
        }
        isPollingRunning=true
        // The Handler binds to the calling thread's looper, so the requests run on that thread
        // instead of on the Timer thread.
        val handler = Handler()
        liveChannelTimer = Timer()
        doAsynchronousTask = object : TimerTask() {
            override fun run() {
                handler.post { sendLiveChannelPollingRequest(liveStreamProvider) }
            }
        }
        liveChannelTimer.schedule(doAsynchronousTask, DELAY.toLong(), POLLING_PERIOD.toLong())
    }
    fun cancelLiveChannelTimer() {
        // The isInitialized guards let this run before any start without throwing.
        if(this::doAsynchronousTask.isInitialized) {
            doAsynchronousTask.cancel();
        }
        if(this::liveChannelTimer.isInitialized)
        {
            liveChannelTimer.cancel()
            liveChannelTimer.purge()
        }
        isPollingRunning=false

    }
    fun isLiveChannelTimerInitialised(): Boolean {
        return isPollingRunning
    }
}
