/*
 * Lets the user set up a timed command for one unit group and passes it on to
 * GroupCmdSummaryActivity. onCreate fetches the group from the application by the
 * "groupIndexSelection" extra and hands it to GroupCmdSetupAdapter, which holds the command being
 * edited. The menu's next item reads the adapter's group and current command. It then copies each
 * command field into its own extra on a new intent. The adapter must have its group set in
 * onCreate before next is pressed, or the non-null assertion there throws.
 */
package com.torvotor.valley365.activities

import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.text.Html
import android.view.Menu
import android.view.MenuItem
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import com.torvotor.valley365.adapters.GroupCmdSetupAdapter
import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.dataobjects.UnitGroup
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication

class GroupCmdSetupActivity : BaseActivity() {

    val cmdSetupList: RecyclerView by lazy { findViewById<RecyclerView>(R.id.cmd_setup_recyclerView) }
    val cmdSetupAdapter: GroupCmdSetupAdapter by lazy { GroupCmdSetupAdapter(this) }
    lateinit var nextItem: MenuItem

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (!resources.getBoolean(R.bool.isTablet)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        setContentView(R.layout.activity_group_cmd_setup)

        val bundle = intent.extras
        // With no extras this is null and the following `!!` throws NullPointerException. With
        // extras but no key, getInt gives 0.
        val groupIndex = bundle?.getInt("groupIndexSelection")
        val application = application as RenraRenApplication
        val unitGroup = application.getGroupWithIndex(groupIndex!!)

        cmdSetupAdapter.setUnitGroup(unitGroup)
        cmdSetupList.adapter = cmdSetupAdapter
        val itemDecoration = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        itemDecoration.setDrawable(resources.getDrawable(R.drawable.recycler_view_divider, null))
        cmdSetupList.addItemDecoration(itemDecoration)

        val actionBar = supportActionBar
        actionBar?.title = getString(R.string.group_commands_title)
        // The group name is wrapped in a font tag so the subtitle renders white. Because the whole
        // string is parsed as HTML, markup characters inside a name are interpreted rather than
        // shown literally.
        actionBar?.subtitle = Html.fromHtml("<font color=\"#ffffff\">" + unitGroup.name + "</font>")
        actionBar?.setDisplayHomeAsUpEnabled(true)
        actionBar?.setHomeButtonEnabled(true)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.activity_group_cmd_setup, menu)
        // lateinit, so reading nextItem before the menu has been created throws
        // UninitializedPropertyAccessException.
        nextItem = menu.findItem(R.id.menu_group_cmd_setup_next_item)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> finish()
            R.id.menu_group_cmd_setup_next_item -> {
                // Reads back the group given to the adapter in onCreate; the `!!` below throws if
                // the adapter holds none.
                val thisUnitGroup = cmdSetupAdapter.thisUnitGroup
                presentGroupCmdSummaryActivity(thisUnitGroup!!)
            }
        }

        return super.onOptionsItemSelected(item)
    }

    fun presentGroupCmdSummaryActivity(thisGroup: UnitGroup) {
        // Takes the command as edited at the moment next is pressed; later edits are not carried
        // along.
        val newCommand = cmdSetupAdapter.getCurrentCommand()

        // Segue into the command summary activity and pass along any required information: selected group, selected command, etc.
        val intent = Intent(this, GroupCmdSummaryActivity::class.java)
        // These keys must match what GroupCmdSummaryActivity reads. It treats the presence of
        // "identifier" as a full command and finds the group by comparing each group's index
        // property to this value.
        intent.putExtra("groupIndexSelection", thisGroup.index)
        intent.putExtra("identifier", newCommand.identifier)
        intent.putExtra("type", newCommand.type)
        intent.putExtra("time", newCommand.time)
        intent.putExtra("days", newCommand.days)
        intent.putExtra("frequency", newCommand.frequency)
        intent.putExtra("startSide", newCommand.startSide)
        intent.putExtra("waitForPressure", newCommand.waitForPressure)
        intent.putExtra("relayNum", newCommand.relayNum)
        // This activity is not finished, so going back from the summary returns here with the
        // edits still shown.
        startActivity(intent)
    }
}
