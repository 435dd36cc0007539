/*
 * Lets the user pick device filter options and hands the picks back to the screen that launched
 * it. On create it copies user groups, farms and categories from the application object and
 * restores the previous selections from the launch extras. It then shows them through a
 * FilterOptionsAdapter built on this activity. Leaving through the home button writes the
 * selection fields back under the same extra keys and finishes with RESULT_OK.
 */
package net.renraren.wagnetmobile.activities

import android.app.Activity
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.MenuItem

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView

import com.torvotor.valley365.activities.BaseActivity
import com.torvotor.valley365.dataobjects.Category
import com.torvotor.valley365.dataobjects.Farm

import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.adapters.FilterOptionsAdapter
import net.renraren.wagnetmobile.dataobjects.UnitGroup
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication

class FilterOptionsActivity : BaseActivity() {
    val filterOptionsList: RecyclerView by lazy { findViewById<RecyclerView>(com.torvotor.valleythreesixfive.R.id.filter_recyclerView) }
    val filterOptionsAdapter: FilterOptionsAdapter by lazy { FilterOptionsAdapter(this) }

    var userGroups = ArrayList<UnitGroup>()
    var displayedUserGroups = ArrayList<UnitGroup>()
    var farms = ArrayList<Farm>()
    var categoriesList = ArrayList<Category>()
    var selectedDevices = 0
    /**
     * -1 is kept only when no extras arrive at all; when extras exist but lack this key, getInt
     * yields 0 instead.
     */
    var selectedFarmId = -1
    var selectedGroups = ArrayList<String>()
    var selectedFilter: RenraRenApplication.FilterOption = RenraRenApplication.FilterOption.FILTER_OPTION_ALL_DEVICES
    var selectedCategory: RenraRenApplication.DeviceCategoryFilter = RenraRenApplication.DeviceCategoryFilter.FILTER_OPTION_ALL_CATEGORIES

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Phones are locked to portrait, while tablets keep free rotation.
        if (!resources.getBoolean(R.bool.isTablet))
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        val app = application as RenraRenApplication
        userGroups = app.userGroups
        farms = app.farms
        categoriesList = app.categoriesList

        // With no extras, every selection keeps its field default. When extras exist,
        // "selectedGroups" must be among them, because the !! throws on a missing list.
        intent.extras?.let {
            selectedFarmId = it.getInt("selectedFarmId")
            selectedGroups = it.getStringArrayList("selectedGroups")!!
            // A missing or null serialized value falls back to all devices; the category filter
            // below falls back to all categories in the same way.
            selectedFilter = it.getSerializable("selectedFilter") as RenraRenApplication.FilterOption? ?:
                    RenraRenApplication.FilterOption.FILTER_OPTION_ALL_DEVICES
            selectedCategory = it.getSerializable("selectedCategoryFilter") as
                    RenraRenApplication.DeviceCategoryFilter? ?:
                    RenraRenApplication.DeviceCategoryFilter.FILTER_OPTION_ALL_CATEGORIES
        }

        // The layout must be in place before filterOptionsList is first read, since its lazy
        // findViewById can only find the view after this call.
        setContentView(R.layout.activity_filter_options)

        val action = supportActionBar!!
        action.title = getString(R.string.filter_options_title)
        action.setDisplayHomeAsUpEnabled(true)
        action.setHomeButtonEnabled(true)

        filterOptionsList.adapter = filterOptionsAdapter
        filterOptionsAdapter.setSectionNumbers()
        filterOptionsAdapter.updateDiplayedUserGroups()

        // Add lines to the group list
        val dividerItemDecoration = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        dividerItemDecoration.setDrawable(resources.getDrawable(R.drawable.recycler_view_divider, null))
        filterOptionsList.addItemDecoration(dividerItemDecoration)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Home is the only exit that returns the selections, and the event still goes on to the
        // superclass afterwards.
        if (item.itemId == android.R.id.home) {
            finishWithResult()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Writes the four selections into the launching intent itself, under the same keys onCreate
     * reads, so the caller can pass the result straight back in on the next launch.
     */
    fun finishWithResult() {
        intent.putExtra("selectedFarmId", selectedFarmId)
        intent.putStringArrayListExtra("selectedGroups", selectedGroups)
        intent.putExtra("selectedFilter", selectedFilter)
        intent.putExtra("selectedCategoryFilter", selectedCategory)

        setResult(Activity.RESULT_OK, intent)
        finish()
    }
}
