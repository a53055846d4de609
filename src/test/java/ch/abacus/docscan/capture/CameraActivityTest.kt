/*
 * Starts CameraActivity under Robolectric, with ML Kit's context set up before each test. With
 * camera permission granted, the layout holds the view finder and an overlay already sized by
 * layout. Without the grant, the activity requests permission with request code 10; a denial shows
 * a toast and finishes the activity.
 */
package ch.abacus.docscan.capture

import android.Manifest.permission.CAMERA
import android.content.pm.PackageManager.PERMISSION_DENIED
import com.google.mlkit.common.sdkinternal.MlKitContext
import com.misavan.core.idle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import scan.payment.reader.R

@RunWith(RobolectricTestRunner::class)
class CameraActivityTest {
    private val application = RuntimeEnvironment.getApplication()

    @Before
    fun initMlKit() {
        MlKitContext.initializeIfNeeded(application)
    }

    @Test
    fun opensWithOverlayStrip() {
        shadowOf(application).grantPermissions(CAMERA)
        val activity = Robolectric.buildActivity(CameraActivity::class.java).setup().get()
        idle()
        assertNotNull(activity.findViewById(R.id.view_finder))
        val overlay = activity.findViewById<EsrOverlayView>(R.id.firstView)!!
        assertTrue(overlay.height > 0)
        assertEquals(overlay.height - 44, overlay.clearRect.bottom)
    }

    @Test
    fun deniedPermissionClosesWithToast() {
        // No grant in this test, so setup ends in a permission request instead of camera use.
        val activity = Robolectric.buildActivity(CameraActivity::class.java).setup().get()
        assertEquals(10, shadowOf(activity).lastRequestedPermission.requestCode)
        // Answers the request by hand as the dialog would, with the camera denied.
        activity.onRequestPermissionsResult(10, arrayOf(CAMERA), intArrayOf(PERMISSION_DENIED))
        assertEquals("Permissions not granted by the user.", ShadowToast.getTextOfLatestToast())
        assertTrue(activity.isFinishing)
    }
}
