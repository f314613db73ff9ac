/*
 * Shows a reusable message dialog whose texts, image and animation flag all travel in the
 * arguments Bundle, so they are rebuilt from there when the fragment is recreated. newInstance
 * packs these values and shows the dialog with listenerId as its tag. onViewCreated reads them
 * back and wires each button through setButton, which hides a button whose text is null and
 * otherwise runs its action and then dismisses. A left or right click therefore gives the listener
 * that click's call followed by the dismiss call, while the close button gives only the dismiss
 * call.
 */
package com.meldera.quiz.modules.common

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.DialogFragment
import com.pics.quiz.R
import com.meldera.quiz.extensions.anim
import com.meldera.quiz.other.AnimationManager

/**
 * Dialog with an image, a title, a description and up to three buttons. The activity that shows it
 * is its listener and gets the listener id as tag.
 */
class GenericDialog : DialogFragment() {

    /**
     * Each callback carries the listener id, so one activity can tell apart several dialogs it
     * shows.
     */
    interface GenericDialogListener {
        fun onGenericDialogLeftClicked(_tag: String)
        fun onGenericDialogRightClicked(_tag: String)
        fun onGenericDialogDismiss(_tag: String)
    }

    companion object {
        /**
         * These are the keys of the arguments Bundle. Each put in newInstance has a matching read
         * in onViewCreated or in the listenerId getter.
         */
        private const val LISTENER_ID = "listener_id"
        private const val TITLE = "title"
        private const val DESCRIPTION = "description"
        private const val ACTION_TEXT = "action_text"
        private const val ACTION_TEXT_2 = "action_text_2"
        private const val CLOSE_TEXT = "close_text"
        private const val IMG_RSC = "img_rsc"
        private const val ANIMATE_IMAGE = "animate_image"

        /**
         * Creates the dialog and shows it on the activity. actionText is the right button,
         * actionText2 the left one and closeText the close button; a null text hides its button.
         * animateImage zooms the image in when the dialog opens.
         */
        fun newInstance(
            activity: AppCompatActivity,
            listenerId: String?,
            title: String?,
            description: String?,
            actionText: String?,
            actionText2: String?,
            closeText: String?,
            imgRsc: Int,
            animateImage: Boolean = false
        ): GenericDialog {
            val dialog = GenericDialog()
            dialog.arguments = Bundle().apply {
                // A null listenerId is stored as an empty string, so the listenerId getter always
                // returns a non-null String. The fragment tag passed to show stays null in that
                // case.
                putString(LISTENER_ID, listenerId ?: "")
                putString(TITLE, title)
                putString(DESCRIPTION, description)
                putString(ACTION_TEXT, actionText)
                putString(ACTION_TEXT_2, actionText2)
                putString(CLOSE_TEXT, closeText)
                // The image id is passed unchanged to setImageResource in onViewCreated.
                putInt(IMG_RSC, imgRsc)
                putBoolean(ANIMATE_IMAGE, animateImage)
            }
            // The dialog is shown before it is returned, with listenerId as the fragment tag.
            dialog.show(activity.supportFragmentManager, listenerId)
            return dialog
        }
    }

    private var listener: GenericDialogListener? = null

    /**
     * The id is read from the arguments on each access rather than cached. requireArguments throws
     * if the dialog was created without arguments, that is, without newInstance.
     */
    private val listenerId: String get() = requireArguments().getString(LISTENER_ID, "")

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The soft cast leaves listener null when the host does not implement
        // GenericDialogListener. All callbacks are then skipped, but the buttons still dismiss.
        listener = context as? GenericDialogListener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, 0)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.dialog_generic, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val args = requireArguments()

        val image = view.findViewById<AppCompatImageView>(R.id.genericDialogImage)
        image.setImageResource(args.getInt(IMG_RSC))
        if (args.getBoolean(ANIMATE_IMAGE)) {
            // The zoom runs each time the view is created, which includes recreation after a
            // configuration change.
            image.anim(AnimationManager.zoomIn(0f, 300))
        }
        view.findViewById<AppCompatTextView>(R.id.genericDialogTitle).text = args.getString(TITLE)
        view.findViewById<AppCompatTextView>(R.id.genericDialogDescription).text = args.getString(DESCRIPTION)

        // The right button uses ACTION_TEXT and the left button ACTION_TEXT_2. Swapping the keys
        // here would swap the callbacks that callers rely on.
        setButton(view.findViewById(R.id.genericDialogRightButton), args.getString(ACTION_TEXT)) {
            listener?.onGenericDialogRightClicked(listenerId)
        }
        setButton(view.findViewById(R.id.genericDialogLeftButton), args.getString(ACTION_TEXT_2)) {
            listener?.onGenericDialogLeftClicked(listenerId)
        }
        // The close button has an empty action, but its click still dismisses, which reaches
        // onGenericDialogDismiss.
        setButton(view.findViewById(R.id.genericDialogCloseButton), args.getString(CLOSE_TEXT)) {}
    }

    /**
     * Every dismissal, by a button or otherwise, reaches the listener.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // This runs after super. When a button closed the dialog, it follows that button's left or
        // right callback.
        listener?.onGenericDialogDismiss(listenerId)
    }

    private fun setButton(button: AppCompatButton, text: String?, action: () -> Unit) {
        // A null text removes the button from the layout with GONE. An empty string still shows an
        // empty button.
        if (text == null) {
            button.visibility = View.GONE
        } else {
            button.text = text
            button.setOnClickListener {
                // The action runs before dismiss, so the click callback always comes before the
                // dismiss callback.
                action()
                dismiss()
            }
        }
    }
}
