/*
 * Exposes this app's private preferences file to other apps through content resolver queries. The
 * selection text serves as both the preference key and the only column name. Only query returns
 * data; insert, update and delete change nothing.
 */
package com.misavan.commons

import android.content.ContentProvider
import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri

class SharedDataProvider : ContentProvider() {

    private val mimeType = "application/json"

    override fun getType(uri: Uri): String? {
        // Declares a single-item cursor type.
        return "${ContentResolver.CURSOR_ITEM_BASE_TYPE}/$mimeType"
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        return Uri.EMPTY
    }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor? {
        // The cursor has one column named after the selection. A null selection gives a column
        // with a null name.
        val cursor = MatrixCursor(arrayOf(selection))
        val sharedPrefs = context!!.getSharedPreferences("com.misavan.shared.data", Context.MODE_PRIVATE)
        // Adds at most one row. A missing key leaves the cursor empty, which the plugin's reader
        // turns into an empty string.
        if(selection != null && sharedPrefs.contains(selection)) cursor.newRow().add(sharedPrefs.getString(selection, ""))
        return cursor
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int {
        return 0
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        return 0
    }

    override fun onCreate(): Boolean {
        return true
    }
}
