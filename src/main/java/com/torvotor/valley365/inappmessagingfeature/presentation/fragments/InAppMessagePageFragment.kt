/*
 * Shows one in-app message as a pager page through data binding. newInstance puts the message in
 * the arguments bundle and sets the shared view model directly on the instance. onAttach reads the
 * message back, and onViewCreated binds both to the layout and adds the message's group id to the
 * view model's set. The view model lives in a plain field rather than the bundle, so a fragment
 * the system recreates without newInstance has it null.
 */
package com.torvotor.valley365.inappmessagingfeature.presentation.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.torvotor.valley365.inappmessagingfeature.domain.entities.InAppMessageEntity
import com.torvotor.valley365.inappmessagingfeature.presentation.viewmodels.InAppMessagingViewModel
import net.renraren.wagnetmobile.databinding.FragmentInAppMessagePageBinding

class InAppMessagePageFragment : Fragment() {

    private lateinit var binding: FragmentInAppMessagePageBinding
    private val MESSAGE_KEY = "massageKey"
    lateinit var message: InAppMessageEntity
    var inAppMessagingViewModel: InAppMessagingViewModel? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // message is assigned only when the bundle holds a parcelable under MESSAGE_KEY;
        // onViewCreated reads it, so that order must hold.
        arguments?.let { arg ->
            arg.getParcelable<InAppMessageEntity>(MESSAGE_KEY)?.let { m ->
                message = m
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentInAppMessagePageBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.message = message
        binding.viewModel = inAppMessagingViewModel

        // Record the message group as seen, once per group
        if (inAppMessagingViewModel?.messageGroupIds?.contains(message.messageGroupId) == false) {
            // A null group id is skipped, so only real ids enter the set.
            message.messageGroupId?.let { inAppMessagingViewModel?.messageGroupIds?.add(it) }
        }

        binding.executePendingBindings()
    }

    companion object {
        fun newInstance(inAppMessageEntity: InAppMessageEntity, inAppMessagingViewModel: InAppMessagingViewModel): InAppMessagePageFragment {
            val bundle: Bundle = Bundle()
            // This literal must match MESSAGE_KEY, which onAttach reads.
            bundle.putParcelable("massageKey", inAppMessageEntity)

            val fragment: InAppMessagePageFragment = InAppMessagePageFragment().also {
                it.inAppMessagingViewModel = inAppMessagingViewModel
                it.arguments = bundle
            }

            return fragment
        }
    }
}
