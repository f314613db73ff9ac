// Stand-in for the maker's outlined text view (com.enrasoft.lib), which is not served here: a plain
// text view for layouts; no stroke is drawn.
package com.enrasoft.lib.views

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

class StrokedTextView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs)
