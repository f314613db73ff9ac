package com.meldera.quiz.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import java.lang.reflect.ParameterizedType

abstract class BaseFragment<VM : BaseViewModel>: Fragment() {

    private lateinit var viewModel: VM

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Walk up the hierarchy to the class that binds VM, then create that ViewModel type
        var clazz: Class<*> = javaClass
        while (clazz.genericSuperclass !is ParameterizedType) {
            clazz = clazz.superclass!!
        }
        val type = clazz.genericSuperclass as ParameterizedType
        // The first type argument of the nearest generic superclass is taken, so subclasses must
        // bind a concrete ViewModel class there. The provider is scoped to this fragment, so a
        // recreated fragment gets the same ViewModel back.
        viewModel = ViewModelProvider(this).get(type.actualTypeArguments[0] as Class<VM>)

        // This runs on every onCreate, including recreation, but only when arguments were set.
        arguments?.let {
            viewModel.initialData(it)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The fragment manager attaches the view itself, so it must not be attached here.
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
