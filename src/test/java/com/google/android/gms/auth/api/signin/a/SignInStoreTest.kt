/*
 * Tests reading a sign-in account from the "com.google.android.gms.signin" shared preferences.
 * "defaultGoogleSignInAccount" names an id, and "googleSignInAccount:" plus that id holds the
 * account as JSON. Before each test, the static field "instance" of a is cleared by reflection, so
 * no value from an earlier test carries over.
 */
package com.google.android.gms.auth.api.signin.a

import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class SignInStoreTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val prefs = context.getSharedPreferences("com.google.android.gms.signin", 0)

    @Before
    fun reset() = ReflectionHelpers.setStaticField(a::class.java, "instance", null)

    @Test
    fun readsDefaultAccount() {
        prefs.edit().putString("defaultGoogleSignInAccount", "42").putString(
            "googleSignInAccount:42",
            """{"id":"42","email":"ann@example.com","expirationTime":"4102444800",
               "obfuscatedIdentifier":"obf","grantedScopes":["email"]}""",
        ).commit()
        // The test expects id and email to come from the JSON entry named by the default id.
        val account = a.a(context).b()!!
        assertEquals("42", account.id)
        assertEquals("ann@example.com", account.email)
    }

    @Test
    fun missingOrBrokenEntriesGiveNull() {
        // One store object serves all three reads, so the test expects each read to follow the
        // preferences as they are now.
        val store = a.a(context)
        assertNull(store.b())
        prefs.edit().putString("defaultGoogleSignInAccount", "7").commit()
        assertNull(store.b())
        prefs.edit().putString("googleSignInAccount:7", "{not json").commit()
        // An entry that isn't JSON also reads null rather than throwing.
        assertNull(store.b())
    }
}
