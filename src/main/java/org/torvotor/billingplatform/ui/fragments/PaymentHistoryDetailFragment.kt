/*
 * Shows the detail screen for one billing history entry and, for invoices, lets the user save or
 * share the invoice PDF. onCreateView reads the entry's values from a nested argument bundle, then
 * picks one of six layouts by matching the "type" string against localized titles (payment,
 * credit, invoice, refund, rejected payment, pending), setting labels and row visibility. The
 * invoice layout's save-as-PDF link opens a bottom sheet. Either choice stores the destination in
 * savePDFOptionSelected, registers observers on the activity-scoped PDFDetailsViewModel and only
 * then starts the fetch. The returned base64 text is decoded and written either to the public
 * Downloads folder or to the app's external files folder, and from there it is offered to a share
 * chooser through FileProvider. A single loading bar shows progress and is reused for the success
 * or error message.
 */
package org.torvotor.billingplatform.ui.fragments

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.StrictMode
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.app.ShareCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.torvotor.valley365.views.CustomBottomSheet
import java.io.File
import java.io.FileOutputStream
import java.util.Base64
import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.views.LoadingBarView
import org.torvotor.billingplatform.data.api.BillingRetrofitAPIBuilder
import org.torvotor.billingplatform.data.model.PDFDataInvoiceById
import org.torvotor.billingplatform.data.repository.BillingNetWorkCallsRepository
import org.torvotor.billingplatform.ui.activities.BillingDashBoardActivity
import org.torvotor.billingplatform.utils.BillingUtils
import org.torvotor.billingplatform.viewmodels.BillingDetailsByUserViewModel
import org.torvotor.billingplatform.viewmodels.BillingPlatformViewModelFactory
import org.torvotor.billingplatform.viewmodels.PDFDetailsViewModel

/**
 * Needs a BillingDashBoardActivity host. thisActivity is set only for that host, and the pending
 * layout and the PDF fetch both read it, so another host would throw
 * UninitializedPropertyAccessException there.
 */
class PaymentHistoryDetailFragment: Fragment() {
    /**
     * Identifies the invoice for the PDF request and the payment id row. It stays "0" when the
     * argument bundle has no "id".
     */
    private var invoiceId: String = "0"
    private lateinit var dueAmountValue: AppCompatTextView
    private lateinit var iconBadge: AppCompatImageView
    lateinit var paidAmount: AppCompatTextView
    private lateinit var paidOn: AppCompatTextView
    public lateinit var paymentStatusTitle: AppCompatTextView
    private lateinit var paymentIdText: AppCompatTextView
    private lateinit var paymentIdValue: AppCompatTextView
    lateinit var paymentDateText: AppCompatTextView
    private lateinit var paymentDateValue: AppCompatTextView
    lateinit var intendedAmountText: AppCompatTextView
    private lateinit var intendedAmountValue: AppCompatTextView
    public lateinit var paymentMethod: AppCompatTextView
    private lateinit var paymentMethodValue: AppCompatTextView
    private lateinit var taxAmountValue: AppCompatTextView
    private lateinit var grandTotalAmountValue: AppCompatTextView
    private lateinit var youPaid: AppCompatTextView
    lateinit var creditAmount: AppCompatTextView
    private lateinit var refundStatusDesc: AppCompatTextView
    lateinit var imageSupport: AppCompatImageView
    private lateinit var paymentMethodContainer: LinearLayoutCompat
    private lateinit var youPaidAmtContainer: LinearLayoutCompat
    lateinit var buttonLayout: LinearLayoutCompat
    private lateinit var buttonPayNow: AppCompatButton
    private lateinit var saveAsPdf: AppCompatTextView
    private lateinit var amountContainer: LinearLayoutCompat
    private lateinit var taxContainer: LinearLayoutCompat
    lateinit var grandTotalContainer: LinearLayoutCompat
    private lateinit var dueAmountContainer: LinearLayoutCompat
    lateinit var creditAmountContainer: LinearLayoutCompat
    private lateinit var refundDescLayout: LinearLayoutCompat
    lateinit var dividerView: View
    private lateinit var taxView: View
    private lateinit var grandTotalView: View
    private lateinit var youPaidView: View
    private lateinit var creditAmountView: View
    private lateinit var dueAmountView: View
    private lateinit var intendedView: View
    private var pDFDetailsViewModel: PDFDetailsViewModel? = null
    private var billingDetailsByUserViewModel: BillingDetailsByUserViewModel? = null
    /**
     * The destination for the next PDF response, compared only against phoneStorage. It starts at
     * 0, which equals phoneStorage, and any other value sends the file to the share path.
     */
    private var savePDFOptionSelected = 0
    private lateinit var thisActivity: BillingDashBoardActivity
    /**
     * phoneStorage (0) and shareFile (1) are the two option codes that sendAPIRequest receives.
     */
    private var phoneStorage = 0
    private var shareFile = 1
    private lateinit var loadingBarView: LoadingBarView

    /**
     * Registered in a field initializer so the launcher exists before the fragment is created, as
     * the Activity Result API requires. Only the write-storage result is read. On denial the
     * download is not started and no message is shown.
     */
    private val requestMultiplePermissions =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()){ permissions ->
            val permissionGranted = permissions[Manifest.permission.WRITE_EXTERNAL_STORAGE] ?: false
            if (permissionGranted) {
                sendAPIRequest(phoneStorage)
            }
        }

    /**
     * Builds the whole screen in one pass. The view models and the host are resolved before the
     * views because the invoice branch reads billingDetailsByUserViewModel and the pending branch
     * reads thisActivity. The views are bound before any text is set.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val thisView = View.inflate(context, R.layout.payment_history_detail_fragment, null)
        initViewModel()
        initActivityInstance()
        initViews(thisView)
        // On first creation the values sit in a nested "bundle" inside the arguments. After
        // recreation they come from the flat bundle that onSaveInstanceState stored under
        // "fragment_state".
        val bundle = if (savedInstanceState != null) {
            savedInstanceState.getBundle("fragment_state")
        } else {
            arguments?.getBundle("bundle")
        }
        // Swapping in the flat bundle means every read below, and the next onSaveInstanceState,
        // works on the same keys whichever path supplied them.
        arguments = bundle
        invoiceId = arguments?.getString("id") ?: "0"
        val dateCreated = arguments?.getString("date_created")
        val dueDateStamp = arguments?.getString("due_date")
        val amount = arguments?.getString("amount")
        var paidMethod = arguments?.getString("payment_type")
        val refundAmount = arguments?.getString("refund_amount")
        // due_amount and grand_total_amount are read as doubles and the rest as strings. A missing
        // double reads as 0.0, and a missing string reads as null.
        val dueAmount = arguments?.getDouble("due_amount", 0.0)
        val paidAmountx = arguments?.getString("payment_amount")
        val creditedAmount = arguments?.getString("credited_amount")
        val taxAmount = arguments?.getString("tax_total_amount")
        val grandTotal = arguments?.getDouble("grand_total_amount")
        val checkNumber = arguments?.getString("check_number")
        val creditType = arguments?.getString("credit_type")
        val intendedAmountForDeclined= arguments?.getString("torvotor_declined_amount")
        paymentIdValue.text = invoiceId
        // Both raw credit card spellings map to one localized label. This runs before the branches
        // because the rejected and pending layouts show paidMethod directly.
        if(paidMethod == "CREDIT CARD LOG" || paidMethod == "CREDIT CARD"){
            paidMethod = resources.getString(R.string.credit_card_title)
        }

        val paymentDate = dateCreated?.let{
            BillingUtils.convertTimeStampToDate(
                it, "Created")
        }

        val dueDate = dueDateStamp?.let{
            BillingUtils.convertTimeStampToDate(it, "dueDate")
        }

        val documentType = arguments?.getString("type")
        // Each comparison uses a localized resource, so "type" must carry the same localized text.
        // An unmatched type leaves the layout's default visibility, with only the payment id
        // filled in.
        if(documentType == requireActivity().getString(R.string.payment_title)){
            iconBadge.setImageResource(R.drawable.icon_payment)
            paymentStatusTitle.text = requireActivity().getString(R.string.detail_payment_note)
            intendedView.visibility = View.GONE
            amountContainer.visibility = View.GONE
            paymentMethod.text = requireActivity().getString(R.string.you_paid)
            paymentMethodValue.text = "\$${BillingUtils.amountTwoDecimalFormatter(amount)}"
            paymentMethodContainer.visibility = View.VISIBLE
            paymentDateValue.text = paymentDate
            dividerView.visibility= View.VISIBLE
            // A refund note is shown only when the bundle carries refund_amount, with the
            // formatted amount inserted into the refund_amount string.
            if(refundAmount != null){
                refundDescLayout.visibility = View.VISIBLE
                val refund = requireActivity().getString(R.string.refund_amount)
                val statusMessage = String.format(refund, BillingUtils.amountTwoDecimalFormatter(refundAmount), null)
                imageSupport.setImageResource(R.drawable.refund)
                refundStatusDesc.text = statusMessage
                refundStatusDesc.setTextColor(Color.BLACK)
            }
            // Compared after the normalization above, so only the raw value "CHECK" reaches this
            // line. The check number then replaces the paid amount in the same row.
            if(paidMethod == "CHECK"){
                paymentMethodValue.text = resources.getString(R.string.check_Number, paidMethod, checkNumber)
            }

        }else if(documentType == requireActivity().getString(R.string.credit_title)){
            iconBadge.setImageResource(R.drawable.icon_credit)
            paymentStatusTitle.text = requireActivity().getString(R.string.detail_credit_note)
            paymentDateText.text = requireActivity().getString(R.string.date_issued)
            paymentMethodContainer.visibility = View.VISIBLE
            intendedAmountText.text= requireActivity().getString(R.string.reason)
            intendedAmountValue.text = creditType
            paymentMethod.text = requireActivity().getString(R.string.amount)
            paymentMethodValue.text =  "\$${BillingUtils.amountTwoDecimalFormatter(amount)}"
            paymentDateValue.text = paymentDate
            dividerView.visibility= View.VISIBLE
        }else if(documentType == requireActivity().getString(R.string.invoice_title)){
            // Invoices are the only type with tax, grand total, due, paid, credited and pay-now
            // rows, and the only type with the save-as-PDF link.
            iconBadge.setImageResource(R.drawable.icon_invoice)
            paymentStatusTitle.text = requireActivity().getString(R.string.detail_invoice_note)
            paymentDateText.text = requireActivity().getString(R.string.date_issued)
            intendedAmountValue.text = "\$${BillingUtils.amountTwoDecimalFormatter(amount)}"
            intendedAmountText.text = requireActivity().getString(R.string.amount)
            intendedView.visibility = View.VISIBLE
            paymentMethodContainer.visibility = View.VISIBLE
            paymentMethod.text = requireActivity().getString(R.string.due_date)
            paymentMethodValue.text = dueDate
            buttonLayout.visibility = View.VISIBLE
            paymentDateValue.text = paymentDate
            dividerView.visibility= View.VISIBLE
            taxContainer.visibility = View.VISIBLE
            taxView.visibility = View.VISIBLE
            grandTotalContainer.visibility = View.VISIBLE
            grandTotalView.visibility = View.VISIBLE
            taxAmountValue.text = "\$${BillingUtils.amountTwoDecimalFormatter(taxAmount)}"
            grandTotalAmountValue.text = "\$${BillingUtils.amountTwoDecimalFormatter(grandTotal.toString())}"
            val youPaidAmount = paidAmountx!!.toDouble()
            val isDueAmount = dueAmount!!
            val creditAmountInvoice = creditedAmount!!.toDouble()

             // Fully settled under automatic payment, for example due 0.0 with the flag true: the
             // pay button is hidden and a paid label is shown. Due 0.0 with the flag false matches
             // no branch and leaves the button as laid out.
             if((isDueAmount == 0.0 && billingDetailsByUserViewModel!!.isAutomaticPayment)){
                 buttonPayNow.visibility = View.GONE
                 grandTotalView.visibility = View.VISIBLE
                 paidOn.visibility = View.VISIBLE
                 paidOn.text = requireActivity().getString(R.string.paid)
            }else if((isDueAmount > 0.0 && youPaidAmount > 0)){
                 dueAmountContainer.visibility = View.VISIBLE
                 dueAmountView.visibility = View.VISIBLE
                 youPaidAmtContainer.visibility = View.VISIBLE
                 youPaidView.visibility = View.VISIBLE
                 grandTotalView.visibility = View.VISIBLE
                 dueAmountValue.setText("\$${BillingUtils.amountTwoDecimalFormatter(dueAmount.toString())}")
                 paidAmount.setText(requireActivity().getString(R.string.negative_dollar_symbol, BillingUtils.amountTwoDecimalFormatter(paidAmountx)))
                 creditAmount.setText(requireActivity().getString(R.string.negative_dollar_symbol, BillingUtils.amountTwoDecimalFormatter(creditedAmount)))
                 // With paid 10.0 and credited 5.0 both rows show. With credited 0.0 only the paid
                 // row stays, and the credited row is hidden.
                 if((youPaidAmount > 0) &&  (creditAmountInvoice > 0)  ){
                     youPaidAmtContainer.visibility = View.VISIBLE
                     creditAmountContainer.visibility = View.VISIBLE
                     youPaidView.visibility = View.VISIBLE
                     creditAmountView.visibility = View.VISIBLE
                 }else if(youPaidAmount > 0 && creditAmountInvoice == 0.0){
                     youPaidAmtContainer.visibility = View.VISIBLE
                     creditAmountContainer.visibility = View.GONE
                 }else if(youPaidAmount == 0.0 && creditAmountInvoice > 0){
                     youPaidAmtContainer.visibility = View.GONE
                     creditAmountContainer.visibility = View.VISIBLE
                     creditAmountView.visibility = View.VISIBLE
                 }else{
                     youPaidAmtContainer.visibility = View.GONE
                     creditAmountContainer.visibility = View.GONE
                     youPaidView.visibility = View.GONE
                     creditAmountView.visibility = View.GONE
                 }
             }else if (isDueAmount > 0.0) {
                 val isAutomaticPayment = billingDetailsByUserViewModel?.isAutomaticPayment
                 if(isAutomaticPayment == false){
                     buttonPayNow.visibility = View.VISIBLE
                 }
            }
            saveAsPdf.visibility = View.VISIBLE
            // The bottom sheet is the only entry point to the PDF download, so the other layouts
            // never fetch a PDF.
            saveAsPdf.setOnClickListener {
                showActionSheet()
            }
        } else if(documentType == requireActivity().getString(R.string.refund_title)){
            iconBadge.setImageResource(R.drawable.icon_refund)
            paymentStatusTitle.text = requireActivity().getString(R.string.detail_refund_note)
            paymentDateText.text = requireActivity().getString(R.string.date_issued)
            paymentMethodContainer.visibility = View.VISIBLE
            amountContainer.visibility= View.GONE
            paymentDateText.text = requireActivity().getString(R.string.date_issued)
            paymentMethod.text = requireActivity().getString(R.string.amount)
            // The interpolated "$" produces a literal dollar sign, so the result reads the same as
            // the other amount rows.
            paymentMethodValue.text = "${"$"}${BillingUtils.amountTwoDecimalFormatter(refundAmount)}"
            paymentDateValue.text = paymentDate
        }else if(documentType == requireActivity().getString(R.string.rejected_payment_title)){
            iconBadge.setImageResource(R.drawable.icon_transaction_error)
            paymentStatusTitle.text = requireActivity().getString(R.string.detail_rejected_note)
            amountContainer.visibility = View.VISIBLE
            intendedView.visibility = View.VISIBLE
            intendedAmountText.text = requireActivity().getString(R.string.intend_amount)
            intendedAmountValue.text = "\$${BillingUtils.amountTwoDecimalFormatter(intendedAmountForDeclined)}"
            paymentMethodValue.text = paidMethod
            paymentMethodContainer.visibility = View.GONE
            paymentDateValue.text = paymentDate
            youPaidAmtContainer.visibility = View.VISIBLE
            paidAmount.setText("\$${BillingUtils.amountTwoDecimalFormatter(amount)}")
            dividerView.visibility= View.VISIBLE
            refundDescLayout.visibility = View.VISIBLE
            imageSupport.setImageResource(R.drawable.question_mark)
            val supportMessage = requireActivity().getString(R.string.support_message)
            val phoneNumber = requireActivity().getString(R.string.support_phoneNumber)
            val emailAddress = requireActivity().getString(R.string.support_email)
            refundStatusDesc.setText(supportMessage)

            // Each contact becomes tappable only if the localized support message actually
            // contains that phone number or address text.
            if (supportMessage.contains(phoneNumber)) {
                BillingUtils.setClickableHighLightedText(refundStatusDesc, phoneNumber){
                    val uri = Uri.parse("tel:$phoneNumber")
                    // ACTION_DIAL opens the dialer with the number filled in and needs no call
                    // permission. ACTION_SENDTO with a mailto URI targets mail apps only.
                    startActivity(Intent(Intent.ACTION_DIAL, uri))
                }
            }
            if (supportMessage.contains(emailAddress)) {
                BillingUtils.setClickableHighLightedText(refundStatusDesc, emailAddress){
                    startActivity(Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:$emailAddress")))
                }
            }
        }else if(documentType == requireActivity().getString(R.string.pending_title)){
            // Reads thisActivity, so this branch needs the BillingDashBoardActivity host that
            // initActivityInstance checks for.
            iconBadge.setImageDrawable(ContextCompat.getDrawable(thisActivity, R.drawable.ic_payment_being_processed))
            paymentStatusTitle.text = requireActivity().getString(R.string.your_payment_is_being_processed)
            amountContainer.visibility = View.GONE
            intendedView.visibility = View.GONE
            paymentMethodValue.text = paidMethod
            paymentMethodContainer.visibility = View.GONE
            paymentDateValue.text = paymentDate
            youPaidAmtContainer.visibility = View.VISIBLE
            paidAmount.setText("\$${BillingUtils.amountTwoDecimalFormatter(amount)}")
            dividerView.visibility= View.VISIBLE
            refundDescLayout.visibility = View.VISIBLE
            imageSupport.setImageResource(R.drawable.question_mark)
            refundStatusDesc.setText(requireActivity().getString(R.string.payment_processing_message))
        }
        return thisView
    }
    /**
     * Saves the flat bundle that onCreateView installed as arguments, so a recreated fragment
     * takes the savedInstanceState path and finds the same keys.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        arguments?.let {
            outState.putBundle("fragment_state", it)
        }
    }

    /**
     * Every id must exist in the inflated layout. A missing id fails at its assignment, because a
     * null view cannot be stored in these non-null lateinit fields.
     */
    private fun initViews(thisView: View){
        iconBadge = thisView.findViewById(R.id.iconPaymentBadge)
        paymentStatusTitle = thisView.findViewById(R.id.payment_status_text)
        paymentIdText = thisView.findViewById(R.id.paymentIdText)
        paymentIdValue = thisView.findViewById(R.id.paymentIdValue)
        paymentDateText = thisView.findViewById(R.id.paymentDate)
        paymentDateValue = thisView.findViewById(R.id.paymentDateValue)
        intendedAmountText = thisView.findViewById(R.id.intendedAmountText)
        intendedAmountValue = thisView.findViewById(R.id.intendedAmount)
        paymentMethod = thisView.findViewById(R.id.paymentMethod)
        paymentMethodValue = thisView.findViewById(R.id.paymentMethodValue)
        taxAmountValue = thisView.findViewById(R.id.taxAmount)
        grandTotalAmountValue = thisView.findViewById(R.id.grandTotalAmount)
        dueAmountValue = thisView.findViewById(R.id.dueDateAmount)
        youPaid = thisView.findViewById(R.id.textViewYouPaid)
        paidAmount = thisView.findViewById(R.id.paidAmount)
        creditAmount = thisView.findViewById(R.id.creditedAmount)
        paidOn = thisView.findViewById(R.id.textview_paid_on)
        refundStatusDesc = thisView.findViewById(R.id.refund_status_message)
        imageSupport = thisView.findViewById(R.id.imageSupport)
        paymentMethodContainer = thisView.findViewById(R.id.paymentMethodContainer)
        youPaidAmtContainer = thisView.findViewById(R.id.youPaidAmountContainer)
        buttonLayout = thisView.findViewById(R.id.buttonLayout)
        buttonPayNow = thisView.findViewById(R.id.buttonPayNow)
        saveAsPdf = thisView.findViewById(R.id.saveAsPdf)
        amountContainer = thisView.findViewById(R.id.amountContainer)
        taxContainer = thisView.findViewById(R.id.taxContainer)
        grandTotalContainer = thisView.findViewById(R.id.grandTotalContainer)
        dueAmountContainer = thisView.findViewById(R.id.dueAmountContainer)
        creditAmountContainer = thisView.findViewById(R.id.creditedAmountContainer)
        refundDescLayout = thisView.findViewById(R.id.refundDescLayout)
        dividerView = thisView.findViewById(R.id.view)
        taxView = thisView.findViewById(R.id.tax_view)
        grandTotalView = thisView.findViewById(R.id.grand_total_view)
        youPaidView = thisView.findViewById(R.id.you_paid_view)
        creditAmountView = thisView.findViewById(R.id.credit_amount_view)
        dueAmountView = thisView.findViewById(R.id.due_amount_view)
        intendedView = thisView.findViewById(R.id.intended_view)
        // The loading bar id comes from a different package's R class, so the layout must include
        // that library's view.
        loadingBarView = thisView.findViewById<View>(com.torvotor.valleythreesixfive.R.id.loadingBarView) as LoadingBarView
    }

    /**
     * Shows the loading bar first, so the observers' isActive gate lets the response through. It
     * then builds the PDF API client for this invoice and asks the view model to fetch with
     * headers from BillingUtils.
     */
    private fun getPDFByInvoiceId(){
        showLoadingBar()
        BillingRetrofitAPIBuilder.createPDFAgsenseDevRetrofitApi(thisActivity.thisApp, invoiceId)
        pDFDetailsViewModel?.getPDFByInvoiceId(BillingUtils.getPDFRequestHeaders(requireContext(), thisActivity.thisApp, invoiceId))
    }

    /**
     * Both view models are scoped to the activity, so they are shared with other fragments of the
     * same activity. The PDF view model gets its repository through the factory.
     */
    private fun initViewModel(){
        pDFDetailsViewModel = ViewModelProvider(requireActivity(), BillingPlatformViewModelFactory(BillingNetWorkCallsRepository())).get(
            PDFDetailsViewModel::class.java)
        // Fetched only once per fragment instance. A repeated onCreateView keeps the model it
        // already has.
        if(billingDetailsByUserViewModel == null){
            billingDetailsByUserViewModel = ViewModelProvider(requireActivity()).get(BillingDetailsByUserViewModel::class.java)
        }

    }

    /**
     * Leaves thisActivity uninitialized for any other host type; see the class comment.
     */
    private fun initActivityInstance(){
        val requireActivity = activity
        if(requireActivity is BillingDashBoardActivity){
            thisActivity = requireActivity
        }
    }

    /**
     * Called on every download request. Observers are bound to viewLifecycleOwner, so they end
     * with the view.
     */
    private fun addViewModelObservables(){
        // Removing the earlier observers first keeps one observer per LiveData. Without this,
        // repeated taps would save or share the same response several times.
        pDFDetailsViewModel?.pDFDataInvoiceByIdViewModel?.removeObservers(viewLifecycleOwner)
        pDFDetailsViewModel?.pDFDataInvoiceByIdViewModel?.observe(viewLifecycleOwner, Observer {
            // A new observer receives the LiveData's current value at once, and sendAPIRequest
            // attaches observers before the bar is shown. This gate ties handling to a download
            // the bar is showing.
            if(loadingBarView.isActive){
                var message = ""
                var messageImage = 0
                if(it == null){
                    message = requireActivity().getString(R.string.error_downloading_date_title)
                    messageImage = R.drawable.error
                }else{
                    message = requireActivity().getString(R.string.download_complete)
                    messageImage = R.drawable.success
                }
                // The message depends only on whether a response object arrived, not on the file
                // write. The phone-storage path then shows its own result after writing.
                dismissLoadingBar(message, messageImage)
                if (it == null) return@Observer
                val fileDownloadResponse = it.fileDownloadResponse
                // Only the first entry of fileDownloadResponse is used. A null list passes null
                // on, and the save methods turn that into their error path.
                val pdfDataInvoiceById = fileDownloadResponse?.get(0)
                if(savePDFOptionSelected == phoneStorage){
                    savePdftoPhoneStorage(pdfDataInvoiceById)
                }else{
                    savePdf(pdfDataInvoiceById)
                }
            }
        })
        pDFDetailsViewModel?.errorMessageModelLiveData?.removeObservers(viewLifecycleOwner)
        // Any emission is shown as a download error. The try block logs failures such as an
        // uninitialized thisActivity instead of throwing.
        pDFDetailsViewModel?.errorMessageModelLiveData?.observe(viewLifecycleOwner, Observer {
            try {
                val errorMessage = thisActivity.getString(R.string.error_downloading_date_title)
                dismissLoadingBar(errorMessage, R.drawable.error)
            }catch(e: Exception){
                e.printStackTrace()
            }
        })
    }

    /**
     * Does nothing when the bar is not active, which is why the error paths call showLoadingBar
     * first. Otherwise it switches the bar to the result text and icon, then asks it to dismiss.
     */
    private fun dismissLoadingBar(messageText: String, icon: Int){
        if(loadingBarView.isActive){
            loadingBarView.setViewModel(messageText, false,true,true,
                icon,R.color.valley_gray_color)
            loadingBarView.show()
            loadingBarView.dismiss(1000)
        }
    }


    /**
     * The share path writes into the app's own external files folder and then hands the file to
     * the chooser. Any failure, including a rejected file name, ends in the error message.
     */
    private fun savePdf(pDFDataInvoiceById: PDFDataInvoiceById?){
        try {
            //Creating or saving pdf in the local storage.
            var getEncodedString = pDFDataInvoiceById?.data
            // Line breaks are removed first because java.util.Base64's basic decoder rejects
            // characters outside the base64 alphabet.
            getEncodedString = getEncodedString?.replace("\n", "")
            // The app-specific directory needs no storage permission, which is why only the
            // phone-storage choice checks permissions.
            val getExternalFilesPath = requireActivity().getExternalFilesDir(null)?.absolutePath
            val folder = File(getExternalFilesPath!!)
            val myFile = fileInFolder(folder, pDFDataInvoiceById?.fileName)
            var pdfAsBytes = ByteArray(0)
            // On API 26 and above the JDK decoder is used. Below that, android.util.Base64 with
            // flags 0 (DEFAULT) is used, which itself skips line breaks.
            pdfAsBytes = if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                Base64.getDecoder().decode(getEncodedString)
            }else{
                android.util.Base64.decode(getEncodedString, 0)
            }
            // Opened with append false, so a second download with the same file name replaces the
            // earlier content.
            FileOutputStream(myFile, false).use { os ->
                os.write(pdfAsBytes)
                os.flush()
            }
            sharePDFToSave(myFile)
        } catch (e: Exception ){
            e.printStackTrace()
            // The bar is shown again so dismissLoadingBar's isActive check passes and the error
            // message appears.
            showLoadingBar()
            dismissLoadingBar(requireActivity().getString(R.string.error_downloading_date_title), R.drawable.error)
        }
    }

    /**
     * Resolves the name against the folder and requires the canonical result to lie strictly
     * inside it. For folder /a/b, "inv.pdf" gives /a/b/inv.pdf and passes. "../x.pdf" gives
     * /a/x.pdf, and "." gives /a/b itself, so both fail require with IllegalArgumentException,
     * which the callers catch. A null name becomes the file "null".
     */
    private fun fileInFolder(folder: File, fileName: String?): File {
        val base = folder.canonicalFile
        val file = File(folder.absolutePath + "/" + fileName).canonicalFile
        require(file.path.startsWith(base.path + File.separator)) { "File name resolves outside the target folder" }
        return file
    }

    /**
     * Shows the downloading text with icon -1 and no dismiss. dismissLoadingBar later swaps in the
     * result.
     */
    private fun showLoadingBar(){
        loadingBarView.setViewModel(getString(R.string.downloading_data_title), false, true, false, -1, R.color.white)
        loadingBarView.show()
    }

    /**
     * Only shares the file; it does not write it. The file must already exist under a path covered
     * by the FileProvider configuration.
     */
    private fun sharePDFToSave(filePath: File){
        val builder = StrictMode.VmPolicy.Builder()
        StrictMode.setVmPolicy(builder.build())
        // getUriForFile throws IllegalArgumentException when the path is outside the provider's
        // configured roots. savePdf's catch turns that into the error message.
        val pdfUri =   FileProvider.getUriForFile(
            requireActivity(),
            "com.torvotor.valleythreesixfive.provider",
            filePath
        )
        // FLAG_GRANT_READ_URI_PERMISSION lets the chosen app read the content URI without storage
        // access. FLAG_ACTIVITY_NEW_TASK starts the chooser in its own task.
        val share = ShareCompat.IntentBuilder(requireActivity())
            .setType("application/pdf")
            .setChooserTitle(requireActivity().getString(R.string.select_option))
            .setStream(pdfUri)
            .createChooserIntent()
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

        requireActivity().startActivity(share)
    }

    /**
     * Deletes the file only when it exists, and the result of delete is not checked.
     */
    fun deletePDF(myFile: File){
        if(myFile.exists()){
            myFile.delete()
        }
    }

    /**
     * Each item dismisses the sheet before acting. The phone-storage item goes through the
     * permission check, while sharing fetches at once because its folder needs no permission.
     */
    private fun showActionSheet() {
        val customDialog = CustomBottomSheet(requireActivity(), R.style.CustomBottomSheetDialogTheme)
        var message = requireActivity().getString(R.string.choose_option)
        customDialog.setMessage(message)
        message = requireActivity().getString(R.string.phone_storage)
        val phoneStorageSheetItem = customDialog.addSelectionItem(message)
        phoneStorageSheetItem.setOnClickListener {
            customDialog.dismiss()
            //From Android O on, check the storage permission before downloading
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                checkPermission()
            }else{
                sendAPIRequest(phoneStorage)
            }
        }
        message = requireActivity().getString(R.string.share_file)
        val shareFileSheetItem = customDialog.addSelectionItem(message)
        shareFileSheetItem.setOnClickListener {
            customDialog.dismiss()
            sendAPIRequest(shareFile)
        }
        customDialog.show()
    }


    /**
     * Shows its own bar around the write, then reports success or failure from the write itself.
     * The file lands in the shared Downloads folder under the server's file name.
     */
    private fun savePdftoPhoneStorage(pDFDataInvoiceById: PDFDataInvoiceById?) {
        var message: String
        var messageImage: Int
        try {
            showLoadingBar()
            var getEncodedString = pDFDataInvoiceById?.data
            getEncodedString = getEncodedString?.replace("\n", "")
            // getExternalStoragePublicDirectory can return a path the app cannot write on newer
            // platforms. In that case FileOutputStream throws and the catch reports the error.
            val getExternalFilesPath =
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)?.absolutePath
            val folder = File(getExternalFilesPath!!)
            //If pdf is to be stored in the phone's public directory
            val myFile = fileInFolder(folder, pDFDataInvoiceById?.fileName)
            var pdfAsBytes = ByteArray(0)
            pdfAsBytes = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Base64.getDecoder().decode(getEncodedString)
            } else {
                android.util.Base64.decode(getEncodedString, 0)
            }
            FileOutputStream(myFile, false).use { os ->
                os.write(pdfAsBytes)
                os.flush()
            }
            message = requireActivity().getString(R.string.download_complete)
            messageImage = R.drawable.success
        } catch (e: Exception) {
            message = requireActivity().getString(R.string.error_downloading_date_title)
            e.printStackTrace()
            messageImage = R.drawable.error
        }
        // Runs after both outcomes, so the user always sees a final message for this destination.
        dismissLoadingBar(message, messageImage)
    }

    /**
     * API 29 (Q) and above skip the write-permission check entirely. Below Q the fetch starts
     * right away if the permission is already granted, and otherwise the system dialog is shown
     * and its callback decides.
     */
    private fun checkPermission(){
        val fragmentActivity = activity
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || (fragmentActivity != null &&
            ContextCompat.checkSelfPermission(fragmentActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
            ) {
            // permission granted or not needed. You can save pdf to the phone's storage
            sendAPIRequest(phoneStorage)
        } else {
            // The result arrives in requestMultiplePermissions, which starts the fetch only on
            // grant.
            requestMultiplePermissions.launch(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE))
        }
    }

    /**
     * The order is required. The destination must be stored before the response arrives, and the
     * observers must be attached before the fetch so the response is seen.
     */
    private fun sendAPIRequest(storageOption: Int){
        savePDFOptionSelected = storageOption
        addViewModelObservables()
        getPDFByInvoiceId()
    }

    companion object {
        /**
         * Returns a fragment with no arguments. The caller must attach a bundle holding a nested
         * "bundle" with the entry's keys; otherwise every row stays empty and invoiceId is "0".
         */
        fun newInstance(): PaymentHistoryDetailFragment{
            return PaymentHistoryDetailFragment()
        }
    }

}
