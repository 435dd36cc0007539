/*
 * Presents a list of SelectableItem options with a Done menu action and hands the chosen item back
 * through the shared Data object rather than through an intent. A caller fills Data.itemList
 * before starting the activity and may pass a title under EXTRA_TITLE, then reads
 * Data.selectedItem after RESULT_OK. onCreate sets the layout, colours the status bar, installs
 * the toolbar and its title, and attaches the list adapter.
 */
package com.torvotor.valley365.activities

import android.app.Activity
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.WindowManager
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import com.torvotor.valley365.adapters.SelectableItem
import com.torvotor.valley365.adapters.SelectableListItemAdapter
import net.renraren.wagnetmobile.R

class ItemSelectionActivity : AppCompatActivity() {

    /**
     * Holds process-wide state, so values persist from one launch to the next until they are
     * overwritten.
     */
    object Data {
        var itemList: List<SelectableItem> = listOf()
        var selectedItem: SelectableItem? = null
    }

    /**
     * Created on first use in setupViews, so it captures whatever Data.itemList holds at that
     * moment; later reassignments of itemList do not reach it.
     */
    private val adapter by lazy {
        SelectableListItemAdapter(Data.itemList)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_item_selection)

        setupStatusBar()
        setupToolbar()
        setupViews()
    }

    private fun setupStatusBar(){
        window.run {
            // Drawing the system bar background with translucency cleared lets statusBarColor take
            // effect.
            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            statusBarColor = resources.getColor(R.color.primary_blue, null)
        }
    }

    private fun setupToolbar(){
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.apply {
            setBackgroundDrawable(ColorDrawable(resources.getColor(R.color.primary_blue, null)))
            setStackedBackgroundDrawable(ColorDrawable(resources.getColor(R.color.primary_blue, null)))
        }

        // A missing title extra becomes an empty string and leaves both title views blank; the key
        // matches EXTRA_TITLE.
        intent.getStringExtra("extra.title").orEmpty().also {
            findViewById<TextView>(R.id.text_toolbar_title).text = it
            findViewById<TextView>(R.id.text_section).text = it
        }
    }

    private fun setupViews(){
        val dividerItemDecoration = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        dividerItemDecoration.setDrawable(resources.getDrawable(R.drawable.recycler_view_divider, null))

        findViewById<RecyclerView>(R.id.options_recycler_view).run {
            addItemDecoration(dividerItemDecoration)
            adapter = this@ItemSelectionActivity.adapter
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.item_selection_activity, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId){
            R.id.menu_selection_done -> {
                // currentSelectedItem may be null when nothing was picked; it is stored as is, and
                // the result carries no intent data.
                Data.selectedItem = adapter.currentSelectedItem
                setResult(Activity.RESULT_OK)
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    companion object {
        const val EXTRA_TITLE = "extra.title"
    }
}
