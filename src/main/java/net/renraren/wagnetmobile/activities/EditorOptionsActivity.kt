package net.renraren.wagnetmobile.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.activity.OnBackPressedCallback
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torvotor.valley365.activities.BaseActivity
import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.adapters.EditorOptionsAdapter
import net.renraren.wagnetmobile.dataobjects.PivotController
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.pendingCommandType

/**
 * Table options of the editor (name, direction, base rate, angle indicators, adjust entire table),
 * started by EditorActivity for result (EDITOR_OPTIONS). The table arrives as a copy in
 * app.editedTable and is edited there; the angles come in as extras and go back unchanged.
 */
class EditorOptionsActivity : BaseActivity() {
    val optionsList: RecyclerView by lazy { findViewById<RecyclerView>(R.id.editor_options_recyclerView) }
    val optionsAdapter: EditorOptionsAdapter by lazy { EditorOptionsAdapter(this) }

    var tempAngle = 0.0
    var tempAngle2 = 0.0
    var thisTableType: String? = null
    var commandType: pendingCommandType? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_editor_options)

        tempAngle = intent.getDoubleExtra("tempAngle", 0.0)
        tempAngle2 = intent.getDoubleExtra("tempAngle2", 0.0)
        thisTableType = intent.getStringExtra("thisTableType")
        commandType = intent.getSerializableExtra("commandType") as? pendingCommandType

        val app = application as RenraRenApplication
        // The editor hands its working unit over through app.tempUnit; the current unit is the
        // fallback.
        optionsAdapter.tempUnit = (app.tempUnit ?: app.currentUnit) as PivotController
        optionsAdapter.setTable(app.editedTable)

        supportActionBar?.title = getString(R.string.options_title)
        supportActionBar?.subtitle = app.editedTable?.name
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeButtonEnabled(true)

        optionsList.layoutManager = LinearLayoutManager(this)
        optionsList.adapter = optionsAdapter
        val dividerItemDecoration = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        dividerItemDecoration.setDrawable(resources.getDrawable(R.drawable.recycler_view_divider, null))
        optionsList.addItemDecoration(dividerItemDecoration)

        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                finishWithResult()
            }
        })
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finishWithResult()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * The edited table stays in app.editedTable for the editor to read back.
     */
    fun finishWithResult() {
        val app = application as RenraRenApplication
        app.editedTable = optionsAdapter.tempTable
        val data = Intent()
        data.putExtra("tempAngle", tempAngle)
        data.putExtra("tempAngle2", tempAngle2)
        setResult(Activity.RESULT_OK, data)
        finish()
    }
}
