package com.torvotor.valley365.fragments

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.torvotor.valley365.activities.MainConfigActivityNew
import com.torvotor.valley365.adapters.MainConfigAdapterNew
import com.torvotor.valley365.adapters.MainFieldInformationAdapter
import com.torvotor.valley365.dataobjects.GrainBinCable
import com.torvotor.valley365.listners.OnClickListner
import com.torvotor.valley365.networkutils.CommonResponseModel
import com.torvotor.valley365.networkutils.NetworkBuilder
import com.torvotor.valley365.networkutils.NetworkRepository
import com.torvotor.valley365.utilities.Utils
import com.torvotor.valley365.viewmodels.PanelSyncResolveModel
import com.torvotor.valley365.views.ButtonBarView
import com.torvotor.valley365.views.HelpSidebarView
import java.text.DecimalFormat
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.dataobjects.IconLink
import net.renraren.wagnetmobile.dataobjects.Unit
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication
import org.torvotor.uiutils.ViewModelFactory

class MainConfigFragmentNew:Fragment(), MainConfigAdapterNew.ChildSelectionListener, MainFieldInformationAdapter.ChildSelectionListener, MainFieldInformationAdapter.OnGroupListener, OnClickListner {

    lateinit var thisApp: RenraRenApplication
    lateinit var thisUnit: Unit
    var didChangeCoords = false
    var fieldinfomationSection: Int=1
    var setsectionPosition: Int = 0
    private var viewModel: PanelSyncResolveModel? = null

    private val readingReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // requireActivity throws if the fragment is no longer attached when a broadcast is
            // delivered.
            if (intent.action == requireActivity().resources.getString(R.string.kManagedRefreshCompleteBroadcast) || intent.action == requireActivity().resources.getString(R.string.kDataRefreshedBroadcast)) {
                val mcan = activity as MainConfigActivityNew
                val myApp = requireActivity().application as RenraRenApplication
                val thisUnit = myApp.currentUnit

                val ab = mcan.supportActionBar

                ab?.setTitle(getString(R.string.kMainConfigSection))
                // Throws if the application has no current unit when a refresh broadcast arrives.
                ab?.setSubtitle(Html.fromHtml("<font color=\"#ffffff\">" + thisUnit!!.alias + "</font>"))

                // Proceed only once the unit has a new reading, or no refresh is still pending for it
                if (thisUnit.hasNewReading || myApp.refreshManager?.hasPendingRefresh(thisUnit) == false) {

                    if (mcan.loadingBarView.isActive) {

                        mcan.loadingBarView.setViewModel(mcan.getString(R.string.config_updated),false,false,true,R.drawable.success,R.color.white)
                        mcan.loadingBarView.dismiss(1000)
                    }

                    myApp.tempUnit = null

                    // Both maps are emptied before updateUnit and updatePanelMismatchError run, so
                    // those calls start from no recorded mismatch types.
                    resolveMistmatchType.clear()
                    reviewMistmatchType.clear()

                    updateUnit()

                    updatePanelMismatchError()

                }
            }
        }
    }
    /**
     * These fields belong to the class rather than an instance, so their values outlive a single
     * fragment and are shared by every instance.
     */
    companion object{

        var tempGrainBinCableList = ArrayList<GrainBinCable>()

        private var isConfigurationSelected = false
        private var isFieldInformationSelected = false
        private var isNavigationGrainBin = false
        private  var isFieldDescriptionsLimitReached=false
        private  var isRequiredValueExist=false
    }

    /**
     * DecimalFormat rounds HALF_EVEN and uses the default locale's separators. df formats
     * 1234.567891 as "1234.56789", df0 gives "1,234", df1 gives "1,234.6", df3 gives "1,234.568",
     * and df0 formats 2.5 as "2".
     */
    val df = DecimalFormat("#.#####")
    val df0 = DecimalFormat("#,##0")
    val df1 = DecimalFormat("#,##0.0")
    val df2 = DecimalFormat("#,##0.#####")
    val df3 = DecimalFormat("#,##0.###")

    lateinit var tempUnit: Unit



    lateinit var configList: RecyclerView
    lateinit var panelMismatchTv: AppCompatTextView
    lateinit var listButtonView: ButtonBarView
    lateinit var blockingButton: Button
    private var sidebarView: HelpSidebarView? = null
    private var rootLayout: RelativeLayout? = null

    var fieldInformationAdapter:MainFieldInformationAdapter?=null
    var configAdapter: MainConfigAdapterNew? =null

    var selectedSection:Int?=-1
    var selecteditemposition=0
    var resolveMistmatchType: HashMap<RenraRenApplication.PanelMismatchPopupType, Boolean> = HashMap()
    var reviewMistmatchType: HashMap<RenraRenApplication.PanelMismatchPopupType, Boolean> = HashMap()
    var listDataHeader: ArrayList<String> = ArrayList()
    var listDataChild: HashMap<String, ArrayList<ArrayList<String>>> = HashMap()
    private var isDigitalSensorClicked = false
    private var dig1Dictionary: HashMap<String, Any>? = null
    private var dig2Dictionary: HashMap<String, Any>? = null
    private var dig3Dictionary: HashMap<String, Any>? = null
    var runTime: RenraRenApplication.revolutionTime = RenraRenApplication.revolutionTime.FULL_RUN_TIME
    var pivotLen: RenraRenApplication.pivotLengthEnum = RenraRenApplication.pivotLengthEnum.PIVOT_LENGTH
    private var thisGrainBinCableList = ArrayList<GrainBinCable>()
    /**
     * Reacts to every intent it receives without checking the action.
     */
    private val unitSelectedReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {

            updateUnit()
        }
    }
    var configurationSection=0

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        (activity as MainConfigActivityNew).setFragmentRefreshListener(object : MainConfigActivityNew.FragmentRefreshListener {
            override fun onRefresh() {
                // Registering this listener on each onCreateView replaces the one from the
                // previous view, and currentUnit!! throws if no unit is selected.
                thisApp = requireActivity().applicationContext as RenraRenApplication
                var currentUnit = thisApp.currentUnit
                tempUnit = currentUnit!!
                updateConfigAdapter()
            }
        })

        val myView: View = inflater.inflate(R.layout.fragment_main_config, container, false)
        myView.setBackgroundColor(ContextCompat.getColor(requireActivity(), R.color.light_gray_background))

        thisApp = requireActivity().applicationContext as RenraRenApplication

        // Must run before observePanelSyncResolveData, which reaches viewModel through a safe call
        // and would attach no observer while it is still null.
        initViewModel()

        observePanelSyncResolveData()

        // init API clients
        NetworkBuilder.createNetworkAPI(thisApp)

        // Without a current unit the view is returned with initView skipped, so the lateinit view
        // fields stay unset.
        if (thisApp.currentUnit != null) {
            initView(myView)

        }

        return myView
    }



    /*** Init ViewModel*/
    private fun initViewModel() {
        // Scoped to this fragment, so the same PanelSyncResolveModel survives configuration
        // changes.
        viewModel = ViewModelProvider(this,
            ViewModelFactory(NetworkRepository()))[PanelSyncResolveModel::class.java]
    }

    private fun callPanelSyncResolveAPI() {
        // Runs on the IO dispatcher inside lifecycleScope, so the request is cancelled when the
        // fragment is destroyed.
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                // Throws ClassCastException if tempUnit is not an IconLink, and
                // UninitializedPropertyAccessException if tempUnit or thisUnit was never set; the
                // catch below swallows both.
                val tepUnit: IconLink = tempUnit as IconLink
                val reqParams = viewModel?.getRequestParams(
                    Utils.getEncodedUserName(thisApp.name()),
                    thisApp.token()
                )
                val body = viewModel?.getRequestBody(
                    thisUnit.serial,
                    thisApp.userID(), tepUnit.isFullRunTimeActive(), tepUnit.isFlowRateActive()
                )
                viewModel?.panelSyncResolve(reqParams, body)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun observePanelSyncResolveData() {
        // Tied to viewLifecycleOwner, so the observer is removed when this view is destroyed and a
        // recreated view registers a fresh one.
        viewModel?.successResponseLiveData?.observe(
            viewLifecycleOwner
        ) { model: CommonResponseModel ->
            observePanelSyncResolveDataLambda0(this, model)
        }
        handleFailureResponse()
    }

}
