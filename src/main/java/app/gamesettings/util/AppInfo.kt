package app.gamesettings.util

import android.graphics.drawable.Drawable

// 应用信息数据类
data class AppInfo(
    val icon: Drawable,
    val label: CharSequence,
    val installed: Boolean
)
