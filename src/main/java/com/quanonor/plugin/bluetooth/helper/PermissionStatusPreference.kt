/*
 * Stores values as JSON strings under string keys in one shared Preferences DataStore and reads
 * them back. A value can be read once through a suspend call, or watched through the Flow of the
 * whole store. Each write and removal goes through edit, which applies it atomically.
 */
package com.quanonor.plugin.bluetooth.helper

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import com.google.gson.Gson
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

class PermissionStatusPreference(context: Context) {

    private val getDataStore: DataStore<Preferences> = context.dataStore

    /**
     * Each value is serialized with Gson, so a null value is stored as the text null rather than
     * removing the key.
     */
    suspend fun setValue(key: String, value: Any?) {
        getDataStore.edit { mutablePreferences ->
            mutablePreferences[stringPreferencesKey(key)] = Gson().toJson(value)
        }
    }

    val getValue: Flow<Preferences>
        get() = getDataStore.data

    suspend fun getFirstValue(key: Preferences.Key<String>): String? {
        // Takes only the current snapshot and returns the raw JSON text, which callers must
        // decode, or null if the key is absent.
        return getDataStore.data.map { it[key] }.first()
    }

    suspend fun clearValue(key: Preferences.Key<String>) {
        getDataStore.edit {
            it.remove(key)
        }
    }

    companion object {
        // One store for the app: every PermissionStatusPreference (one per Permission) shares it.
        private val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "permission_status")
    }
}
