/*
 * Gives fragment screens a shared setup: onCreate fetches a view model and hands it the arguments
 * bundle, onCreateView inflates the subclass's layout, and onViewCreated then calls setViews.
 */
package com.meldera.quiz.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

abstract class BaseFragment<VM : BaseViewModel>: Fragment() {

    private lateinit var viewModel: VM

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Scoped to this fragment, so the model outlives configuration changes; its class comes
        // from BaseViewModel.classBoundBy applied to this fragment's class.
        viewModel = ViewModelProvider(this).get(BaseViewModel.classBoundBy<VM>(javaClass))

        // Skipped when no arguments were set, so initialData never sees a null bundle.
        arguments?.let {
            viewModel.initialData(it)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // False because the fragment manager attaches the view itself.
        return inflater.inflate(getLayoutRscId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setViews()
    }

    /**
     * Layout xml id of the screen
     */
    protected abstract fun getLayoutRscId(): Int

    /**
     * Sets up the screen once its view is created
     */
    protected abstract fun setViews()

    /**
     * Shows a long toast
     */
    fun showToast(message: String) = Toast.makeText(context, message, Toast.LENGTH_LONG).show()

    /**
     * Shows a long toast
     */
    fun showToast(resource: Int) = Toast.makeText(context, resource, Toast.LENGTH_LONG).show()
}
