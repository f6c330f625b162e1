/*
 * Adds an employee and check-type picker to the attendance modal, and keeps the payload's
 * attendance record in step with what the user picks. Each update stores the broadcast payload and
 * loads the signed-in user from preferences. It builds the picker view only for the
 * after-load-modal action. The two property setters write each pick into the attendance and
 * retitle the modal. The inflated view goes in at the top of the modal body and is removed again
 * in deInit.
 */
package com.drarifen.universal.dev2018.modules.supervisor.observers

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.widget.LinearLayout

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders

import com.drarifen.universal.R
import com.drarifen.universal.dev2018.broadcasters.ActionAttendance
import com.drarifen.universal.dev2018.broadcasters.structures.SabianObserver
import com.drarifen.universal.dev2018.controls.SabianButtonText
import com.drarifen.universal.dev2018.helpers.DrarifenHelper
import com.drarifen.universal.dev2018.modals.SabianListModal
import com.drarifen.universal.dev2018.modules.supervisor.adapter.models.EmployeeItem
import com.drarifen.universal.dev2018.modules.supervisor.modals.EmployeesModal
import com.drarifen.universal.dev2018.modules.supervisor.viewModels.SupervisorEmployeesViewModel
import com.drarifen.universal.dev2018.structures.SabianEmployee
import com.drarifen.universal.dev2018.structures.SabianUser

import java.util.Observable

class AttendanceObserver : SabianObserver() {
	private var payload: ActionAttendance.Payload? = null
	private var currentUser: SabianUser? = null
	private var selectEmployeeView: View? = null
	private var employees: ArrayList<SabianEmployee>? = null

	/**
	 * Assigning a value also writes an employee ID into the current payload's attendance, where -1
	 * stands for the current user. Null gives -1, a userID of "42" gives 42, and a userID that
	 * does not parse as a Long also falls back to -1.
	 */
	private var selectedEmployee: SabianEmployee? = null
		set(value) {
			if (value == null)
				payload?.attendance?.employeeID = -1
			else
				payload?.attendance?.employeeID = value.userID.toLongOrNull() ?: -1
			field = value
		}

	/**
	 * Only a non-null value reaches the payload. A value of 2 titles the modal and its okay button
	 * "Check Out", and any other number, including 1, gives "Check In".
	 */
	private var selectedType: Int? = null
		set(value) {
			if (value != null) {
				payload?.attendance?.setCheckType(value)
				val attendanceType = if (value == 2) "Check Out" else "Check In"
				payload?.modal?.setTitle(attendanceType)
				payload?.modal?.setOkayButtonText(attendanceType)
			}
			field = value
		}

	override fun update(o: Observable?, arg: Any?) {
		// The payload is taken from arg, so a broadcast whose arg is not an
		// ActionAttendance.Payload fails this cast.
		payload = arg as ActionAttendance.Payload
		DrarifenHelper.initPreferences(payload!!.activity as Context)

		currentUser = DrarifenHelper.getCurrentUser()

		if (payload!!.actionType == ActionAttendance.TYPE_ACTION_AFTER_LOAD_MODAL)
			initView()
	}

	private var viewModel: SupervisorEmployeesViewModel? = null

	private fun initView() {
		// Going through the setter applies the payload's own check type and modal title before the
		// view is built.
		selectedType = payload!!.attendanceType

		if(viewModel == null){
			viewModel = ViewModelProviders.of(payload!!.activity as FragmentActivity).get(SupervisorEmployeesViewModel::class.java)
		}

		selectEmployeeView = LayoutInflater.from(payload!!.activity as Context).inflate(R.layout.supervisor_layout_attendance_select_user, null)

		val loader = selectEmployeeView!!.findViewById<LinearLayout>(R.id.ll_SupervisorAttendanceUserLoader)
		val container = selectEmployeeView!!.findViewById<LinearLayout>(R.id.ll_SupervisorAttendanceContainer)

		val showLoader = {
			loader.visibility = VISIBLE
			container.visibility = GONE
		}

		val hideLoader = {
			loader.visibility = GONE
			container.visibility = VISIBLE
		}

		// Index 0 puts the picker above anything the modal body already holds.
		payload?.modalView?.body?.addView(selectEmployeeView, 0)
		// The fields outlive each payload, so a pick made under an earlier broadcast is copied
		// into this payload's attendance here. The setter only wrote to the payload that was
		// current when the pick was made.
		if (selectedEmployee != null) payload!!.attendance.employeeID = selectedEmployee!!.userID.toLongOrNull() ?: -1
		if (selectedType != null) payload!!.attendance.setCheckType(selectedType!!)

		val sbtSupervisorAttendanceUser = selectEmployeeView!!.findViewById<SabianButtonText>(R.id.sbt_SupervisorAttendanceUser)
		// Shown while no employee is picked, which matches the -1 employee ID standing for the
		// signed-in user.
		val defaultTitle = "${(currentUser?.names ?: null)} - You"
		sbtSupervisorAttendanceUser.text = "Employee : ${(selectedEmployee?.names ?: defaultTitle)}"
		sbtSupervisorAttendanceUser.setOnClickListener(object : View.OnClickListener {
			override fun onClick(view: View?) {
				// Held in a variable so the item callback can dismiss the modal it belongs to
				var slModal: EmployeesModal? = null
				slModal = EmployeesModal(payload!!.activity as Context)
					.setTitle("Select Employee")
					.setActivity(payload!!.activity)
					.setOnClickItem { employee: EmployeeItem ->
						if (employee.isCurrentUser) {
							// Picking the current user clears the selection, which resets the
							// attendance's employee ID to -1.
							selectedEmployee = null
							sbtSupervisorAttendanceUser.setText("Employee : $defaultTitle")
						} else {
							selectedEmployee = employee.employee
							sbtSupervisorAttendanceUser.setText("Employee : ${selectedEmployee!!.description}")
						}

						slModal!!.dismiss()
					}

				slModal!!.show()
			}

		})

		val sbtAttendanceType = selectEmployeeView!!.findViewById<SabianButtonText>(R.id.sbt_SupervisorAttendanceType)
		if (selectedType != null)
			// Only 1 shows "Check In" here, and any other number shows "Check Out".
			sbtAttendanceType.text = if (selectedType == 1) "Check In" else "Check Out"
		sbtAttendanceType.setOnClickListener(object : View.OnClickListener {
			override fun onClick(view: View?) {
				val slModal = SabianListModal(payload!!.activity as Context)
					.setTitle("Select Type")
					.setEnableSearch(false)

				slModal.addListItem(SabianListModal.ListItem("Check In").setValue(1))
				slModal.addListItem(SabianListModal.ListItem("Check Out").setValue(2))

				slModal.setOnListItemSelectedListener { listItem: SabianListModal.ListItem, sabianListModal: SabianListModal ->
					selectedType = listItem.value as Int
					sbtAttendanceType.setText(listItem.title)
				}

				slModal.show()
			}

		})
	}

	override fun deInit(context: Context?) {
		super.deInit(context)

		// Takes back the picker view that initView added to the modal body.
		payload?.modalView?.body?.removeView(selectEmployeeView)
	}

	override fun getID(): String {
		return this.javaClass.toString()
	}
}
