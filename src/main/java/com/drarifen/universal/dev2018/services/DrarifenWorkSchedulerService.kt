/*
 * Runs an every-minute background check that checks the logged-in user out automatically once the
 * company's flexible stop time is reached. onStartCommand creates one shared scheduled executor,
 * kept in the companion so that later starts reuse it, and keeps the foreground notification up.
 * On each tick, attemptAutoCheckOut builds today's start and stop times and compares them with the
 * current time. When a check out is due, doAutoCheckOut writes a check-out attendance, stores a
 * summary option, queues an offline action, notifies the user and posts a WorkScheduleEvent. A
 * successful check out stops the service, and onDestroy then shuts the executor down and clears
 * it.
 */
package com.drarifen.universal.dev2018.services

import android.app.Service
import android.content.Intent
import android.os.IBinder

import com.drarifen.universal.R
import com.drarifen.universal.dev2018.features.workScheduler.AutoCheckOut
import com.drarifen.universal.dev2018.helpers.DrarifenHelper
import com.drarifen.universal.dev2018.helpers.DrarifenOfflineHelper
import com.drarifen.universal.dev2018.operations.NortatraOptions
import com.drarifen.universal.dev2018.operations.NortatraSystem
import com.drarifen.universal.dev2018.structures.SabianAttendance
import com.drarifen.universal.dev2018.structures.SabianCompany
import com.drarifen.universal.dev2018.structures.SabianUser
import com.drarifen.universal.dev2018.utilities.SabianUtilities

import java.util.Calendar
import java.util.Date
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

import org.greenrobot.eventbus.EventBus
import org.joda.time.DateTime

class DrarifenWorkSchedulerService : DrarifenService() {

    private var currentUser: SabianUser? = null
    private var company: SabianCompany? = null

    private fun startNotification() {
        this.startNotification(INTENT_WORK_SCHEDULER_NOTIFICATION, "Work Scheduler", "Drarifen work scheduler is running")
    }

    private fun stop() {
        stopNotification()
        stopSelf()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int
    {
        // NortatraOptions is initialised only here, yet doAutoCheckOut writes to it from the
        // scheduler thread.
        NortatraOptions.init(applicationContext)
        initScheduler()
        this.startNotification()


        SabianUtilities.WriteLog("WKSH : The work schedule service has been initialized")
        return Service.START_STICKY
    }

    /**
     * Does nothing without a logged-in user or when a scheduler already exists. Because the
     * executor is static, a repeated onStartCommand or a new service instance adds no second
     * repeating task. The first run starts immediately and then repeats every INTERVAL_SCHEDULER
     * minutes.
     */
    private fun initScheduler() {
        if (!DrarifenHelper.userIsLoggedIn()) {
            SabianUtilities.WriteLog("WKSH : No need for scheduler service since no user is logged in")
            return
        }

        if (reminderScheduler != null)
        {
            return
        }

        reminderScheduler = Executors.newScheduledThreadPool(CORE_POOL_SIZE)
        reminderScheduler?.scheduleAtFixedRate({
            // Exceptions are caught inside the task because an exception escaping a
            // scheduleAtFixedRate task cancels all of its later runs.
            try {
                this.attemptAutoCheckOut()
            } catch (exception: Exception) {
                SabianUtilities.WriteLog("WKSH : Error occurred while handling ${exception.message}")
                exception.printStackTrace()
            }
        }, 0, INTERVAL_SCHEDULER, TimeUnit.MINUTES)
    }

    @Synchronized
    private fun attemptAutoCheckOut() {
        // The user and company fields are reloaded on every tick, and doAutoCheckOut and
        // buildAttendance read those fields rather than loading their own.
        DrarifenHelper.initPreferences(applicationContext)
        DrarifenNotifyHelper.init(applicationContext)
        DrarifenOfflineHelper.init(applicationContext)

        this.currentUser = DrarifenHelper.getCurrentUser()
        this.company = this.currentUser?.company
        // Falls back to 2 minutes when the company supplies no value.
        val maximumMinuteLateness = this.company?.maximumMinuteLateness ?: 2
        var hasEditedCompanyFormat = false

        // The test only asks whether the call produced a value, so with no user or no company the
        // tick ends here.
        if (this.company?.hasWorkingHours() != null) {
            hasEditedCompanyFormat = true
        }


        if (!hasEditedCompanyFormat) {
            SabianUtilities.WriteLog("WKSH : The company has no working hours specified")
            return
        }

        val flexibleStartTime = this.company?.getFlexibleStartTime(applicationContext)
        val flexibleStopTime = this.company?.getFlexibleStopTime(applicationContext)

        if (flexibleStopTime == null) {
            SabianUtilities.WriteLog("WKSH : No flexible stop time could be identified")
            return
        }

        // Gives today's date in the default time zone with the stop hour and minute and zeroed
        // seconds and milliseconds; a stop time of 17:00 gives today at 17:00:00.000.
        val stopTimeCalendar = Calendar.getInstance()
        stopTimeCalendar.set(Calendar.HOUR_OF_DAY, flexibleStopTime.hourOfDay)
        stopTimeCalendar.set(Calendar.MINUTE, flexibleStopTime.minuteOfHour)
        stopTimeCalendar.set(Calendar.SECOND, 0)
        stopTimeCalendar.set(Calendar.MILLISECOND, 0)

        val stopAttendanceTime: Date = stopTimeCalendar.time

        val stopAttendanceDateTime = DateTime(stopAttendanceTime)

        // The start time is built the same way and is only passed through to the stored summary.
        val startTimeCalendar = Calendar.getInstance()
        startTimeCalendar.set(Calendar.HOUR_OF_DAY, flexibleStartTime!!.hourOfDay)
        startTimeCalendar.set(Calendar.MINUTE, flexibleStartTime.minuteOfHour)
        startTimeCalendar.set(Calendar.SECOND, 0)
        startTimeCalendar.set(Calendar.MILLISECOND, 0)

        val startAttendanceTime: Date = startTimeCalendar.time

        val startAttendanceDateTime = DateTime(startAttendanceTime)

        val currentDateTime: DateTime = SabianUtilities.getCurrentTimeZoneDateTimeWithHoursAndMinutes()

        SabianUtilities.WriteLog("WKSH : The attendance stopping time is $stopAttendanceDateTime and the current time is $currentDateTime")

        // isEqual compares exact instants, so the on-time branch fires only when the current time
        // is the stop instant to the millisecond.
        when {

            currentDateTime.isBefore(stopAttendanceDateTime) -> {
                SabianUtilities.WriteLog("WKSH : No need to do auto check out since it's not yet time")
                return
            }
            currentDateTime.isEqual(stopAttendanceDateTime) -> {
                SabianUtilities.WriteLog("WKSH : Time to stop the current attendance session. Doing auto check out")
                doAutoCheckOut(startAttendanceDateTime, stopAttendanceDateTime)
                return
            }
            currentDateTime.isAfter(stopAttendanceDateTime) -> {
                SabianUtilities.WriteLog("WKSH : We are late in trying to stop the current attendance session. Attempting to do auto check out")
                // With fixed working hours, any late tick checks out. Otherwise a late check out
                // happens only if the stop time lies between 1 and maximumMinuteLateness whole
                // minutes before now.
                val canDo = if (this.company!!.hasFixedWorkingHours){
                    this.doAutoCheckOut(startAttendanceDateTime, stopAttendanceDateTime)
                    true

                }else{
                    var checkedOut = false

                    // Example with stop 17:00, lateness 2 and current 17:02: i=1 gives 17:01, i=2
                    // gives 17:00 and matches, so it checks out. At 17:03 no step matches and
                    // canDo is false.
                    for (i in 1..maximumMinuteLateness) {

                        val newDateTime = currentDateTime.minusMinutes(i)

                        SabianUtilities.WriteLog("WKSH : Late Trying to checkout for $newDateTime")

                        if (newDateTime.isEqual(stopAttendanceDateTime)) {
                            // Conditions to perform check out
                            SabianUtilities.WriteLog("WKSH : Late Checking out for $newDateTime")
                            doAutoCheckOut(startAttendanceDateTime, stopAttendanceDateTime)
                            checkedOut = true
                            break
                        }
                    }
                    checkedOut
                }

                SabianUtilities.WriteLog("WKSH : Late auto check out done status is ${if (canDo) "true" else "false" }")

            }
        }


        return
    }

    private fun doAutoCheckOut(startWorkDateTime: DateTime?, stopWorkDateTime: DateTime)
    {

        // Any exception in this block is logged and dropped, so a failed attempt leaves the
        // service and its scheduler running for later ticks.
        try {

                SabianUtilities.WriteLog("WKSH : Attempting to check if user has a check out")

                val attendances = this.currentUser?.getAttendances(applicationContext, true)


                SabianUtilities.WriteLog("WKSH : Total attendance records ${attendances?.size}")

                if (attendances == null){
                    SabianUtilities.WriteLog("WKSH : User has null attendance records so no need for auto check out")
                    return
                }

                if (attendances.isEmpty()){

                    SabianUtilities.WriteLog("WKSH : User has 0 attendance records so no need for auto check out")
                    return
                }

                // The first element is treated as the latest record. A check out is written only
                // when that record is a check in and is not a check out.
                val latestAttendance = attendances.get(0)
                val isNotCheckIn = latestAttendance.isCheckOut() || !latestAttendance.isCheckIn()

                if (isNotCheckIn){
                    SabianUtilities.WriteLog("WKSH : The last attendance for the user was not a check in thus no need for auto check out")
                    return
                }

                // Builds a check-out record of type 2, stamped with the current time and the
                // current coordinates.
                val attendance = this.buildAttendance()

                attendance.create(false, false)

                // The JSON summary holds the stop time, the company's working hours and the start
                // time, and canProceedAutoCheckOut reads it back under the same key.
                val summary = SabianUtilities.GetStandardGson().toJson(AutoCheckOut(stopWorkDateTime.toString(), this.company?.workingHours!!).setStartWorkingTime(startWorkDateTime?.toString()))

                NortatraOptions.addOption(LAST_AUTO_CHECKOUT_SUMMARY_KEY, summary, true)

                SabianUtilities.WriteLog("WKSH : The last auto check out record has been recorded $summary")

                // | USER ATTENDANCE DATABASE REFINEMENTS |

                var currentUser = DrarifenHelper.getCurrentUser()

                // Inserts the new record at the front, matching the first-is-latest order read
                // above.
                currentUser?.getAttendances(applicationContext, false)?.add(0, attendance)


                // | DATABASE STORAGE ENDS HERE |

                // | PERFORM ONLINE OPERATIONS |

                DrarifenOfflineHelper.addOfflineAction(applicationContext, "CheckOut", attendance)

                // Display notification:

                DrarifenNotifyHelper.notify(NOTIFICATION_ID_AUTO_CHECKOUT, this.getString(R.string.not_auto_check_out_title), this.getString(R.string.not_auto_checkout_message), true, true)

                SabianUtilities.WriteLog("WKSH : The attendance has been created successfully and auto check out completed")

                // Starts the offline sync service only when DrarifenSyncService reports no online
                // sync in progress.
                if (!DrarifenSyncService.isSyncingToOnline())
                {
                    DrarifenServices.startOfflineSyncService(applicationContext)
                }

                EventBus.getDefault().post(WorkScheduleEvent(attendance))

           // Stopping the service leads to onDestroy, which shuts the shared scheduler down, so no
           // more ticks run after a successful check out.
           this.stopSelf()

        }catch (e: Exception){
            SabianUtilities.WriteLog("WKSH : Could not create attendance thus could not do auto check out ${e.message}")

            return
        }

        return
    }

    /**
     * Posted on the default EventBus and carries the newly created check-out attendance.
     */
    class WorkScheduleEvent(var attendance: SabianAttendance)

    /**
     * Returns false only when a stored summary's end working time equals maxWorkDateTime and its
     * checkout time differs from currentTime. A missing summary or a parse error returns true.
     * Example: a stored end of 17:00 and checkout of 17:00, checked against 17:00 and 17:01, gives
     * false.
     */
    private fun canProceedAutoCheckOut(maxWorkDateTime: DateTime, currentTime: DateTime): Boolean
    {
        try {
            val summary = NortatraOptions.getOption(LAST_AUTO_CHECKOUT_SUMMARY_KEY)

            if (summary != null) {

                val autoCheckoutObject = SabianUtilities.GetStandardGson().fromJson(summary, AutoCheckOut::class.java)
                val checkoutDateTime = autoCheckoutObject.getLastCheckoutTime()
                val endWorkingTime = autoCheckoutObject.getEndWorkingTime()
                val isCheckedOut = checkoutDateTime.isEqual(currentTime)
                val isEqualOperation = endWorkingTime.isEqual(maxWorkDateTime)


                SabianUtilities.WriteLog("WKSH The check out time equal is %b and checked out status %b".format(isEqualOperation, isCheckedOut))

                if (isEqualOperation && !isCheckedOut) {
                    SabianUtilities.WriteLog("WKSH The end work time is equal and has not been checked out".format(endWorkingTime))
                    return false
                }

                return true


            } else {
                SabianUtilities.WriteLog("WKSH : The last auto check out could not be obtained from an empty option string")
                return true
            }

        } catch (exception: Exception) {
            SabianUtilities.WriteLog("WKSH : The last auto check out could not be obtained ${exception.message}")
            exception.printStackTrace()
        }

        return true
    }

    // Attendance type 1 is a check in, 2 is a check out
    private fun buildAttendance(attendanceType: Int = 2): SabianAttendance {

        val attendance = SabianAttendance(applicationContext)


        // | ATTENDANCE PROPERTY DEFINITION AND STORAGE |
        try {
            // A missing user or ID gives -1. If a conversion throws, the exception is printed and
            // the ID fields that follow are left unset by this block.
            attendance.UserID = this.currentUser?.userID?.toLong()?: -1
            attendance.companyID = this.currentUser?.companyID?.toLong() ?: -1


        } catch (exception: Exception) {
            exception.printStackTrace()
        }

        attendance.setCheckType(attendanceType)

        attendance.checkTime = NortatraSystem.getCurrentDateString(true)
        // With no coordinates map the record is stamped 0.0, 0.0. A map that lacks either key
        // throws, doAutoCheckOut catches it, and no check out is written.
        var coordinates = DrarifenHelper.getCurrentCoordinates()
        var latitude = 0.0
        var longitude = 0.0

        if (coordinates != null) {
            longitude = coordinates["longitude"] ?: throw NullPointerException()
            latitude = coordinates["latitude"] ?: throw NullPointerException()
        }

        attendance.latitude = latitude
        attendance.longitude = longitude

        // Both flags follow the requested type through SabianAttendance's constants, so exactly
        // one of them can be true for a matching type.
        attendance.isCheckIn = (attendanceType == SabianAttendance.TYPE_CHECK_IN)
        attendance.isCheckOut = (attendanceType == SabianAttendance.TYPE_CHECK_OUT)
        attendance.isOffline = true


        return attendance
    }

    /**
     * Shutdown errors are ignored. The finally block always clears the static scheduler, so the
     * next onStartCommand can create a fresh one, and it always removes the notification.
     */
    override fun onDestroy() {
        try
        {
            reminderScheduler?.shutdown()

        }catch (exception: Exception){

        }finally {
            reminderScheduler = null
            this.stopNotification()
            super.onDestroy()
        }

    }

    override fun onBind(p0: Intent?): IBinder? {
        return null
    }


    companion object {

        /**
         * Static, so it outlives individual service instances and marks whether a repeating task
         * already exists.
         */
        @JvmStatic
        var reminderScheduler: ScheduledExecutorService? = null
        private const val INTENT_WORK_SCHEDULER_NOTIFICATION = 800089

        /**
         * Thread count of the executor, though only one repeating task is scheduled on it.
         */
        const val CORE_POOL_SIZE = 10

        const val LAST_AUTO_CHECKOUT_SUMMARY_KEY = "AutoLastAutoCheckOutSummary"

        const val NOTIFICATION_ID_AUTO_CHECKOUT = 10298283

        /**
         * Period between ticks, in the minutes unit passed to scheduleAtFixedRate.
         */
        const val INTERVAL_SCHEDULER = 1L
    }


}
