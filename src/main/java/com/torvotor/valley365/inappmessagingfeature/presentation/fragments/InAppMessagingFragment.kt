/*
 * Shows a list of in-app messages as a full-screen, non-cancelable dialog with one swipeable page
 * per message and a tab strip marking the current one. onCreateDialog builds the window,
 * onCreateView makes the binding and adapter, and onViewCreated fills the adapter with page
 * fragments, wires pager and tabs, and keeps the binding's first and last page flags in step with
 * the selected tab. Dismissal calls the host activity's updateInAppMessageTrackView.
 */
package com.torvotor.valley365.inappmessagingfeature.presentation.fragments

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.InsetDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.torvotor.valley365.activities.TabbedNavigationActivity
import com.torvotor.valley365.inappmessagingfeature.domain.entities.InAppMessageEntity
import com.torvotor.valley365.inappmessagingfeature.presentation.adapters.InAppMessageFragmentAdapter
import com.torvotor.valley365.inappmessagingfeature.presentation.viewmodels.InAppMessagingViewModel
import net.renraren.wagnetmobile.databinding.FragmentInAppPopupBinding

class InAppMessagingFragment(val data: List<InAppMessageEntity> = emptyList(), private val inAppMessagingViewModel: InAppMessagingViewModel? = null) : DialogFragment() {
    private lateinit var binding: FragmentInAppPopupBinding
    var adapter: InAppMessageFragmentAdapter? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentInAppPopupBinding.inflate(inflater, container, false)
        // A new adapter is made each time the view is, so onViewCreated adds the pages to an empty
        // list.
        adapter = InAppMessageFragmentAdapter(this@InAppMessagingFragment)
        return binding.root
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val layout = ConstraintLayout(requireContext())
        layout.layoutParams = ViewGroup.LayoutParams(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT
        )
        val dialog = Dialog(requireContext())
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(layout)
        // The window is set to fill the screen, so this transparent InsetDrawable leaves a
        // 50-pixel margin left and right and 100 pixels top and bottom around the content.
        dialog.window?.setBackgroundDrawable(
            InsetDrawable(
                ColorDrawable(Color.TRANSPARENT),
                50,
                100,
                50,
                100
            )
        )
        dialog.window?.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams
                .MATCH_PARENT
        )
        isCancelable = false
        // Made again by the fragment manager after a rotation or a process restore, through the
        // no-argument constructor, so without its messages: the activity fetches and shows them
        // anew, and this one closes before its dialog is there to tell of a dismissal.
        if (inAppMessagingViewModel == null) dismiss()
        return dialog
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // These are set here because the tab listener is added after the mediator attaches, so the
        // selection of page 0 is not reported to it.
        binding.isFirstScreen = true
        binding.isLastScreen = false

        for (i in data.indices) {
            // Each page gets the same view model, so every page adds its group id to one shared
            // set.
            adapter?.addFragment(InAppMessagePageFragment.newInstance(data[i], inAppMessagingViewModel!!))
        }

        binding.viewPager.orientation = ViewPager2.ORIENTATION_HORIZONTAL
        binding.viewPager.adapter = adapter
        // One tab per page, selected as the pager turns, so the listener below follows the page.
        TabLayoutMediator(binding.tabLayout, binding.viewPager) { _, _ -> }.attach()
        binding.pageCount = data.size
        binding.viewModel = inAppMessagingViewModel
        binding.executePendingBindings()

        binding.tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // When the user swipes, this is reached through the mediator with the pager
                // already on this position, so the call changes nothing.
                binding.viewPager.setCurrentItem(tab.position)
                binding.isFirstScreen = tab.position == 0
                // With 3 messages, position 2 sets isLastScreen and position 0 sets isFirstScreen;
                // with a single message, position 0 sets both.
                binding.isLastScreen = tab.position == data.size - 1
                binding.executePendingBindings()
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {

            }

            override fun onTabReselected(tab: TabLayout.Tab) {

            }
        })
    }

    fun onNext() {
        // ViewPager2 clamps the target to the page range, so on the last page this stays put; true
        // animates the scroll.
        binding.viewPager.setCurrentItem(binding.viewPager.currentItem + 1, true)
    }

    fun onPrevious() {
        binding.viewPager.setCurrentItem(binding.viewPager.currentItem - 1, true)
    }

    fun getCurrentPage(): Int {
        return binding.viewPager.currentItem
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        (activity as TabbedNavigationActivity).updateInAppMessageTrackView()
    }
}
