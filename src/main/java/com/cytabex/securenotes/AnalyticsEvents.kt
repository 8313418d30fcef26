/*
 * Sends one named analytics event per user action or app outcome and mirrors it to AppLog under
 * the "JSN_Analytics" tag. All methods sit in the companion object, so callers use them without an
 * instance, and nothing is kept between calls. Each method passes its event name to App.analytics,
 * and that call is skipped when App.analytics is null. It then writes the same name to AppLog, so
 * the local log line appears whether or not analytics is available. Most events carry no
 * parameters; the sort-mode event adds labels built from App.loadSetting, and the backup and
 * restore events add a note count.
 */
package com.cytabex.securenotes

import android.os.Bundle
import com.cytabex.securenotes.util.AppLog

/**
 * Esta clase es el punto único para trackear los eventos Analytics de la App
 */
class AnalyticsEvents {

    /**
     * The companion object works as a set of static entry points, and callers can fire events from
     * any class in any order. The event name string in each method is what analytics reports
     * receive, so renaming one starts a new series rather than continuing the old one.
     */
    companion object {
        /**
         * When App.analytics is null, the safe call skips logEvent without an error while
         * AppLog.info still runs, so the local log can list events that analytics never received.
         * Passing null as the second argument sends the event with no parameter bundle. This is
         * one of the rating-prompt outcomes, alongside the ones near the end of the list.
         */
        fun logRateLater() {
            App.analytics?.logEvent("calificar_otro_momento", null)
            AppLog.info("JSN_Analytics", "calificar_otro_momento", true)
        }

        /**
         * This plain share event is separate from the file-share event further down, so the two
         * kinds of share can be counted apart.
         */
        fun logNoteShared() {
            App.analytics?.logEvent("compartir_nota", null)
            AppLog.info("JSN_Analytics", "compartir_nota", true)
        }

        fun logHelpModuleOpened() {
            App.analytics?.logEvent("acceso_modulo_ayuda", null)
            AppLog.info("JSN_Analytics", "acceso_modulo_ayuda", true)
        }

        fun logNoteStatsDialogOpened() {
            App.analytics?.logEvent("dialogo_info_estadisticas_nota", null)
            AppLog.info("JSN_Analytics", "dialogo_info_estadisticas_nota", true)
        }

        fun logAboutActivityOpened() {
            App.analytics?.logEvent("acceso_actividad_acerca_de", null)
            AppLog.info("JSN_Analytics", "acceso_actividad_acerca_de", true)
        }

        fun logSecurityInfoOpened() {
            App.analytics?.logEvent("acceso_actividad_info_seguridad", null)
            AppLog.info("JSN_Analytics", "acceso_actividad_info_seguridad", true)
        }

        /**
         * This method and the next report ad placements being shown, the return-to-editor
         * interstitial and the viewer banner, and they carry no ad details.
         */
        fun logEditorReturnInterstitialShown() {
            App.analytics?.logEvent("inter_regreso_editor_mostrado", null)
            AppLog.info("JSN_Analytics", "inter_regreso_editor_mostrado", true)
        }

        fun logViewerBannerShown() {
            App.analytics?.logEvent("banner_visor_mostrado", null)
            AppLog.info("JSN_Analytics", "banner_visor_mostrado", true)
        }

        /**
         * This method and the next two name three separate ways into the purchase screen, so each
         * entry path is counted on its own.
         */
        fun logBuyAutoStarted() {
            App.analytics?.logEvent("inicio_actividad_comprar_auto", null)
            AppLog.info("JSN_Analytics", "inicio_actividad_comprar_auto", true)
        }

        fun logBuyRecStarted() {
            App.analytics?.logEvent("inicio_actividad_comprar_rec", null)
            AppLog.info("JSN_Analytics", "inicio_actividad_comprar_rec", true)
        }

        fun logBuyManualStarted() {
            App.analytics?.logEvent("inicio_actividad_comprar_manual", null)
            AppLog.info("JSN_Analytics", "inicio_actividad_comprar_manual", true)
        }

        /**
         * The purchase events that follow run from flow start to the two client error cases and
         * then to a completed or not-completed result, which lets analytics compare starts with
         * outcomes.
         */
        fun logPurchaseFlowStarted() {
            App.analytics?.logEvent("inicio_flujo_compra", null)
            AppLog.info("JSN_Analytics", "inicio_flujo_compra", true)
        }

        fun logPurchaseClientError() {
            App.analytics?.logEvent("errorfcompra_cliente_desc", null)
            AppLog.info("JSN_Analytics", "errorfcompra_cliente_desc", true)
        }

        fun logPurchaseNoSupport() {
            App.analytics?.logEvent("errorfcompra_no_soporte_sus", null)
            AppLog.info("JSN_Analytics", "errorfcompra_no_soporte_sus", true)
        }

        fun logPurchaseCompleted() {
            App.analytics?.logEvent("compra_concretada", null)
            AppLog.info("JSN_Analytics", "compra_concretada", true)
        }

        fun logPurchaseNotCompleted() {
            App.analytics?.logEvent("compra_no_concretada", null)
            AppLog.info("JSN_Analytics", "compra_no_concretada", true)
        }

        /**
         * The four export events split HTML from TXT and local from cloud, with one method for
         * each pair, so a new format or target needs its own method and name.
         */
        fun logNoteExportedHtml() {
            App.analytics?.logEvent("exportacion_nota_html", null)
            AppLog.info("JSN_Analytics", "exportacion_nota_html", true)
        }

        fun logNoteExportedTxt() {
            App.analytics?.logEvent("exportacion_nota_txt", null)
            AppLog.info("JSN_Analytics", "exportacion_nota_txt", true)
        }

        fun logNoteExportedHtmlCloud() {
            App.analytics?.logEvent("exportacion_nota_html_nube", null)
            AppLog.info("JSN_Analytics", "exportacion_nota_html_nube", true)
        }

        fun logNoteExportedTxtCloud() {
            App.analytics?.logEvent("exportacion_nota_txt_nube", null)
            AppLog.info("JSN_Analytics", "exportacion_nota_txt_nube", true)
        }

        fun logNoteSharedFile() {
            App.analytics?.logEvent("compartir_nota_archivo", null)
            AppLog.info("JSN_Analytics", "compartir_nota_archivo", true)
        }

        fun logNoteTextSearched() {
            App.analytics?.logEvent("buscar_texto_nota", null)
            AppLog.info("JSN_Analytics", "buscar_texto_nota", true)
        }

        fun logSharedInfoReceived() {
            App.analytics?.logEvent("recepcion_informacion_compartida", null)
            AppLog.info("JSN_Analytics", "recepcion_informacion_compartida", true)
        }

        /**
         * The three access events record which unlock method was used: password, pattern or
         * fingerprint.
         */
        fun logPasswordAccess() {
            App.analytics?.logEvent("acceso_app_contrasena", null)
            AppLog.info("JSN_Analytics", "acceso_app_contrasena", true)
        }

        fun logPatternAccess() {
            App.analytics?.logEvent("acceso_app_patron", null)
            AppLog.info("JSN_Analytics", "acceso_app_patron", true)
        }

        fun logFingerprintAccess() {
            App.analytics?.logEvent("acceso_app_huella_digital", null)
            AppLog.info("JSN_Analytics", "acceso_app_huella_digital", true)
        }

        fun logSortModeChanged() {
            // Reads the stored sort mode through App.loadSetting and maps each known value to a
            // readable label for the event. Any value not listed here is reported as "N/D" instead
            // of failing, so adding a new mode without a branch here still logs.
            val mode = when (App.loadSetting("mOSo3a9vGIll5tl")) {
                "mOfCpCUvIGHkoAO" -> "fecha_creacion"
                "mOfUaQ7RRcRyHWN" -> "fecha_acceso"
                "mOfMAgHhqOAKMNw" -> "fecha_modificacion"
                "mOcdw3GGy0zSANq" -> "categoria"
                "mOneie9Iw21JTm4l" -> "nombre"
                else -> "N/D"
            }
            // The sort direction is mapped in the same way as the mode above. A stored value that
            // matches neither direction becomes "N/D", so an unset setting still produces an
            // event.
            val type = when (App.loadSetting("tOV0qtkjh6k3CAV")) {
                "mAlHimhU46FAG5c" -> "ascendente"
                "mDwt92MFmECdqPu" -> "descendente"
                else -> "N/D"
            }
            // The two labels travel under the keys "modo" and "tipo". For example, a known mode
            // paired with an unmatched direction sends that mode's label with tipo="N/D", so one
            // bad setting does not hide the other.
            Bundle().let {
                it.putString("modo", mode)
                it.putString("tipo", type)
                App.analytics?.logEvent("cambio_modo_ordenacion", it)
                AppLog.info("JSN_Analytics", "cambio_modo_ordenacion", true)
            }
        }

        /**
         * totalNotes is put into the bundle unchanged with no range check, so zero or a negative
         * count is reported as given. The same "total_notas" key is used by the cloud backup and
         * restore events so their counts can be compared.
         */
        fun logLocalBackupGenerated(totalNotes: Int) {
            Bundle().let {
                it.putInt("total_notas", totalNotes)
                App.analytics?.logEvent("generacion_backup_local", it)
                AppLog.info("JSN_Analytics", "generacion_backup_local", true)
            }
        }

        fun logGoogleSignIn() {
            App.analytics?.logEvent("inicio_sesion_cuenta_google", null)
            AppLog.info("JSN_Analytics", "inicio_sesion_cuenta_google", true)
        }

        /**
         * The 1-day and 7-day enable events pair with the single disable event below, which does
         * not record which interval was turned off.
         */
        fun logAutoBackup1DayEnabled() {
            App.analytics?.logEvent("backup_auto_activado_1", null)
            AppLog.info("JSN_Analytics", "backup_auto_activado_1", true)
        }

        fun logAutoBackup7DayEnabled() {
            App.analytics?.logEvent("backup_auto_activado_7", null)
            AppLog.info("JSN_Analytics", "backup_auto_activado_7", true)
        }

        fun logAutoBackupDisabled() {
            App.analytics?.logEvent("backup_auto_desactivado", null)
            AppLog.info("JSN_Analytics", "backup_auto_desactivado", true)
        }

        fun logBackupReminderShown() {
            App.analytics?.logEvent("recordatorio_backup_visible", null)
            AppLog.info("JSN_Analytics", "recordatorio_backup_visible", true)
        }

        /**
         * These three error events each name a different automatic-backup target, so a failure
         * shows up under the target where it happened.
         */
        fun logCloudBackupError() {
            App.analytics?.logEvent("err_backup_auto_c_google", null)
            AppLog.info("JSN_Analytics", "err_backup_auto_c_google", true)
        }

        fun logDriveBackupError() {
            App.analytics?.logEvent("err_backup_auto_g_drive", null)
            AppLog.info("JSN_Analytics", "err_backup_auto_g_drive", true)
        }

        fun logFileBackupError() {
            App.analytics?.logEvent("err_backup_auto_archivo", null)
            AppLog.info("JSN_Analytics", "err_backup_auto_archivo", true)
        }

        fun logSettingsChanged() {
            App.analytics?.logEvent("cambio_ajustes", null)
            AppLog.info("JSN_Analytics", "cambio_ajustes", true)
        }

        /**
         * This automatic cloud backup event and the manual one below both carry the note count but
         * use different names, so scheduled backups and user-started backups are counted
         * separately.
         */
        fun logCloudAutoBackupGenerated(totalNotes: Int) {
            Bundle().let {
                it.putInt("total_notas", totalNotes)
                App.analytics?.logEvent("generacion_backup_nube_auto", it)
                AppLog.info("JSN_Analytics", "generacion_backup_nube_auto", true)
            }
        }

        fun logAutoSaveEnabled() {
            App.analytics?.logEvent("guardado_auto_activado", null)
            AppLog.info("JSN_Analytics", "guardado_auto_activado", true)
        }

        fun logCloudBackupGenerated(totalNotes: Int) {
            Bundle().let {
                it.putInt("total_notas", totalNotes)
                App.analytics?.logEvent("generacion_backup_nube", it)
                AppLog.info("JSN_Analytics", "generacion_backup_nube", true)
            }
        }

        fun logAutoSaveDisabled() {
            App.analytics?.logEvent("guardado_auto_desactivado", null)
            AppLog.info("JSN_Analytics", "guardado_auto_desactivado", true)
        }

        /**
         * Local and cloud restores send the same "total_notas" parameter as the backup events,
         * which lets notes restored be compared with notes backed up.
         */
        fun logLocalRestore(totalNotes: Int) {
            Bundle().let {
                it.putInt("total_notas", totalNotes)
                App.analytics?.logEvent("restauracion_backup_local", it)
                AppLog.info("JSN_Analytics", "restauracion_backup_local", true)
            }
        }

        /**
         * The enabled event here pairs with the disabled event below, so the current state of this
         * setting can be read from whichever event came last.
         */
        fun logAlwaysPasswordEnabled() {
            App.analytics?.logEvent("siempre_contrasena_activado", null)
            AppLog.info("JSN_Analytics", "siempre_contrasena_activado", true)
        }

        fun logCloudRestore(totalNotes: Int) {
            Bundle().let {
                it.putInt("total_notas", totalNotes)
                App.analytics?.logEvent("restauracion_backup_nube", it)
                AppLog.info("JSN_Analytics", "restauracion_backup_nube", true)
            }
        }

        fun logAlwaysPasswordDisabled() {
            App.analytics?.logEvent("siempre_contrasena_desactivado", null)
            AppLog.info("JSN_Analytics", "siempre_contrasena_desactivado", true)
        }

        fun logWebsiteLaunched() {
            App.analytics?.logEvent("lanzar_web_cytabex", null)
            AppLog.info("JSN_Analytics", "lanzar_web_cytabex", true)
        }

        /**
         * The note create and update events each come in an automatic and a manual form, so saves
         * triggered by auto-save are counted apart from explicit saves.
         */
        fun logAutoNoteCreated() {
            App.analytics?.logEvent("nueva_nota_auto", null)
            AppLog.info("JSN_Analytics", "nueva_nota_auto", true)
        }

        fun logManualNoteCreated() {
            App.analytics?.logEvent("nueva_nota_manual", null)
            AppLog.info("JSN_Analytics", "nueva_nota_manual", true)
        }

        fun logAutoNoteUpdated() {
            App.analytics?.logEvent("actualizacion_nota_auto", null)
            AppLog.info("JSN_Analytics", "actualizacion_nota_auto", true)
        }

        fun logManualNoteUpdated() {
            App.analytics?.logEvent("actualizacion_nota_manual", null)
            AppLog.info("JSN_Analytics", "actualizacion_nota_manual", true)
        }

        /**
         * The two recovery events separate recoveries started by the app from ones started by the
         * user.
         */
        fun logAppNoteRecovered() {
            App.analytics?.logEvent("recuperacion_nota_app", null)
            AppLog.info("JSN_Analytics", "recuperacion_nota_app", true)
        }

        fun logUserNoteRecovered() {
            App.analytics?.logEvent("recuperacion_nota_usuario", null)
            AppLog.info("JSN_Analytics", "recuperacion_nota_usuario", true)
        }

        fun logNoteViewed() {
            App.analytics?.logEvent("ver_nota", null)
            AppLog.info("JSN_Analytics", "ver_nota", true)
        }

        /**
         * The account events cover registration, account updates, the reset email being sent and
         * the reset being completed. Comparing email sends with completed resets shows how many
         * resets were left unfinished.
         */
        fun logUserRegistered() {
            App.analytics?.logEvent("registro_usuario", null)
            AppLog.info("JSN_Analytics", "registro_usuario", true)
        }

        fun logAccountUpdated() {
            App.analytics?.logEvent("actualizacion_cuenta", null)
            AppLog.info("JSN_Analytics", "actualizacion_cuenta", true)
        }

        fun logResetEmailSent() {
            App.analytics?.logEvent("envio_correo_restablecimiento", null)
            AppLog.info("JSN_Analytics", "envio_correo_restablecimiento", true)
        }

        fun logPasswordReset() {
            App.analytics?.logEvent("restablecimiento_contrasena", null)
            AppLog.info("JSN_Analytics", "restablecimiento_contrasena", true)
        }

        /**
         * The pattern events mirror the account events for the unlock pattern: registered, updated
         * and reset.
         */
        fun logPatternRegistered() {
            App.analytics?.logEvent("registro_patron", null)
            AppLog.info("JSN_Analytics", "registro_patron", true)
        }

        fun logPatternUpdated() {
            App.analytics?.logEvent("actualizacion_patron", null)
            AppLog.info("JSN_Analytics", "actualizacion_patron", true)
        }

        fun logPatternReset() {
            App.analytics?.logEvent("restablecimiento_patron", null)
            AppLog.info("JSN_Analytics", "restablecimiento_patron", true)
        }

        /**
         * The two menu-click events are separate from the rating prompt events that follow.
         */
        fun logRateAppMenuClicked() {
            App.analytics?.logEvent("clic_calificar_app_menu", null)
            AppLog.info("JSN_Analytics", "clic_calificar_app_menu", true)
        }

        fun logShareAppMenuClicked() {
            App.analytics?.logEvent("clic_compartir_app_menu", null)
            AppLog.info("JSN_Analytics", "clic_compartir_app_menu", true)
        }

        /**
         * The visible event counts how often the rating prompt is shown. It pairs with the
         * rate-now, no-thanks and rate-later answers, so shown prompts can be compared with each
         * kind of reply.
         */
        fun logRateVisible() {
            App.analytics?.logEvent("calificar_visible", null)
            AppLog.info("JSN_Analytics", "calificar_visible", true)
        }

        fun logRateNow() {
            App.analytics?.logEvent("calificar_calificar_ahora", null)
            AppLog.info("JSN_Analytics", "calificar_calificar_ahora", true)
        }

        fun logRateNoThanks() {
            App.analytics?.logEvent("calificar_no_gracias", null)
            AppLog.info("JSN_Analytics", "calificar_no_gracias", true)
        }
    }
}
