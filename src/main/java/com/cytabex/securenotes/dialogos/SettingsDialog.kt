/*
 * Shows a settings dialog with six switch rows. Each row starts from a stored setting or an App
 * flag, and the Save button writes every row back. show() first saves the stored always-password
 * and auto-save values into fields. It then builds the rows inside an Anko alert and sets each
 * switch's starting state. On Save, each switch is written to the same key it was loaded from.
 * Some switches also set App flags. Enable and disable events are logged only when the state
 * differs from the value saved at open, and then the caller's callback runs. Cancel writes
 * nothing, and the six small listener classes only show help toasts.
 */
package com.cytabex.securenotes.dialogos

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v4.content.res.ResourcesCompat
import android.support.v7.app.AppCompatDelegate
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.Switch
import com.cytabex.securenotes.AnalyticsEvents
import com.cytabex.securenotes.App
import com.cytabex.securenotes.R
import com.cytabex.securenotes.activities.principal.PrincipalActions
import com.cytabex.securenotes.util.AppLog
import com.cytabex.securenotes.util.ToastUtils
import org.jetbrains.anko.alert
import org.jetbrains.anko.backgroundDrawable
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.customView
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageButton
import org.jetbrains.anko.imageDrawable
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.padding
import org.jetbrains.anko.scrollView
import org.jetbrains.anko.switch
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalGravity
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent

/**
 * Dialog for application settings.
 */
class SettingsDialog(context: Context) {

    /**
     * Used for the alert itself and for every string lookup. The views inside are built with the
     * alert's own context.
     */
    private val mContext: Context = context

    /**
     * Holds the auto-save value as it was stored when show() ran. Save compares the new switch
     * state against it, so an enable or disable event is logged only on a real change. It is
     * reassigned on every show().
     */
    private var autoSaveSetting: String = ""
    /**
     * Holds the always-password value as it was stored when the dialog opened. The switch itself
     * starts from App.alwaysAskPassword, so this field is used only to choose which analytics
     * event, if any, Save logs.
     */
    private var lockSetting: String = ""

    /**
     * Builds the dialog and shows it right away. principalAccionesCallback is called only from the
     * Save button, after all settings have been written. Cancel never calls it.
     */
    fun show(principalAccionesCallback: PrincipalActions) {
        AppLog.info("JSN_DialogoAjustes", "Inicio")

            // Anko alert builder. customView supplies the body, and the positive and negative
            // buttons are attached after it in the same block.
            mContext.alert {
                // Declared outside customView so that the positiveButton lambda and the listener
                // of switchSiempreContrasena can reach the views built inside it. Each one must be assigned before it
                // is read.
                lateinit var switchSiempreContrasena: Switch
                lateinit var switchGuardarNotasAutomatico: Switch
                lateinit var switchCapturaEnAppsRecientes: Switch
                lateinit var switchPatronBloqueo: Switch
                lateinit var switchHuellaDigital: Switch
                lateinit var switchBotonVisor: Switch
                lateinit var layoutPatronBloqueo: LinearLayout
                lateinit var layoutHuella: LinearLayout

                // Both snapshots must be read before Save can run. Taking them here, before any
                // view exists, keeps them equal to what was stored at open, whatever the user
                // toggles later.
                autoSaveSetting = App.loadSetting("gNaNt663HvqMoSn")
                lockSetting = App.loadSetting("sScX5BsxNeYjm5w")

                customView {
                    scrollView {
                        // Shared by every info button below. resolveAttribute fills it once, and
                        // each imageButton uses its resourceId as its background, so the resolve
                        // must come before the first row.
                        val outValue = TypedValue()

                        verticalLayout {
                            padding = dip(10)

                            // Resolves the theme's action-bar item background with resolveRefs
                            // true. The result is a drawable resource id, not a bare attribute
                            // reference, so it can be passed straight to backgroundResource.
                            context.theme.resolveAttribute(android.R.attr.actionBarItemBackground,
                                    outValue, true)

                            // A process-wide AppCompat switch, not one scoped to this dialog. It
                            // is set before any info icon in the rows below is loaded.
                            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)

                            textView {
                                text = mContext.getString(R.string.menu_ajustes)
                                gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
                                textSize = 18f
                                textColorResource = R.color.primaryText
                            }

                            // A 2dp full-width divider with 5dp above and below, which separates
                            // the title from the switch rows.
                            view {
                                backgroundDrawable = ContextCompat.getDrawable(context, R.drawable.fondo_4esquinas)
                            }.lparams(matchParent, dip(2)) {
                                topMargin = dip(5)
                                bottomMargin = dip(5)
                            }

                            /*
                                LAYOUT GUARDADO AUTOMATICO
                         */

                            linearLayout {

                                // Weight 1 lets the label take all width left over by the
                                // fixed-size switch and button, so those two stay pinned to the
                                // right edge of the row. Every row repeats this layout.
                                textView {
                                    text = mContext.getString(R.string.guardado_automatico)
                                    textColorResource = R.color.primaryText
                                }.lparams(weight = 1f) {
                                    rightMargin = 5
                                    verticalGravity = Gravity.CENTER_VERTICAL
                                }

                                // Anko's lparams returns the view it configures, so the Switch
                                // itself is stored in the lateinit declared above, not its layout
                                // params.
                                switchGuardarNotasAutomatico = switch {
                                }.lparams {
                                    verticalGravity = Gravity.CENTER_VERTICAL
                                    width = wrapContent
                                    height = dip(48)
                                }
                                // This runs in the row's lambda, outside the switch block, so the
                                // content description is set on the row's LinearLayout, not on the
                                // switch. The same holds for the other five rows.
                                contentDescription = "switchGuardarNotasAuto"

                                imageButton {
                                    imageDrawable = ResourcesCompat.getDrawable(resources, R.drawable.ic_info_1_a, null)
                                    // Uses the id resolved into outValue earlier, so the button
                                    // gets the theme's item background behind its icon.
                                    backgroundResource = outValue.resourceId
                                    contentDescription = "ayudaGuardarNotasAuto"
                                    setOnClickListener(AutoSaveHelpListener())
                                }.lparams {
                                    verticalGravity = Gravity.CENTER_VERTICAL
                                    // A 48dp by 48dp size, matching the 48dp height given to each
                                    // switch, so the icon and the switch line up in the row.
                                    width = dip(48)
                                    height = dip(48)
                                }


                            }


                            //guardado automatico
                            val guardarAutomaticocheckSetting = App.loadSetting("gNaNt663HvqMoSn")
                            // The switch is checked only when the stored value equals exactly the
                            // string Save writes for checked. For example, the value Save writes
                            // for unchecked, or any other value, shows it off. The key is read
                            // again here, separately from the autoSaveSetting snapshot.
                            if (guardarAutomaticocheckSetting != "v3IShKVmaW4e887") {
                                switchGuardarNotasAutomatico.isChecked = false
                            } else {
                                switchGuardarNotasAutomatico.isChecked = true
                            }

                            //OBLIGAR A SOLICITAR CONTRASEÑA SIEMPRE
                            /*
                                LAYOUT OBLIGAR A SOLICITAR CONTRASEÑA SIEMPRE
                                                         */
                            linearLayout {

                                textView {
                                    text = mContext.getString(R.string.solicitar_siempre_contrasena)
                                    textColorResource = R.color.primaryText
                                }.lparams(weight = 1f) {
                                    rightMargin = 5
                                    verticalGravity = Gravity.CENTER_VERTICAL
                                }

                                // Assigned here, but its listener is attached only after the
                                // starting isChecked is set below.
                                switchSiempreContrasena = switch {
                                }.lparams {
                                    verticalGravity = Gravity.CENTER_VERTICAL
                                    width = wrapContent
                                    height = dip(48)
                                }
                                contentDescription = "switchSiempreContrasena"

                                imageButton {
                                    imageDrawable = ResourcesCompat.getDrawable(resources, R.drawable.ic_info_1_a, null)
                                    backgroundResource = outValue.resourceId
                                    contentDescription = "ayudaSwitchSiempreContrasena"
                                    setOnClickListener(PasswordHelpListener())
                                }.lparams {
                                    verticalGravity = Gravity.CENTER_VERTICAL
                                    width = dip(48)
                                    height = dip(48)
                                }


                            }
                            // This switch starts from App.alwaysAskPassword rather than from a
                            // stored key. Saving writes both the key and that flag, so the two
                            // stay in step after a save.
                            switchSiempreContrasena.isChecked = App.alwaysAskPassword

                            // The listener is registered only after the initial isChecked above,
                            // so building the dialog never fires it. If the order were swapped, it
                            // would read layoutPatronBloqueo and layoutHuella before they are
                            // assigned further down, and those lateinit reads would throw.
                            switchSiempreContrasena.setOnCheckedChangeListener { buttonView, isChecked ->
                                if (isChecked) {
                                    // Only the two dependent rows change, and only in opacity.
                                    // Their visibility and enabled state are not touched.
                                    layoutPatronBloqueo.alpha = 1.0f
                                    layoutHuella.alpha = 1.0f
                                } else {
                                    layoutPatronBloqueo.alpha = .4f
                                    layoutHuella.alpha = .4f
                                }
                            }

                            /*
                                LAYOUT ESTABLECER PATRÓN DE DESBLOQUEO
                                     */
                            // The row is kept so the always-password listener and the starting dim state can
                            // change its alpha.
                            layoutPatronBloqueo = linearLayout {

                                textView {
                                    text = mContext.getString(R.string.ajuste_patron_bloqueo)
                                    textColorResource = R.color.primaryText
                                }.lparams(weight = 1f) {
                                    rightMargin = 5
                                    verticalGravity = Gravity.CENTER_VERTICAL
                                }

                                // The pattern switch starts from its own key. It does not depend
                                // on the always-password switch, even though its row is dimmed
                                // when that switch is off.
                                switchPatronBloqueo = switch {
                                }.lparams {
                                    verticalGravity = Gravity.CENTER_VERTICAL
                                    width = wrapContent
                                    height = dip(48)
                                }
                                contentDescription = "switchBotonPatron"

                                imageButton {
                                    imageDrawable = ResourcesCompat.getDrawable(resources, R.drawable.ic_info_1_a, null)
                                    backgroundResource = outValue.resourceId
                                    contentDescription = "ayudaSwitchBotonPatron"
                                    setOnClickListener(PatternHelpListener())
                                }.lparams {
                                    verticalGravity = Gravity.CENTER_VERTICAL
                                    width = dip(48)
                                    height = dip(48)
                                }


                            }
                            val patternSetting = App.loadSetting("pBaFcCbsns2VveQ")
                            // Same rule as the auto-save row. Only the exact value Save writes for
                            // checked turns the switch on. The key literal here must match the one
                            // Save writes below, or the switch would not reflect what was saved.
                            switchPatronBloqueo.isChecked = patternSetting == "v3IShKVmaW4e887"

                            /*
                                LAYOUT HUELLA DIGITAL
                            */
                            // Must be assigned before the fingerprint visibility check and the alpha
                            // changes that read it.
                            layoutHuella = linearLayout {

                                textView {
                                    text = mContext.getString(R.string.ajuste_huella_digital)
                                    textColorResource = R.color.primaryText
                                }.lparams(weight = 1f) {
                                    rightMargin = 5
                                    verticalGravity = Gravity.CENTER_VERTICAL
                                }

                                // Assigned even when the row is hidden later, so Save can always
                                // read it.
                                switchHuellaDigital = switch {
                                }.lparams {
                                    verticalGravity = Gravity.CENTER_VERTICAL
                                    width = wrapContent
                                    height = dip(48)
                                }
                                contentDescription = "switchHuellaDigital"

                                imageButton {
                                    imageDrawable = ResourcesCompat.getDrawable(resources, R.drawable.ic_info_1_a, null)
                                    backgroundResource = outValue.resourceId
                                    contentDescription = "ayudaSwitchHuellaDigital"
                                    setOnClickListener(FingerprintHelpListener())
                                }.lparams {
                                    verticalGravity = Gravity.CENTER_VERTICAL
                                    width = dip(48)
                                    height = dip(48)
                                }


                            }

                            val fingerprintSetting = App.loadSetting("hDhbZ2AJmrppBvp")
                            // Read whether or not fingerprint hardware is present. When the row is
                            // hidden, the switch still holds this loaded state.
                            switchHuellaDigital.isChecked = fingerprintSetting == "v3IShKVmaW4e887"

                            //CAPTURAS EN APPS. RECIENTES
                            /*
                                 LAYOUT CAPTURA DE PANTALLA EN APPS RECIENTES
                                                         */
                            linearLayout {

                                textView {
                                    text = mContext.getString(R.string.captura_pantalla_aplicaciones_recientes)
                                    textColorResource = R.color.primaryText
                                }.lparams(weight = 1f) {
                                    rightMargin = 5
                                    verticalGravity = Gravity.CENTER_VERTICAL
                                }

                                // This switch is stored so Save can write its state both to the
                                // key and to App.screenCapturesAllowed.
                                switchCapturaEnAppsRecientes = switch {
                                }.lparams {
                                    verticalGravity = Gravity.CENTER_VERTICAL
                                    width = wrapContent
                                    height = dip(48)
                                }
                                contentDescription = "switchCapturaEnAppsRecientes"

                                imageButton {
                                    imageDrawable = ResourcesCompat.getDrawable(resources, R.drawable.ic_info_1_a, null)
                                    backgroundResource = outValue.resourceId
                                    contentDescription = "ayudaCapturaEnAppsRecientes"
                                    setOnClickListener(RecentAppsHelpListener())
                                }.lparams {
                                    verticalGravity = Gravity.CENTER_VERTICAL
                                    width = dip(48)
                                    height = dip(48)
                                }


                            }
                            val capturaEnAppsRecientes = App.loadSetting("mCaRb21BbDjIw6b")
                            // Same rule as the other rows. Only the exact checked value turns the
                            // switch on, and any other stored string leaves it off.
                            if (capturaEnAppsRecientes != "v3IShKVmaW4e887") {
                                switchCapturaEnAppsRecientes.isChecked = false
                            } else {
                                switchCapturaEnAppsRecientes.isChecked = true
                            }

                            //SWITCH PARA MOSTRAR/OCULTAR BOTON DE EDITAR VISOR

                            /*
                                 LAYOUT Mostrar boton de edicion en el Viewer.
                                                         */
                            linearLayout {

                                textView {
                                    text = mContext.getString(R.string.ajustes_mostrar_boton_editar_visor)
                                    textColorResource = R.color.primaryText
                                }.lparams(weight = 1f) {
                                    rightMargin = 5
                                    verticalGravity = Gravity.CENTER_VERTICAL
                                }

                                // Unlike the other switches, this one sets no App flag on Save.
                                // Only its stored key is written.
                                switchBotonVisor = switch {
                                }.lparams {
                                    verticalGravity = Gravity.CENTER_VERTICAL
                                    width = wrapContent
                                    height = dip(48)
                                }
                                contentDescription = "switchBotonVisor"

                                imageButton {
                                    imageDrawable = ResourcesCompat.getDrawable(resources, R.drawable.ic_info_1_a, null)
                                    backgroundResource = outValue.resourceId
                                    contentDescription = "ayudaSwitchBotonVisor"
                                    setOnClickListener(ViewerButtonHelpListener())
                                }.lparams {
                                    verticalGravity = Gravity.CENTER_VERTICAL
                                    width = dip(48)
                                    height = dip(48)
                                }


                            }
                            val viewerButtonSetting = App.loadSetting("mBeV4bnPKUa2ScS")
                            // A one-line comparison with the same effect as the if and else used
                            // for the auto-save and recent-apps rows.
                            switchBotonVisor.isChecked = viewerButtonSetting == "v3IShKVmaW4e887"

                            // When no fingerprint hardware is detected, the row is hidden, but its
                            // switch still holds the loaded state. Save rewrites that state like
                            // any other.
                            if (App.fingerprintHardwareDetected) {
                                layoutHuella.visibility = View.VISIBLE
                            } else {
                                layoutHuella.visibility = View.GONE
                            }

                            // Sets the starting dim state, because the always-password listener does not
                            // run for the initial isChecked. Alpha 0.4 only dims the rows. Their
                            // switches still take taps and are still saved.
                            if (App.alwaysAskPassword) {
                                layoutPatronBloqueo.alpha = 1.0f
                                layoutHuella.alpha = 1.0f
                            } else {
                                layoutPatronBloqueo.alpha = .4f
                                layoutHuella.alpha = .4f
                            }
                        }
                    }
                }


                // Every switch is written on each save, including unchanged ones. The order is
                // always-password, auto-save, recent apps, pattern, fingerprint, viewer button,
                // then the general event, the toast and the callback.
                positiveButton(mContext.getString(R.string.guardar)) {

                    // Turning the switch on writes the key, sets App.alwaysAskPassword, and also
                    // sets App.sessionUnlocked to true. The off branch leaves App.sessionUnlocked
                    // unchanged.
                    if (switchSiempreContrasena.isChecked) {
                        App.saveSetting("sScX5BsxNeYjm5w", "v3IShKVmaW4e887")
                        App.alwaysAskPassword = true
                        App.sessionUnlocked = true
                        // An event is logged only when the value stored at open was the unchecked
                        // string. For example, if it was unchecked at open and checked now, the
                        // enabled event is logged. If it was already checked at open, no event is
                        // logged. If it held any other value, neither branch logs.
                        if (lockSetting == "fT7I5pNgFwQEcEC") {
                            AnalyticsEvents.logAlwaysPasswordEnabled()
                        }
                    } else {
                        App.saveSetting("sScX5BsxNeYjm5w", "fT7I5pNgFwQEcEC")
                        App.alwaysAskPassword = false
                        if (lockSetting == "v3IShKVmaW4e887") {
                            AnalyticsEvents.logAlwaysPasswordDisabled()
                        }
                    }

                    // Same transition rule as the always-password switch, using the
                    // autoSaveSetting snapshot taken when the dialog opened.
                    if (switchGuardarNotasAutomatico.isChecked) {
                        App.saveSetting("gNaNt663HvqMoSn", "v3IShKVmaW4e887")
                        if (autoSaveSetting == "fT7I5pNgFwQEcEC") {
                            AnalyticsEvents.logAutoSaveEnabled()
                        }
                    } else {
                        App.saveSetting("gNaNt663HvqMoSn", "fT7I5pNgFwQEcEC")
                        if (autoSaveSetting == "v3IShKVmaW4e887") {
                            AnalyticsEvents.logAutoSaveDisabled()
                        }
                    }

                    // This switch drives two things: the stored key and App.screenCapturesAllowed. Both
                    // take the same state on every save.
                    if (switchCapturaEnAppsRecientes.isChecked) {
                        App.saveSetting("mCaRb21BbDjIw6b", "v3IShKVmaW4e887")
                        App.screenCapturesAllowed = true
                    } else {
                        App.saveSetting("mCaRb21BbDjIw6b", "fT7I5pNgFwQEcEC")
                        App.screenCapturesAllowed = false
                    }

                    // Turning the switch on writes only its own key. Turning it off also writes a
                    // second key, mPaymIeF6OD8uo0, with a fixed value, and the on branch never
                    // touches that second key.
                    if (switchPatronBloqueo.isChecked) {
                        App.saveSetting("pBaFcCbsns2VveQ", "v3IShKVmaW4e887")
                    } else {
                        App.saveSetting("pBaFcCbsns2VveQ", "fT7I5pNgFwQEcEC")
                        App.saveSetting("mPaymIeF6OD8uo0", "mCOOUMRn9Nm2SCv")
                    }

                    // Sets the stored key and App.fingerprintUnlockEnabled together, whether or
                    // not the row was visible.
                    if (switchHuellaDigital.isChecked) {
                        App.saveSetting("hDhbZ2AJmrppBvp", "v3IShKVmaW4e887")
                        App.fingerprintUnlockEnabled = true
                        // initFingerprint runs only when fingerprintCipherReady is false, even
                        // though the enabled flag is set on every save with this switch
                        // checked.
                        if (!App.fingerprintCipherReady) {
                            App.initFingerprint()
                        }
                    } else {
                        App.saveSetting("hDhbZ2AJmrppBvp", "fT7I5pNgFwQEcEC")
                        // Turning the switch off clears only the enabled flag and the key.
                        // fingerprintCipherReady and whatever initFingerprint prepared are left as
                        // they are.
                        App.fingerprintUnlockEnabled = false
                    }

                    if (switchBotonVisor.isChecked) {
                        App.saveSetting("mBeV4bnPKUa2ScS", "v3IShKVmaW4e887")
                    } else {
                        App.saveSetting("mBeV4bnPKUa2ScS", "fT7I5pNgFwQEcEC")
                    }
                    // Logged on every save, even when no switch changed. The per-setting events
                    // above are the only ones tied to a real change.
                    AnalyticsEvents.logSettingsChanged()

                    // The toast and the callback run after all writes and flag changes above, so
                    // onSettingsChanged sees the new values.
                    ToastUtils.showRes(R.string.ajustes_guardados, 1)
                    principalAccionesCallback.onSettingsChanged()
                }
                // The lambda is empty, so closing with Cancel writes nothing. The next show()
                // rebuilds every switch from the stored values, so unsaved toggles do not carry
                // over.
                negativeButton(mContext.getString(R.string.cancelar)) {}
            }.show()
    }

    companion object

    /**
     * Each help button gets its own instance of one of these stateless listeners. Each listener
     * shows one long toast with the help text for its row.
     */
    private class AutoSaveHelpListener : View.OnClickListener {
        override fun onClick(v: View) {
            // Passes 0 as the second argument. The Save toast passes 1.
            ToastUtils.showLongRes(R.string.ayuda_guardado_automatico, 0)
        }
    }

    private class PasswordHelpListener : View.OnClickListener {
        override fun onClick(v: View) {
            // Help text for the always-password row.
            ToastUtils.showLongRes(R.string.ayuda_ajustes_solicitar_siempre_contrasena, 0)
        }
    }

    private class PatternHelpListener : View.OnClickListener {
        override fun onClick(v: View) {
            // Help text for the pattern row.
            ToastUtils.showLongRes(R.string.ayuda_ajuste_patron_bloqueo, 0)
        }
    }

    private class FingerprintHelpListener : View.OnClickListener {
        override fun onClick(v: View) {
            // Help text for the fingerprint row. It is reachable only when that row is visible.
            ToastUtils.showLongRes(R.string.ayuda_ajuste_huella_digital, 0)
        }
    }

    private class RecentAppsHelpListener : View.OnClickListener {
        override fun onClick(v: View) {
            // Help text for the recent-apps screenshot row.
            ToastUtils.showLongRes(R.string.ayuda_captura_pantalla_aplicaciones_recientes, 0)
        }
    }

    private class ViewerButtonHelpListener : View.OnClickListener {
        override fun onClick(v: View) {
            // Help text for the viewer edit-button row.
            ToastUtils.showLongRes(R.string.ayuda_ajustes_mostrar_boton_editar_visor, 0)
        }
    }
}
