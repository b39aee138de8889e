package com.example.data.preferences

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

// The delegate keeps a single DataStore per process for the file, as DataStore requires.
private val Context.userPreferencesDataStore: DataStore<Preferences> by preferencesDataStore(name = "user_preferences")

/** The app's preferences store; always read through the application context. */
fun Context.getDataStore(): DataStore<Preferences> = applicationContext.userPreferencesDataStore
