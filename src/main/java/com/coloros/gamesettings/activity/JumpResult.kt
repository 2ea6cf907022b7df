/*
 * Pairs an optional Intent with an optional list of integer flags.
 */
package com.coloros.gamesettings.activity

import android.content.Intent

data class JumpResult(val intent: Intent?, val flags: List<Int>?)
