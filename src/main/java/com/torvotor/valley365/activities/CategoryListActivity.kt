/*
 * Shows a vertical, divider-separated list of device categories and hands a category filter back
 * to the activity that launched it. On creation it reads the current filter from the launch
 * intent, falling back to all categories, then builds the list views. Pressing the action bar's up
 * button returns that filter as an OK result and closes the screen.
 */
package com.torvotor.valley365.activities

import android.app.Activity
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.MenuItem

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.torvotor.valley365.adapters.CategoryListAdapter
import com.torvotor.valley365.dataobjects.Category

import java.util.ArrayList

import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.DeviceCategoryFilter

class CategoryListActivity : BaseActivity() {

    /**
     * Travels in and out under the same "selectedCategory" extra key, so the caller sends and
     * reads the filter with one key.
     */
    var selectedCategory: DeviceCategoryFilter = DeviceCategoryFilter.FILTER_OPTION_ALL_CATEGORIES
    lateinit var categoriesList: ArrayList<Category>
    lateinit var categoryListAdapter: CategoryListAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Only phones are locked to portrait; layouts with isTablet set keep free rotation.
        if (!resources.getBoolean(R.bool.isTablet)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        setContentView(R.layout.activity_group_list)
        // The `!!` throws if the theme provides no support action bar.
        val actionBar = this.supportActionBar!!
        actionBar.title = getString(R.string.category_title)
        actionBar.setDisplayHomeAsUpEnabled(true)
        actionBar.setHomeButtonEnabled(true)

        val extras = intent.extras
        extras?.let {
            // A missing or null extra keeps the all-categories default.
            selectedCategory = extras.getSerializable("selectedCategory") as DeviceCategoryFilter? ?: DeviceCategoryFilter.FILTER_OPTION_ALL_CATEGORIES
        }

        // The cast throws ClassCastException unless the application class is RenraRenApplication.
        categoriesList = (this.application as RenraRenApplication).getCategoriesList()

        initViews()
    }

    private fun initViews() {
        val recyclerView = findViewById<RecyclerView>(R.id.groups_recyclerView)
        val gridLayoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        recyclerView.layoutManager = gridLayoutManager

        val dividerItemDecoration = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        dividerItemDecoration.setDrawable(resources.getDrawable(R.drawable.recycler_view_divider, null))
        recyclerView.addItemDecoration(dividerItemDecoration)

        categoryListAdapter = CategoryListAdapter(this)
        recyclerView.adapter = categoryListAdapter
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when(item.itemId) {
            // The result is set and finish called before the event passes to super.
            android.R.id.home -> finishWithResult()
        }
        return super.onOptionsItemSelected(item)
    }

    fun finishWithResult() {
        // Reusing the launch intent also sends its other extras back to the caller.
        val returnIntent = intent
        returnIntent.putExtra("selectedCategory", selectedCategory)
        setResult(Activity.RESULT_OK, returnIntent)
        finish()
    }
}
