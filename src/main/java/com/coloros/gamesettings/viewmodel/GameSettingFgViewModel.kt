/*
 * Fetches the game setting map from the GameSettingManager singleton on an IO coroutine and
 * publishes it through uiDataHashMap; observers see nothing until dataLoad is called.
 */
package com.coloros.gamesettings.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.model.GameSetting
import com.coloros.gamesettings.manager.GameSettingManager
import log.AppLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class GameSettingFgViewModel : ViewModel() {
    companion object {
        private const val TAG = "GameSettingFgViewModel"
    }

    var uiDataHashMap = MutableLiveData<HashMap<String, List<GameSetting>>>()
    private val settingDataManager = GameSettingManager.getInstance()

    /**
     * Each call reads the map again and posts it, using postValue because it runs off the main
     * thread.
     */
    fun dataLoad(){
        viewModelScope.launch(Dispatchers.IO) {
            val hashMap = settingDataManager.getConfigurationHashmap()
            uiDataHashMap.postValue(hashMap)
            AppLogger.logI(TAG, "dataLoad: $hashMap")
        }
    }
}
