/*
 * Shows the detail screen for the equipment held in the shared Data object. A three-button tab bar
 * swaps among three section fragments, and a single module button opens or closes a dropdown.
 * onCreate builds the scheduling API from the application, reads the unit preference, sets up the
 * views and shows the first section. Whenever a fragment attaches, it becomes the data receiver
 * for each receiver interface it implements. requestFieldDecisionData and requestRootZone answer
 * that receiver from Data or from calls made through remoteApiCallScope, and they store the
 * results back into Data.
 */
package com.torvotor.valley365.activities

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem

import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager

import com.torvotor.valley365.connectors.RemoteApiBuilder
import com.torvotor.valley365.connectors.RemoteApiCallScope
import com.torvotor.valley365.connectors.SchedulingV365Api
import com.torvotor.valley365.dataobjects.Equipment
import com.torvotor.valley365.dataobjects.FieldDecision
import com.torvotor.valley365.dataobjects.FieldRootZone
import com.torvotor.valley365.fragments.DetailViewSection01Fragment
import com.torvotor.valley365.fragments.DetailViewSection02Fragment
import com.torvotor.valley365.fragments.DetailViewSection03Fragment
import com.torvotor.valley365.views.ButtonBarView
import com.torvotor.valley365.views.DropdownSelectionView

import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication
import net.renraren.wagnetmobile.utilities.AppCenterUtility
import net.renraren.wagnetmobile.views.LoadingBarView

class DetailViewActivity : DeviceActivity(), DropdownSelectionView.EventListener {

  private val _tag = DetailViewActivity::class.simpleName.toString()

  /**
   * Lazy, so each section fragment is built once and the same instance is put back each time its
   * tab is chosen.
   */
  private val section01Fragment: DetailViewSection01Fragment by lazy {
    DetailViewSection01Fragment()
  }
  private val section02Fragment: DetailViewSection02Fragment by lazy {
    DetailViewSection02Fragment()
  }
  private val section03Fragment: DetailViewSection03Fragment by lazy {
    DetailViewSection03Fragment()
  }

  /**
   * Assigned in onCreate; reading it before then throws UninitializedPropertyAccessException.
   */
  lateinit var currentUnitSystem: RenraRenApplication.unitSystemSettings
  private var schedulingV365Api: SchedulingV365Api?= null

  /**
   * Both receivers are reassigned in onAttachFragment, so they always refer to the most recently
   * attached fragment, or are null.
   */
  private var decisionDataReceiver: FieldDecisionDataReceiver? = null
  private var rootZoneReceiver: RootZoneDataReceiver? = null

  /**
   * True while the dropdown is showing; flipped by each tap on the module button.
   */
  private var moduleSelectionIsActive = false
  private val remoteApiCallScope = RemoteApiCallScope()

  /**
   * A single object shared by every instance of this activity, so its values outlive the activity.
   * Nothing in this class sets equipment; when it is null, the title falls back to "-" and both
   * request methods do nothing.
   */
  object Data {
    var equipment: Equipment?=null
    var fieldDecisionList: List<FieldDecision>?=null
    var rootZoneList: List<FieldRootZone>?=null
  }

  interface FieldDecisionDataReceiver {
    fun onFieldDecisionDataReceived(fieldDecisionList: List<FieldDecision>)
  }

  interface RootZoneDataReceiver {
    fun onRootZoneDataReceiver(fields: List<FieldRootZone>)
  }

  override fun onCreate(savedState: Bundle?) {
    super.onCreate(savedState)
    setContentView(R.layout.activity_detail_view)

    val app = application as RenraRenApplication
    // Inside apply, this is the builder, so the labelled this copies the builder's
    // schedulingV365Api into this activity's field.
    RemoteApiBuilder.apply {
      createSchedulingV365Api(app)
      this@DetailViewActivity.schedulingV365Api = this.schedulingV365Api
    }

    app.let {
      if (it != null) {
        AppCenterUtility.logEvent(appContext = it, event = getString(R.string.kPageNavigation), page = _tag)
      }
    }

    // A stored true gives METRIC. A missing key reads as false and gives ImperialUS.
    currentUnitSystem = if (PreferenceManager
            .getDefaultSharedPreferences(this)
            .getBoolean("usesMetricUnits", false)) RenraRenApplication.unitSystemSettings.METRIC
    else RenraRenApplication.unitSystemSettings.ImperialUS

    setupView()
    putSectionFragment(section01Fragment)
  }

  private fun setupView() {
    loadingBarView = findViewById<LoadingBarView>(R.id.loading_bar_view)

    findViewById<ButtonBarView>(R.id.tab_section_button).setButtons(buttons = NUM_TAB_BUTTONS)
    // The image lists are in tab-index order, so index 0 is the percent tab, 1 the graph and 2 the
    // soil graph.
    findViewById<ButtonBarView>(R.id.tab_section_button).setButtonImages(
        images = arrayListOf(R.drawable.ic_subnav_1, R.drawable.ic_subnav_2, R.drawable.ic_subnav_3),
        selectedImages = arrayListOf(R.drawable.ic_subnav_1_active, R.drawable.ic_subnav_2_active, R.drawable.ic_subnav_3_active))

    // Each button's position becomes its click index, which onTabButtonClicked maps to a section.
    findViewById<ButtonBarView>(R.id.tab_section_button).buttonArray.forEachIndexed { index, btn ->
      btn.setOnClickListener { onTabButtonClicked(index) }
    }
    findViewById<ButtonBarView>(R.id.tab_section_button).selectButtonAtIndex(index = TAB_INDEX_PERCENT)

    supportActionBar?.apply {
      title = Data.equipment?.name ?: "-"
      setDisplayHomeAsUpEnabled(true)
      setHomeButtonEnabled(true)
      elevation = 0f
    }

    setupModuleButtonView()
  }

  private fun setupModuleButtonView() {
    findViewById<ButtonBarView>(R.id.module_button_view).setButtons(buttons = 1)

    val app = application as RenraRenApplication
    val buttons = app.getButtonImagesForModule(app.selectedModule)
    findViewById<ButtonBarView>(R.id.module_button_view).setButtonImages(images = buttons[0], selectedImages = buttons[1])
    findViewById<ButtonBarView>(R.id.module_button_view).getButtonAtIndex(index = 0)?.setOnClickListener {
      // The first tap sets the flag to true and shows the selector; the next tap sets it to false
      // and hides it.
      moduleSelectionIsActive = !moduleSelectionIsActive

      when (moduleSelectionIsActive) {
        true -> showModuleSelector()
        false -> hideModuleSelector()
      }
    }

    findViewById<DropdownSelectionView>(R.id.dropdown_selection_view).setDropdownSelections(selections = app.dropdownSelectionViewModels)
    findViewById<DropdownSelectionView>(R.id.dropdown_selection_view).setDropdownEventListener(listener = this)
  }

  private fun onTabButtonClicked(index: Int) {
    findViewById<ButtonBarView>(R.id.tab_section_button).selectButtonAtIndex(index)

    // For example, index 2 gives section03 and index 1 gives section02. Index 0, or any other
    // value, gives section01.
    putSectionFragment(sectionFragment = when (index) {
      TAB_INDEX_SOIL_GRAPH -> section03Fragment
      TAB_INDEX_GRAPH -> section02Fragment
      else-> section01Fragment
    })
  }

  override fun onCreateOptionsMenu(menu: Menu): Boolean {
    menuInflater.inflate(R.menu.activity_detail_view, menu)
    return true
  }

  override fun onPrepareOptionsMenu(menu: Menu): Boolean {
    return true
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    return when(item.itemId) {
      R.id.menu_refresh_item -> {
        true
      }
      else ->  return super.onOptionsItemSelected(item)
    }
  }

  fun showModuleSelector() {
    findViewById<ButtonBarView>(R.id.module_button_view).selectButtonAtIndex(0)
    findViewById<DropdownSelectionView>(R.id.dropdown_selection_view).show(R.anim.hide_dropdown_selection_scaling)
  }

  fun hideModuleSelector() {
    val dropdownView = findViewById<DropdownSelectionView>(R.id.dropdown_selection_view)
    dropdownView.dismiss(animation = R.anim.hide_dropdown_selection_scaling)
    findViewById<ButtonBarView>(R.id.module_button_view).deselectButtonAtIndex(0)
  }

  override fun onDropdownDidDismiss() {
  }

  override fun onDropdownSelection(index: Int) {
  }

  private fun putSectionFragment(sectionFragment: Fragment) {
    // replace takes the current section out of the container, so only one section is attached at a
    // time. The newly attached fragment then passes through onAttachFragment.
    supportFragmentManager.beginTransaction().replace(R.id.detail_view_content_layout, sectionFragment).commit()
  }

  override fun onAttachFragment(fragment: Fragment) {
    // A fragment that implements only one interface sets the other receiver to null. A fragment
    // that implements both becomes both receivers.
    decisionDataReceiver = if(fragment is FieldDecisionDataReceiver) fragment else null
    rootZoneReceiver = if(fragment is RootZoneDataReceiver) fragment else null
  }

  fun requestFieldDecisionData() {
    // Cached decisions are handed out directly without a new request
    val cachedList = Data.fieldDecisionList
    // Once a list is cached, no request is made. If no receiver is attached, the cached list is
    // simply not delivered.
    if (cachedList != null) {
      decisionDataReceiver?.onFieldDecisionDataReceived(cachedList)
      return
    }
    // A null response is stored as null, so the next call makes a new request, and the receiver is
    // not called.
    Data.equipment?.let { equip ->
      remoteApiCallScope.execute(apiCall = {
        schedulingV365Api?.getFieldDecisionByEquipment(equipmentId = equip.id, equipmentType = equip.typeId)
      }, onResponse = {
        Data.fieldDecisionList = it
        it?.let {
          decisionDataReceiver?.onFieldDecisionDataReceived(it)
        }
      })
    }
  }

  fun requestRootZone() {
    // One request is made per field, with no cache check. Each non-null response overwrites
    // rootZoneList and is passed to the receiver, so the stored list is whichever response was
    // handled last.
    Data.equipment?.fields?.forEach { currentField ->
      remoteApiCallScope.execute(apiCall = {
        schedulingV365Api?.getFieldRootZone(fieldId = currentField.id.toString())
      }, onResponse = {
        Data.rootZoneList = it
        it?.let {
          rootZoneReceiver?.onRootZoneDataReceiver(it)
        }
      })
    }
  }

  override fun onDestroy() {
    // Cancels the scope that both request methods use, before the superclass tears down the
    // activity.
    remoteApiCallScope.cancel()
    super.onDestroy()
  }

  companion object {
    /**
     * This count must match the three image lists passed in setupView.
     */
    private const val NUM_TAB_BUTTONS = 3
    private const val TAB_INDEX_PERCENT = 0
    private const val TAB_INDEX_GRAPH = 1
    private const val TAB_INDEX_SOIL_GRAPH = 2
  }
}
