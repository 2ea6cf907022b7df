package scroll

import android.view.View
import com.coloros.gamesettings.base.behavior.SecondToolbarBehavior

/** Passes the content's scroll changes to the toolbar behaviour. */
class ScrollListener(private val behavior: SecondToolbarBehavior) : View.OnScrollChangeListener {
    override fun onScrollChange(v: View, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
        behavior.onListScroll()
    }
}
