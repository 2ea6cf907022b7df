package com.coloros.gamesettings.animation
