/*
 * A full-screen dialog that lists employees in a RecyclerView, with a toggleable search field, a
 * loader overlay and an error panel. Employees come from the list passed to the constructor or,
 * when none is given, from the activity-scoped SupervisorEmployeesViewModel, whose LiveData states
 * switch between loader, error and list. showEmployees turns employees into EmployeeItems, puts
 * the current user first, feeds the adapter and creates the search handler; each keystroke then
 * filters the full item list through EmployeeSearchHandler, whose callbacks update the adapter.
 * setActivity must be called before show(), because onCreate uses the activity to get the view
 * model and to observe it; dismiss detaches that observer.
 */
package com.drarifen.universal.dev2018.modules.supervisor.modals

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import com.drarifen.universal.R
import com.drarifen.universal.dev2018.controls.recyclerview.DrawerMarginDividerDecorator
import com.drarifen.universal.dev2018.controls.recyclerview.SabianRecyclerMarginTopDecorator
import com.drarifen.universal.dev2018.controls.texts.SabianCondensedText
import com.drarifen.universal.dev2018.helpers.DrarifenHelper
import com.drarifen.universal.dev2018.liveData.StateData
import com.drarifen.universal.dev2018.modules.supervisor.adapter.SupervisorListAdapter
import com.drarifen.universal.dev2018.modules.supervisor.adapter.models.EmployeeItem
import com.drarifen.universal.dev2018.modules.supervisor.operations.EmployeeSearchHandler
import com.drarifen.universal.dev2018.modules.supervisor.structures.OnSearchListener
import com.drarifen.universal.dev2018.modules.supervisor.viewModels.SupervisorEmployeesViewModel
import com.drarifen.universal.dev2018.structures.SabianEmployee
import com.drarifen.universal.dev2018.structures.SabianSurvey
import com.drarifen.universal.dev2018.structures.SabianUser
import com.drarifen.universal.dev2018.utilities.SabianUtilities
import com.gc.materialdesign.views.ButtonFlat

/**
 * The setters return this so that setActivity, setTitle and setOnClickItem can be chained before
 * show(); title and activity are only read in onCreate, so later changes have no effect.
 */
class EmployeesModal
    /*
    * @param context Required context to show the modal
    * @param list optional list of employees to show; when given, the employees
    * are not loaded through the view model.
    * */
    (context: Context, private var survey: SabianSurvey? = null, private var list: ArrayList<SabianEmployee>? = null) : Dialog(context, R.style.SabianMaterialDialog) {

  // region vars
  private lateinit var activity: AppCompatActivity
  // Captured by each EmployeeItem when showEmployees builds it, so changing it afterwards does not
  // affect items already shown.
  private var onClickItem: ((EmployeeItem) -> Unit)? = null

  private var currentUser: SabianUser? = null
  private var title: String = ""
  private var vgBodyContainer: ViewGroup? = null
  // Holds the EmployeeItems built by showEmployees, with the current user at index 0 when one
  // exists.
  private var contents: ArrayList<Any> = arrayListOf()
  // The unfiltered source that every search runs over; the adapter gets its own copy, so filtering
  // never shrinks this list.
  private var searchContents: ArrayList<Any> = arrayListOf()
  private var rclList: RecyclerView? = null
  private lateinit var searchText: EditText
  private lateinit var searchButton: ImageView
  private lateinit var viewModel: SupervisorEmployeesViewModel

  // Kept as a field so that dismiss can remove this same instance from the LiveData.
  private lateinit var observer: Observer<StateData<ArrayList<SabianEmployee>>>
  private var searchHandler: EmployeeSearchHandler? = null
  private var adapter: SupervisorListAdapter? = null
  // endregion

  // region setters
  fun setActivity(activity: AppCompatActivity): EmployeesModal {
    this.activity = activity
    return this
  }

  fun setSurvey(survey: SabianSurvey): EmployeesModal {
    this.survey = survey
    return this
  }

  fun setTitle(title: String): EmployeesModal {
    this.title = title
    return this
  }

  fun setOnClickItem(clickItem : ((EmployeeItem) -> Unit)?): EmployeesModal {
    this.onClickItem = clickItem
    return this
  }
  // endregion

  override fun onCreate(savedInstanceState: Bundle?) {
    // Must come before setContentView, because Android rejects window features requested after
    // content is added.
    this.requestWindowFeature(Window.FEATURE_NO_TITLE)
    super.onCreate(savedInstanceState)

    DrarifenHelper.initPreferences(context)
    currentUser = DrarifenHelper.getCurrentUser()

    setContentView(R.layout.supervisor_modal_employees)
    // Runs before initElements because initContent may call viewModel.load(), which needs the view
    // model and its observer already in place to show the LOADING state.
    initViewModel()
    initElements()

  }

  private fun initViewModel() {
    // Scoped to the activity, so loaded data is shared with anything else using this view model in
    // the same activity and outlives the dialog.
    viewModel = ViewModelProviders.of(activity).get(SupervisorEmployeesViewModel::class.java)
    observer = Observer { data ->
      val response = data.response
      when (data.status) {
        StateData.DataStatus.LOADING -> {
          hideError()
          showLoader("Loading employees. Please wait")
        }
        StateData.DataStatus.SUCCESS -> {
          hideLoader()
          // A successful load replaces the whole list and rebuilds the adapter and search handler.
          showEmployees(response!!.data!!)

        }
        StateData.DataStatus.ERROR -> {
          hideLoader()
          // Falls back to "Please try again" when there is no server message; the Retry button
          // simply asks the view model to load again.
          showError("Error", response?.message ?: "Please try again", "Retry") {
            viewModel.load()
          }
        }
        else -> {}
      }
    }

    // Observed with the activity as lifecycle owner, so a value the view model already holds is
    // delivered right away and the dialog may render without a new load.
    viewModel.data.observe(activity, observer)


  }

  private fun initElements() {
    vgBodyContainer = findViewById<RelativeLayout>(R.id.rll_ModalReportContainer)
    rclList = findViewById(R.id.rcl_ModalEmployee)
    searchButton = findViewById(R.id.img_ModalEmployeeSearchButton)
    searchText = findViewById(R.id.edt_ModalEmployeeSearch)

    rclList?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
    rclList?.addItemDecoration(SabianRecyclerMarginTopDecorator(context.resources.getDimensionPixelSize(R.dimen.message_margin_size)))
    rclList?.addItemDecoration(DrawerMarginDividerDecorator(context, R.drawable.sabian_list_divider))

    val mIconBack = VectorDrawableCompat.create(context.resources, R.drawable.vc_search, null)
    searchButton.setColorFilter(context.resources.getColor(R.color.outlet_list_sub_title_color))
    searchButton.setImageDrawable(mIconBack)



    // Toggles between search mode, with the field visible and the title hidden, and the reverse;
    // hiding the field does not clear its text or the filtered list.
    searchButton.setOnClickListener {
      if (searchText.visibility != View.VISIBLE) {
        searchText.visibility = View.VISIBLE
        searchText.isFocusable = true
        searchText.requestFocus()

        findViewById<SabianCondensedText>(R.id.sct_ModalReportTitle)!!.visibility = View.GONE
      } else {
        searchText.visibility = View.GONE

        findViewById<SabianCondensedText>(R.id.sct_ModalReportTitle)!!.visibility = View.VISIBLE
      }
    }

    findViewById<ButtonFlat>(R.id.btn_ModalReportCancel)!!.setOnClickListener {
      dismiss()
    }

    findViewById<SabianCondensedText>(R.id.sct_ModalReportTitle)!!.text = this.title
    // Content is set up before the search listener, but the search handler only exists once
    // showEmployees has run, so typing before employees arrive does nothing.
    initContent()
    initSearcher()
  }

  internal fun initContent() {
    // For example, a given list of three employees is shown at once and load() is never called,
    // although the view model is still observed.
    if (list != null) {
      showEmployees(list!!)
    } else {
      // An empty list is assigned before loading; a retry asks the view model to load again
      // directly.
      list = ArrayList()
      viewModel.load()
    }
  }

  internal fun showEmployees(customers: ArrayList<SabianEmployee>) {
    contents = ArrayList()

    customers.forEach {
      val item = EmployeeItem(it, onClickItem)
      contents.add(item)
    }

    DrarifenHelper.initPreferences(context)
    val currentUser = DrarifenHelper.getCurrentUser()
    // The logged-in user is wrapped and inserted first with the current-user flag, so three
    // employees give four rows; with a user present the list is never empty, so the "0 results"
    // error shows only when there is neither a user nor any employee.
    if (currentUser != null) {
      val employee = SabianEmployee(currentUser)
      val item = EmployeeItem(employee, onClickItem).setIsCurrentUser(true)
      contents.add(0, item)
    }

    searchContents = ArrayList()
    searchContents.addAll(contents)
    // A new adapter replaces the old one on every call, so a reload discards any filtered view.
    adapter = SupervisorListAdapter()
    adapter!!.submitList(searchContents.toMutableList())
    rclList?.adapter = adapter

    if (contents.isEmpty()) {
      showError("0 results", "No employees found")
    }

    // Recreated on each call, so searches after a reload use the new handler.
    initSearchHandler()
  }


  private fun initSearcher() {
    searchText.addTextChangedListener(object : TextWatcher {
      override fun afterTextChanged(s: Editable) {}
      override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
      // Every text change searches the full searchContents with the whole current text, not just
      // the typed character.
      override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        searchItems(searchText.text.toString())
      }
    })
  }

  private fun initSearchHandler() {
    searchHandler = EmployeeSearchHandler(object : OnSearchListener {
      override fun onSearching() {
        hideError()
        showLoader("Searching employees")
      }

      override fun onSearched(newList: ArrayList<Any>) {
        hideLoader()
        // Only the adapter's list is replaced; clearing the query later searches the full
        // searchContents again.
        this@EmployeesModal.adapter!!.submitList(newList)

        if (newList.isEmpty()) {
          showError("0 results found", "No results found")
        }
      }

      override fun onCancel() {
        hideLoader()
      }
    })
  }

  private fun searchItems(query: String) {
    searchHandler?.search(searchContents, query)
  }

  override fun show() {
    // Current attributes are copied before super.show() and applied after it, with both sizes set
    // to MATCH_PARENT to make the dialog fill the screen.
    val params = WindowManager.LayoutParams()
    params.copyFrom(window!!.attributes)
    params.width = WindowManager.LayoutParams.MATCH_PARENT
    params.height = WindowManager.LayoutParams.MATCH_PARENT
    super.show()
    // Clearing these flags lets the dialog window take focus and use the soft keyboard for the
    // search field.
    window!!.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM or WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
    window!!.attributes = params
    window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

    val animation = AnimationUtils.loadAnimation(context, R.anim.modal_popup_show)
    // The container is set by initElements, which super.show() has already reached through
    // onCreate on the first show.
    vgBodyContainer!!.startAnimation(animation)
  }

  // Loader and error panel are kept mutually exclusive: each show method hides the other.
  internal fun showLoader(text: String = "Loading...") {
    hideError()
    findViewById<RelativeLayout>(R.id.rll_ModalLoaderContainer)!!.visibility = View.VISIBLE
    findViewById<SabianCondensedText>(R.id.sct_ModalLoaderText)!!.text = text
  }

  internal fun hideLoader() {
    findViewById<RelativeLayout>(R.id.rll_ModalLoaderContainer)!!.visibility = View.GONE
  }

  internal fun showError(title: String, message: String, retryText: String? = null,
                         retryAction: (() -> Unit)? = null) {
    hideLoader()
    findViewById<RelativeLayout>(R.id.ll_ModalFailedContainer)!!.visibility = View.VISIBLE

    val imgAvatar  = findViewById<ImageView>(R.id.img_ModalFailed)
    // The error icon is set only the first time, while the image still has no drawable.
    if (imgAvatar.drawable == null) {
      val mIconBack = VectorDrawableCompat.create(imgAvatar.context.resources, R.drawable.vc_error_outline_24dp, null)
      imgAvatar.setColorFilter(ContextCompat.getColor(imgAvatar.context, R.color.outlet_list_title_color))
      imgAvatar.setImageDrawable(mIconBack)
    }

    findViewById<SabianCondensedText>(R.id.sct_ModalFailedText)!!.text ="$title \n $message"
    val btnRetry =  findViewById<ButtonFlat>(R.id.btn_ModalErrorButtonRetry)
    // With neither text nor action, as in "0 results", the button is hidden; the ERROR state
    // passes both, so "Retry" is shown and reloads.
    btnRetry.visibility = if (retryText == null && retryAction == null) View.GONE else View.VISIBLE
    if (retryText != null) {
      btnRetry.text = retryText
    }

    if (retryAction != null) {
      btnRetry.setOnClickListener { retryAction() }
    }
  }

  internal fun hideError() {
    findViewById<RelativeLayout>(R.id.ll_ModalFailedContainer)!!.visibility = View.GONE
  }

  override fun dismiss() {
    // Without this, the activity-bound observer would keep updating this dialog's views after it
    // is dismissed.
    viewModel.data.removeObserver(this.observer)
    SabianUtilities.WriteLog("Observer removed buddy")
    super.dismiss()
  }


}
