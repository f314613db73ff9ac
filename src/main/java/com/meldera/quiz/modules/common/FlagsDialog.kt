/*
 * Shows every Constants.Language value as a vertical list in a dialog without a title. The hosting
 * activity gets a callback only if it implements FlagsDialogListener. newInstance creates the
 * dialog and shows it in one step.
 */
package com.meldera.quiz.modules.common

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pics.quiz.R
import com.meldera.quiz.other.Constants

/**
 * Lists the languages; a choice (saved by FlagsAdapter) is told to the activity and closes the
 * dialog.
 */
class FlagsDialog : DialogFragment() {

    /**
     * Implemented by the hosting activity. It is called from the adapter's pick callback just
     * before the dialog closes.
     */
    interface FlagsDialogListener {
        fun onFlagDialogChanged()
    }

    companion object {
        /**
         * Creates the dialog and shows it on the activity, with listenerId as its tag.
         */
        fun newInstance(activity: AppCompatActivity, listenerId: String?): FlagsDialog {
            val dialog = FlagsDialog()
            // show commits a fragment transaction, so the dialog returned here is not yet attached
            // or laid out.
            dialog.show(activity.supportFragmentManager, listenerId)
            return dialog
        }
    }

    private var listener: FlagsDialogListener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The soft cast leaves listener null when the host does not implement FlagsDialogListener;
        // a pick then only closes the dialog.
        listener = context as? FlagsDialogListener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // STYLE_NO_TITLE removes the title area, and theme 0 keeps the default dialog theme.
        setStyle(STYLE_NO_TITLE, 0)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.dialog_flags, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val recycler = view.findViewById<RecyclerView>(R.id.flagsRecycler)
        recycler.layoutManager = LinearLayoutManager(requireContext())
        // The list holds every language constant in declaration order. The lambda runs when
        // FlagsAdapter reports a pick.
        recycler.adapter = FlagsAdapter(Constants.Language.values().toList()) {
            listener?.onFlagDialogChanged()
            // The dialog is dismissed after the listener is told, so the listener runs while the
            // dialog is still attached.
            dismiss()
        }
    }
}
