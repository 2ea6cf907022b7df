package scroll

import android.view.View
import com.coloros.gamesettings.base.behavior.SmallTabBehavior

/** Passes the current page's scroll changes to the tab behaviour. */
class TabScrollListener(private val behavior: SmallTabBehavior) : View.OnScrollChangeListener {
    override fun onScrollChange(v: View, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
        behavior.onListScroll()
    }
}
