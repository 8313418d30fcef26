package com.cytabex.securenotes

import android.content.Context
import com.cytabex.securenotes.activities.CuentaTestUtil.esperarCargaDeUsuario
import com.cytabex.securenotes.encriptacion.AesCipher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** App.saveSetting/loadSetting over the app's preferences file, with its encrypted keys. */
@RunWith(RobolectricTestRunner::class)
class AppSettingsTest {

    private fun guardado(clave: String) = App.instancia.getSharedPreferences("kPJJPo4ST1RwIF1e", Context.MODE_PRIVATE).getString(clave, null)

    @Test
    fun encryptedKeysRoundTrip() {
        // The user load of the new Application runs in the background and sets App.contrasenaUsuario: let it end first.
        esperarCargaDeUsuario()
        AesCipher.androidId = "9774d56d682e549c"
        App.saveSetting("pB0sPVxWyLotBg7", "01258")
        assertNotEquals("01258", guardado("pB0sPVxWyLotBg7"))
        assertEquals("01258", App.loadSetting("pB0sPVxWyLotBg7"))

        App.contrasenaUsuario = "contrasena1"
        App.saveSetting("sScX5BsxNeYjm5w", "fT7I5pNgFwQEcEC")
        assertNotEquals("fT7I5pNgFwQEcEC", guardado("sScX5BsxNeYjm5w"))
        assertEquals("fT7I5pNgFwQEcEC", App.loadSetting("sScX5BsxNeYjm5w"))

        // Plain keys are stored as given; a missing one gives the marker value.
        App.saveSetting("mOSo3a9vGIll5tl", "mOfCpCUvIGHkoAO")
        assertEquals("mOfCpCUvIGHkoAO", guardado("mOSo3a9vGIll5tl"))
        assertEquals("dEo4eiITQ448RMZ", App.loadSetting("tOV0qtkjh6k3CAV"))
    }

    @Test
    fun valueFromAnotherDeviceIsNotRead() {
        AesCipher.androidId = "9774d56d682e549c"
        App.saveSetting("tEnIavpofU3BOyy", "30")
        assertEquals("30", App.loadSetting("tEnIavpofU3BOyy"))
        AesCipher.androidId = "0123456789abcdef"
        assertEquals("0", App.loadSetting("tEnIavpofU3BOyy"))
    }
}
